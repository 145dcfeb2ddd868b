/*
 * The result of createRefs: updated instructions per product occurrence, plus the virtual ID to
 * reference map including entries added during that run.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.restWebServicesBase.mbomHelpers.MfgItemInstantiationInformationCM;

import java.util.Map;

public record UpdatedMfgInstActionsWithVirtualIDMap (Map<String, MfgItemInstantiationInformationCM> updatedMfgInstActions,
                                                     Map<String, String> virtualIDToMBOMRefMap){}
