/* Stand-in for the PLM platform: the framework's string helpers. */
package com.matrixone.apps.framework.ui;

public class UIUtil {
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotNullAndNotEmpty(String s) {
		return !isNullOrEmpty(s);
	}
}
