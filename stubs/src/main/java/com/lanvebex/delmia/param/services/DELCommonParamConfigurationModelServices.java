/* Stand-in for the PLM platform: the server parameters of an application domain. */
package com.lanvebex.delmia.param.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import stubs.Store;

public final class DELCommonParamConfigurationModelServices {
	private DELCommonParamConfigurationModelServices() {
	}

	/** The parameters the administrator deployed for the domain (kept in the store), one map each: argid, domainid, params. */
	public static List<Object> getAllParameters(Context context, String domain) throws Exception {
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, String> e : Store.get().parameters(domain).entrySet()) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("isDeployed", true);
			params.put("value", e.getValue());
			HashMap<String, Object> param = new HashMap<>();
			param.put("argid", e.getKey());
			param.put("domainid", domain);
			param.put("params", params);
			list.add(param);
		}
		return list;
	}
}
