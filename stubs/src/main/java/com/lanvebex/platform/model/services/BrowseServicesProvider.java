/* Stand-in for the PLM platform: the entry point of the browse services. */
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.IExpandServices;

public final class BrowseServicesProvider {
	private BrowseServicesProvider() {
	}

	public static IAttributesAccess getAttributesAccessServices() {
		return new StoreAttributesAccess();
	}

	public static IExpandServices getExpandServices() {
		return new StoreExpandServices();
	}
}
