/* Stand-in for the PLM platform: the entry point of the navigation services. */
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.nav.INavBusProvider;

public final class NavigationServicesProvider {
	private NavigationServicesProvider() {
	}

	public static INavBusProvider getNavBusProvider() {
		return new StoreNavBusProvider();
	}
}
