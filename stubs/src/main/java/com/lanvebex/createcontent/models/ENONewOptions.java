/* Stand-in for the PLM platform: the options sent with a create-content command. */
package com.lanvebex.createcontent.models;

import java.util.Map;

public class ENONewOptions {
	private final Map<String, Object> param;

	public ENONewOptions(Map<String, Object> param) {
		this.param = param;
	}

	public Map<String, Object> getParam() {
		return param;
	}

	public Object getParamValue(String name) {
		return param == null ? null : param.get(name);
	}
}
