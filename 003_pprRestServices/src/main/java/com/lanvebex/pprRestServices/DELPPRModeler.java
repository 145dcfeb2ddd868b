package com.lanvebex.pprRestServices;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

/**
 * Modeler main class of the PPR REST services.
 * 
 * This class:
 * - extends ModelerBase
 * - has the annotation ApplicationPath
 * - implements getServices()
 * 
 * getServices() lists the service classes exposed under the application path.
 */
@ApplicationPath ("/resources/dsmfg/private/V0/invoke")
public class DELPPRModeler extends ModelerBase {

  // Only the classes listed here are registered under the application path. A new service class
  // must be added to this array.
  @Override
  public Class<?>[] getServices() {
    return new Class<?>[]{DELPPRRestService.class,DELPPRBIService.class,DELPPRMfgItemService.class, DELPPRMfgProcessService.class, DELPPRBuildUpService.class,DELModelerController.class};
  }

}
