/* Stand-in for the PLM platform: the entry point of the resource implement link services. */
package com.lanvebex.platform.model.resource.services;

import com.lanvebex.platform.model.resource.itf.IVPLMRscImplLinkNavItf;

public final class IVPLMRscImplLinkProvider {
	private IVPLMRscImplLinkProvider() {
	}

	public static IVPLMRscImplLinkNavItf getRscImplLinkNavItf() {
		return new StoreRscImplLinkNav();
	}
}
