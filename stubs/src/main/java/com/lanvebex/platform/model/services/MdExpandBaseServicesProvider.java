/* Stand-in for the PLM platform: the entry point of the base expand services. */
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IMdExpandBaseServices;

public final class MdExpandBaseServicesProvider {
	private MdExpandBaseServicesProvider() {
	}

	public static IMdExpandBaseServices getMdExpandBaseServices() {
		return new StoreMdExpandBaseServices();
	}
}
