/* Stand-in for the PLM platform: the entry point of the resource services. */
package com.lanvebex.platform.model.resource.services;

import com.lanvebex.platform.model.resource.itf.IResourceDeleteObjectsServices;
import com.lanvebex.platform.model.resource.itf.IResourceExpandProfileFactory;

public final class ResourceServicesProvider {
	private ResourceServicesProvider() {
	}

	public static IResourceDeleteObjectsServices getResourceDeleteObjectsSerivces() {
		return new StoreResourceDeleteObjects();
	}

	public static IResourceExpandProfileFactory getExpandProfileFactory() {
		return new StoreResourceExpandProfileFactory();
	}
}
