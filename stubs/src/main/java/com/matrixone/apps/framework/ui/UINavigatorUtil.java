/* Stand-in for the PLM platform: the framework's navigator settings. */
package com.matrixone.apps.framework.ui;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

public class UINavigatorUtil {
	/** This program runs on a local server, not the cloud. */
	public static boolean isCloud(Context context) throws FrameworkException {
		// Fixed here; the platform checks its deployment.
		return false;
	}
}
