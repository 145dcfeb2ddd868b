/* Stand-in for the PLM platform: the entry point of the PPR context services. */
package com.lanvebex.platform.model.PPRContext.services;

import com.lanvebex.platform.model.PPRContext.itf.IPPRContextManagementItf;

public final class IPPRContextManagementProvider {
	private IPPRContextManagementProvider() {
	}

	public static IPPRContextManagementItf getIPPRContextManagementItf() {
		return new StorePPRContextManagement();
	}
}
