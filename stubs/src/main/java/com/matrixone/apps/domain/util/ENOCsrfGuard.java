/* Stand-in for the PLM platform: the framework's CSRF token guard; no CSRF tokens are kept here. */
package com.matrixone.apps.domain.util;

import java.util.Map;

import jakarta.servlet.http.HttpSession;
import matrix.db.Context;

public class ENOCsrfGuard {
	/** No CSRF tokens are kept here: null, which callers read as "no token". */
	public static Map<String, String> getCSRFTokenMap(Context context, HttpSession session) throws FrameworkException {
		return null;
	}

	public static boolean isPageTokenEnabled(Context context) {
		return false;
	}

	/**
	 * Fixed here; the platform reads its settings.
	 */
	public static boolean isCSRFEnabled(Context context) {
		return false;
	}

	/** CSRF protection is off here (isCSRFEnabled is false): nothing to refuse. */
	public static void validateRequest(Context context, HttpSession session, String name, String tokenMap)
			throws FrameworkException {
	}
}
