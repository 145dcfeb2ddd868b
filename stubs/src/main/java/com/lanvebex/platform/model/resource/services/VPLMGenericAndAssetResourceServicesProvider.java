/* Stand-in for the PLM platform: the entry point of the generic and asset resource services. */
package com.lanvebex.platform.model.resource.services;

import com.lanvebex.platform.model.resource.itf.IVPLMGenericAndAssetResourceAuthoringFactory;

public final class VPLMGenericAndAssetResourceServicesProvider {
	private VPLMGenericAndAssetResourceServicesProvider() {
	}

	public static IVPLMGenericAndAssetResourceAuthoringFactory getGenericAndAssetResourceAuthoringFactory() {
		return new StoreGenericAndAssetResourceAuthoring();
	}
}
