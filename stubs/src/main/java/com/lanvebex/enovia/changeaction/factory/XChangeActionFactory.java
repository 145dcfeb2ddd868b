/* Stand-in for the PLM platform: gives the change modeler's services. */
package com.lanvebex.enovia.changeaction.factory;

import com.lanvebex.enovia.changeaction.exceptions.ChangeActionException;
import com.lanvebex.enovia.changeaction.service.IXChangeActionServices;

public final class XChangeActionFactory {
	private XChangeActionFactory() {
	}

	public static IXChangeActionServices CreateChangeActionFactory() throws ChangeActionException {
		return new XChangeActionServices();
	}
}
