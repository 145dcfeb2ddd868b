/* Stand-in for the PLM platform: the entry point of the capable resource link services. */
package com.lanvebex.platform.model.mbom.services;

import com.lanvebex.platform.model.mbom.itf.IMBOMCapableResourceAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMCapableResourceNavItf;

public final class MBOMCapableResourceProvider {
	private MBOMCapableResourceProvider() {
	}

	public static IMBOMCapableResourceNavItf getMBOMCapableResourceNavItf() {
		return new StoreMBOMCapableResourceNav();
	}

	public static IMBOMCapableResourceAuthItf getMBOMCapableResourceAuthItf() {
		return new StoreMBOMCapableResourceAuth();
	}
}
