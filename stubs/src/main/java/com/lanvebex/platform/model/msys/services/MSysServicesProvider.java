/* Stand-in for the PLM platform: the entry point of the manufacturing system services. */
package com.lanvebex.platform.model.msys.services;

import com.lanvebex.platform.model.msys.itf.IMSysExpandProfileFactory;

public final class MSysServicesProvider {
	private MSysServicesProvider() {
	}

	public static IMSysExpandProfileFactory getExpandProfileFactory() {
		return new StoreMSysExpandProfileFactory();
	}
}
