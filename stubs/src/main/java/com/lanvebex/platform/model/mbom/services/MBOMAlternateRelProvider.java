/* Stand-in for the PLM platform: the entry point of the alternate relationship services. */
package com.lanvebex.platform.model.mbom.services;

import com.lanvebex.platform.model.mbom.itf.IMBOMAllocatedResourceAuthNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMAlternateRelAuthNavItf;

public final class MBOMAlternateRelProvider {
	private MBOMAlternateRelProvider() {
	}

	public static IMBOMAlternateRelAuthNavItf getAlternateRelAuthNavItf() {
		return new StoreMBOMAlternateRelAuthNav();
	}

	public static IMBOMAllocatedResourceAuthNavItf getAllocatedResourceAuthNavItf() {
		return new StoreMBOMAllocatedResourceAuthNav();
	}
}
