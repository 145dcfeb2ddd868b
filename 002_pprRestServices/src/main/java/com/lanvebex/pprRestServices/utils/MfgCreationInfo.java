/*
 * Immutable pair of a manufacturing item instantiation action and the report info that goes with
 * it.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.restWebServicesBase.mbomHelpers.MfgItemInstantiationInformationCM;
import com.lanvebex.restWebServicesBase.mbomHelpers.ReportInfo;

public record MfgCreationInfo(MfgItemInstantiationInformationCM instAction, ReportInfo reportInfo) {

}
