package com.lanvebex.restWebServicesBase.utils;

import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response.ResponseBuilder;

/**
 * Cache control of the responses whose content changes rarely (types, dictionary information,
 * configuration XMLs).
 */
public final class CacheControlManagement {

	/** the browser may keep the answer for one hour; shared caches may not keep it */
	private static final String CACHE_CONTROL_VALUE = "private, max-age=3600";

	/**
	 * This class has static helpers only and no instance.
	 */
	private CacheControlManagement() {
	}

	/**
	 * Adds the Cache-Control header to the response being built.
	 *
	 * @return the same builder
	 */
	public static ResponseBuilder addCacheCtrl(ResponseBuilder builder) {
		// Call this before build(). The header is added to whatever the builder already holds.
		return builder.header(HttpHeaders.CACHE_CONTROL, CACHE_CONTROL_VALUE);
	}
}
