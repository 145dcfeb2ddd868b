/*
 * Registers the JAX-RS application at /resources/dsmfg/private/V0/MfgElement, whose getServices
 * returns the four resource classes it serves.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/dsmfg/private/V0/MfgElement")
public class DELPPRModelerIRPC extends ModelerBase {
	@Override
	public Class<?>[] getServices() {
		return new Class<?>[] { ReferenceResource.class, InstanceResource.class, ConnectionResource.class,DocumentManagment.class };
	}
}
