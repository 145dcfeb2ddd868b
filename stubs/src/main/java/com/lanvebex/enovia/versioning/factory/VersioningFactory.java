/* Stand-in for the PLM platform: gives the versioning services. */
package com.lanvebex.enovia.versioning.factory;

import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningException;

public final class VersioningFactory {
	private VersioningFactory() {
	}

	public static IVersioningServices getVersioningServices() throws ENOVersioningException {
		return new VersioningServices();
	}
}
