/* Stand-in for the PLM platform: the entry point of the quantity extension services. */
package com.lanvebex.platform.model.mbom.services;

import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;

public final class MBOMExtensionProvider {
	private MBOMExtensionProvider() {
	}

	public static IMBOMExtensionMngt getMBOMExtensionItf() {
		return new StoreMBOMExtensionMngt();
	}
}
