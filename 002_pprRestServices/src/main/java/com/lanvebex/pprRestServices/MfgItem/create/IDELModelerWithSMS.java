/*
 * Declares the MBOM creation operations on manufacturing items. Each operation receives the
 * WebServiceContext and returns a JAX-RS Response, and most also take a JSON request string such
 * as correlation details or a scoped data collection.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.pprRestServices.utils.WebServiceContext;

import jakarta.ws.rs.core.Response;

public interface IDELModelerWithSMS {
    Response checkAndCreateScopeILLinks(WebServiceContext context, String scopedToDataCollection);

    Response expandTillNonPhantom(WebServiceContext context, String correlationDetails);

    Response getScopedMfgPIDsWithoutObsoleteState(WebServiceContext context, String correlationDetailsStr);

    /**
     * This takes only the context and no request body, as getDMServerPreferences does.
     */
    Response getBaseLineStateValues(WebServiceContext context);

    Response getEssentialRefAttributesByADK(WebServiceContext context, String correlationDetailsStr);

    Response getRefIDFromPIDs(WebServiceContext context, String correlationDetailsStr);

    Response getChildInstPIDs(WebServiceContext context, String correlationDetailsStr);

    Response getRefAttributes(WebServiceContext context, String correlationDetailsStr);

    /**
     * This takes correlation details that also carry the MBOM, the same input form as
     * createImplementingMfgItemsAndLinks.
     */
    Response getEngMadeFrom(WebServiceContext context, String correlationDetailsWithMBOMStr);

    Response getDMServerPreferences(WebServiceContext context);

    Response isLeafFromRefPIDs(WebServiceContext context, String correlationDetails);

    Response computeActionsWithOpenness(WebServiceContext context, String scopedToDataCollectionStr);

    Response getMfgTypeBelonging(WebServiceContext context, String scopedToDataCollection);

    Response getAggMfgItemWorkUnderStatuses(WebServiceContext context, String correlationDetails);

    /**
     * This takes the scoped data collection, as checkAndCreateScopeILLinks,
     * computeActionsWithOpenness and getMfgTypeBelonging do.
     */
    Response createReferencesFromActions(WebServiceContext context, String scopedToDataCollection);

    Response createImplementingMfgItemsAndLinks(WebServiceContext context, String correlationDetailsWithMBOMStr);

    Response getNotifMessages4CreateMBOM(WebServiceContext context, String correlationDetails);
}
