/* Stand-in for the PLM platform: gives the change action services. */
package com.lanvebex.enovia.changeaction.factory;

import com.lanvebex.enovia.changeaction.exceptions.ChangeActionException;
import com.lanvebex.enovia.changeaction.interfaces.IChangeActionServices;
import com.lanvebex.enovia.changeaction.servicesimpl.ChangeActionServices;

public final class ChangeActionFactory {
	private ChangeActionFactory() {
	}

	public static IChangeActionServices CreateChangeActionFactory() throws ChangeActionException {
		return new ChangeActionServices();
	}
}
