/*
 * Registers a JAX-RS application at /resources/dsmfg/V0, whose getServices returns the three
 * endpoint classes it publishes.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/dsmfg/V0")
public class DSMfgPublicWebServices extends ModelerBase {
	@Override
	public Class<?>[] getServices() {
		return new Class<?>[] { InvokeEndPoints.class, ResourcesEndPoints.class, ResourcesEndPointsWKO.class };
	}
}
