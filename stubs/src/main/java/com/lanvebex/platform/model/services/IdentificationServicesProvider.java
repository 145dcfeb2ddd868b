/* Stand-in for the PLM platform: the entry point of the identification services. */
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IOxidService;

public final class IdentificationServicesProvider {
	private IdentificationServicesProvider() {
	}

	public static IOxidService getOxidService() {
		return new StoreOxidService();
	}
}
