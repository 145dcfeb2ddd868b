/* Stand-in for the PLM platform: the entry point of the authoring services. */
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IMdBusinessObjectFactory;
import com.lanvebex.platform.model.itf.IMdProxyFactory;
import com.lanvebex.platform.model.itf.IReorderServices;

public final class AuthoringServicesProvider {
	private AuthoringServicesProvider() {
	}

	public static IConnectionAuthoringServices getConnectionAuthoringServices() {
		return new StoreConnectionAuthoring();
	}

	public static IMdBusinessObjectFactory getBusinessObjectFactory() {
		return new StoreBusinessObjectFactory();
	}

	public static IMdProxyFactory getProxyFactory() {
		return new StoreMdProxyFactory();
	}

	public static IReorderServices getReorderServices() {
		return new StoreReorderServices();
	}
}
