/* Stand-in for the PLM platform: the entry point of the resource parameter services. */
package com.lanvebex.platform.model.resource.services;

import com.lanvebex.platform.model.resource.itf.IVPLMRscParameterListMngt;

public final class IVPLMRscParameterListMngtProvider {
	private IVPLMRscParameterListMngtProvider() {
	}

	public static IVPLMRscParameterListMngt getRscParameterListMngtItf() {
		return new StoreRscParameterListMngt();
	}
}
