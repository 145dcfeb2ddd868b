/* Stand-in for the PLM platform: the server's environment properties. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil {
	/** The process environment variable of that name, empty when unset. */
	public static String getEnvironmentProperty(Context context, String name) throws FrameworkException {
		String v = System.getenv(name);
		return v == null ? "" : v;
	}
}
