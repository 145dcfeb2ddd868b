/* Stand-in for the PLM platform: the entry point of the historization link services. */
package com.lanvebex.platform.model.mbom.services;

import com.lanvebex.platform.model.mbom.itf.IMBOMHistorizationLinkAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMHistorizationLinkNavItf;

public final class MBOMHistorizationLinkProvider {
	private MBOMHistorizationLinkProvider() {
	}

	public static IMBOMHistorizationLinkNavItf getMBOMHistorizationLinknavItf() {
		return new StoreMBOMHistorizationLinkNav();
	}

	public static IMBOMHistorizationLinkAuthItf getMBOMHistorizationLinkAuthItf() {
		return new StoreMBOMHistorizationLinkAuth();
	}
}
