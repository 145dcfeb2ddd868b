/* Stand-in for the PLM platform: the server parameters of an application domain. */
package com.lanvebex.delmia.param.services;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

public final class DELCommonParamConfigurationModelServices {
	private DELCommonParamConfigurationModelServices() {
	}

	/** No parameter set is deployed in this stand-in: an empty list (callers use their defaults). */
	public static List<Object> getAllParameters(Context context, String domain) throws Exception {
		return new ArrayList<>();
	}
}
