/*
 * Static helpers that author instance connections between references in a navigable
 * business-object model. They reparent instances and restore the new parent's child order, create
 * references and instantiate them, instantiate existing references singly or in bulk, reorder
 * children, and delete or replace the reference behind an instance. The Response-returning entry
 * points reparent, insertRef, insertExistingRef, insertExistingRefs and persistChildrenOrder
 * validate input and delegate to internal helpers (insertRefInternal, insertExistingRefInternal,
 * createInstInternal, createInstBulkInternal). They then commit, build a JSON body from attribute
 * lookups and close the session in a finally block, while the internal helpers neither commit nor
 * close. Option tables for the authoring services are built from the oneDelmiaAggregationMode
 * flag, a skip-scope-check flag and the presence of the AUTHORIZE_ALL_MBOM_WITH_SCOPE_EXPERIMENTAL
 * environment variable.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.implement.kwe.BLParameters;
import com.lanvebex.platform.model.itf.IConnectionAuthoringServices;
import com.lanvebex.platform.model.itf.IReorderServices;
import com.lanvebex.platform.model.itf.kwe.IBLParameters;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.mbom.itf.IMBOMExtensionMngt;
import com.lanvebex.platform.model.resource.services.VPLMGenericAndAssetResourceServicesProvider;
import com.lanvebex.platform.model.resource.services.VPLMResourceAttributesAccess;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.NavBusConnectionWrapperFactoryProvider;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.pprRestServices.MfgItem.MfgMakeFromItem;
import com.lanvebex.restWebServicesBase.BeanRetriever;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.mbomHelpers.DgtMfgPreferences;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkAuthoring;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkNav;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMProcessExtensionProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMTimeConstraintLinkProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.VPLMProcessAttributesAccess;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.ext.XLogger;

public class InstanceAuthUtilLWC {
    public static final String CURRENT = "current";

    /**
     * Moves each given instance under oNewAggregatedBypid, then rebuilds the new parent's child
     * order and persists it. lNewAggregatedByChildrenOrder is changed in place and must hold a
     * null entry where the moved instances go: with no null, indexOf returns -1 and the later
     * addAll throws IndexOutOfBoundsException. Only instances whose reparenting produced a new PID
     * are spliced back into that list. Their old PIDs are reported under "deletedObjects".
     */
    public static Response reparent(WebServiceContext context, List<String> lInstancePIDsToReparent,
            String oNewAggregatedBypid, List<String> lNewAggregatedByChildrenOrder) throws WebApplicationException {
        Response response = null;
        LogContext oLogContext = context.getLogContext();
        oLogContext.println("Entering InstanceAuthUtilLWC.reparent (LWC) ...");
        Map<String, Object> mResult;
        // The report map already holds the lists under "instancesAndReferences" and "connections".
        // The two locals are the same list objects, so the addAll calls near the end of the method
        // fill the map that is serialized into the response.
        mResult = RelationAuthUtilLWC.createResultReport();
        List<Object> linstancesAndReferences = (List<Object>) mResult.get("instancesAndReferences");
        List<Object> lconnections = (List<Object>) mResult.get("connections");
        List<Object> deletedObjects = new ArrayList<>(lInstancePIDsToReparent.size());
        mResult.put("deletedObjects", deletedObjects);

        // A one-element list holding null lets removeAll strip every null placeholder from the
        // order list, whereas List.remove(null) would drop only the first one.
        List<String> nullList = new ArrayList<>(1);
        nullList.add(null);
        List<String> newInstancePidList = new ArrayList<>(lInstancePIDsToReparent.size());

        ExceptionUtil.checkInputPID(context, "newParentPID", oNewAggregatedBypid);
        oLogContext.println("New parent: " + oNewAggregatedBypid);
        
        // Defaults to the OneDelmia aggregation mode. A non-empty "oneDelmiaAggregationMode"
        // custom-data string overrides it through Boolean.parseBoolean, so only a case-insensitive
        // "true" keeps it on; "yes" or "1" switch it off.
        boolean oneDelmiaAggregationMode = true;
        String sOneDelmiaAggregationMode = (String) context.getCustomData("oneDelmiaAggregationMode");
        if (sOneDelmiaAggregationMode != null && !sOneDelmiaAggregationMode.isEmpty()) {
        	oneDelmiaAggregationMode = Boolean.parseBoolean(sOneDelmiaAggregationMode);
        }
        
        try {
            INavBusObject newFatherNavBus = NavBusUtil.getNavBusObjectFromPID(context, oNewAggregatedBypid);

            String typeOfFatherNavBus = NavBusUtil.getTypeFromNavBus(newFatherNavBus);
            // The license set is checked only when the new father is a product reference; other
            // father types skip the check.
            if (TypesUtil.isProductReferenceType(context, typeOfFatherNavBus)) {
                AuthenticateUtilLWC.checkLicenses(context, PPRRestServiceConstantsBase.MGA_FLRFacet_licensesSet);
            }

        	IConnectionAuthoringServices connectionAuthoringServices = AuthoringServicesProvider.getConnectionAuthoringServices();

        	IVPLMTimeConstraintLinkNav productFlowNavProvider = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkNavItf();
        	IVPLMTimeConstraintLinkAuthoring productFlowAuthProvider = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkAuthoringItf();

            // Scope options passed to every reparent call. "ExecutionMode" is set to FALSE only in
            // the old aggregation mode; in OneDelmia mode the key is absent.
            Hashtable<String, Boolean> scopeOptions = new Hashtable<String, Boolean>(1);
            if (!oneDelmiaAggregationMode) {
                scopeOptions.put("ExecutionMode", Boolean.FALSE);
            }
            oLogContext.println("InstanceAuthUtilLWC.reparent - BEFORE ALL_MBOM_WITH_SCOPE ENV VARIABLE CHECK");
            // Any defined value of the environment variable, whatever its content, turns the
            // authorize-all-with-scope parameter on. Only an undefined variable leaves it off.
            if (System.getenv("AUTHORIZE_ALL_MBOM_WITH_SCOPE_EXPERIMENTAL") != null) {
                scopeOptions.put("PARAM_AUTHORIZE_ALL_MBOM_WITH_SCOPE", Boolean.TRUE);
                oLogContext.println("InstanceAuthUtilLWC.reparent - ENV VARIABLE ALL_MBOM_WITH_SCOPE set to True");
            }

            // The instances being moved are taken out of the order list first, so they are not
            // listed twice once their new PIDs are spliced in at the null slot.
            for (String instanceToReparent : lInstancePIDsToReparent){
                if(lNewAggregatedByChildrenOrder.remove(instanceToReparent)){
                    oLogContext.println("Warning: removed instance to reparent from newParentInstancesOrder list!", XLogger.Level.DEBUG);
                }
            }
            // Resolves all input PIDs, then builds three index-aligned lists for the
            // operation-type instances only: their connections, their PIDs, and null slots that
            // later receive the connection returned by reparenting at the same index.
            List<INavBusConnection> linstancesConnToRerparent = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, lInstancePIDsToReparent);
        	List<INavBusConnection> linstancesConnectionsToRerparent = new ArrayList<>(linstancesConnToRerparent.size());
        	List<String> linstancesPIDs = new ArrayList<>(linstancesConnToRerparent.size());
        	List<INavBusConnection> linstancesConnectionsToReorder = new ArrayList<>(linstancesConnToRerparent.size());
        	for(INavBusConnection oInstConn : linstancesConnToRerparent) {
        	    if (TypesUtil.isOperationInstanceType(context, NavBusUtil.getTypeFromNavBus(oInstConn))) {
        	        linstancesConnectionsToRerparent.add(oInstConn);
        	        linstancesPIDs.add(NavBusUtil.getPIDFromNavBus(oInstConn));
        	        linstancesConnectionsToReorder.add(null);
        	    }
        	}
            oLogContext.println("Number of operation instances: " + linstancesConnectionsToRerparent.size(),
                    XLogger.Level.DEBUG);
        	// Product-flow information is captured before any reparenting, because reparenting can
        	// replace a connection with one that has a new PID, and the old connections are what
        	// this call inspects.
        	List<Object> productFlowInfosForReparent = productFlowNavProvider.getProductFlowInfosForReparent(context.getContext(), linstancesConnectionsToRerparent);

            for (INavBusConnection oInstConn : linstancesConnToRerparent) {
        		String currentInstanceToReparent = NavBusUtil.getPIDFromNavBus(oInstConn);
	            oLogContext.println("Instance to reparent: " + currentInstanceToReparent);
	            // Each PID is validated again here, after resolution, and before it is handed to
	            // the reparent service.
	            ExceptionUtil.checkInputPID(context, "instancePID", currentInstanceToReparent);

                // The service returns the connection that now exists under the new father.
                // Comparing its PID with the old one shows whether a new instance was created: for
                // example, old PID P1 coming back as P9 adds P9 to newInstancePidList and P1 to
                // deletedObjects.
                oInstConn = connectionAuthoringServices.reparent(context.getContext(),newFatherNavBus, oInstConn, null, null, null, null, scopeOptions);
                String newInstancePID = NavBusUtil.getPIDFromNavBus(oInstConn);
                if (!newInstancePID.equals(currentInstanceToReparent)) {
                    oLogContext.println("New instance created: " + newInstancePID);
                    newInstancePidList.add(newInstancePID);
                    deletedObjects.add(currentInstanceToReparent);
                }
                if(lNewAggregatedByChildrenOrder.remove(currentInstanceToReparent)) {
                    oLogContext.println("Warning: removed old instance (deleted) from newParentInstancesOrder list!");
                }

            	// Matches the reparented instance to its slot among the operation instances by its
            	// old PID. Non-operation instances give -1 and are left out of the product-flow
            	// report.
            	int instanceIdx = linstancesPIDs.indexOf(currentInstanceToReparent);
            	if(-1 != instanceIdx) {
            		linstancesConnectionsToReorder.set(instanceIdx, oInstConn);
            	}
            }

            // Re-reports product flows using the pre-reparent infos and the post-reparent
            // connections, which are paired by index. Failed statuses are only logged, and only at
            // debug level, so they never fail the request.
            List<LinkOutputAndErrorInfo> productFlowReports = productFlowAuthProvider.reportProductFlowsAfterSisterOperationReparenting(context.getContext(), linstancesPIDs, linstancesConnectionsToReorder, productFlowInfosForReparent);
            if(oLogContext.isDebug()) {
            	oLogContext.println("Number of reported product Flow: " + productFlowReports.size(), XLogger.Level.DEBUG);
				for (LinkOutputAndErrorInfo info : productFlowReports) {
					LinkOutputAndErrorInfo.status status = info.getStatusValue();
					if (status != LinkOutputAndErrorInfo.status.succeeded) {
						INavBusConnection relationShip = info.getRelationship();
						String pid = (relationShip != null) ? NavBusUtil.getPIDFromNavBus(relationShip) : "NULL";
						oLogContext.println("Product Flow report failed (error, instancePID): "+status.name() + ", " + pid);
					}
				}
            }

            // The new instances take the place of the null entry in the new order list
            int firstNewInstPosition = lNewAggregatedByChildrenOrder.indexOf(null);
            // Example: order [A, null, B] with new PIDs [X, Y] gives firstNewInstPosition 1;
            // removeAll leaves [A, B], and addAll at 1 yields [A, X, Y, B].
            lNewAggregatedByChildrenOrder.removeAll(nullList);
            lNewAggregatedByChildrenOrder.addAll(firstNewInstPosition, newInstancePidList);
            if(oLogContext.isDebug()) {
                for (String sNewInstPID : lNewAggregatedByChildrenOrder) {
                    oLogContext.println("pid after reparenting: " + sNewInstPID, XLogger.Level.DEBUG);
                }
            }

            // The whole new order is resolved to connections, and a subList view picks out the
            // freshly created ones. In the example above that is positions 1 to 3, giving X and Y.
            List<INavBusConnection> newAggregatedByChildrenConnList = NavBusUtil
                    .getListOfNavBusConnectionsFromPIDs(context, lNewAggregatedByChildrenOrder);
            List<INavBusConnection> newInstancesCOnnListToReorder = newAggregatedByChildrenConnList
                    .subList(firstNewInstPosition, firstNewInstPosition + newInstancePidList.size());

            //use for reorder
            int lastInstPlusOne = 0;
            // The reorder window spans one neighbour on each side of the new block, clamped to the
            // list. For size 4, first 1 and two new instances: the start is 0 and the end 4. With
            // the block at 0 the start -1 is raised to 0. With a block ending at the last element
            // the end 5 is lowered to 4.
            int firstInstMinusOne = firstNewInstPosition - 1;
            if (firstInstMinusOne < 0)
                firstInstMinusOne++;
            lastInstPlusOne = firstNewInstPosition + newInstancePidList.size() + 1;
            if (lastInstPlusOne > newAggregatedByChildrenConnList.size())
                lastInstPlusOne--;

            List<INavBusConnection> partialNewAggregatedByChildrenOrderConnList = newAggregatedByChildrenConnList
                    .subList(firstInstMinusOne, lastInstPlusOne);

            
            // Only the window is passed as context for placing the new connections. A failure is
            // logged and turned into a "ReorderInstancesFailed" web exception, which the outer
            // handler rethrows.
            IReorderServices reorderServices = AuthoringServicesProvider.getReorderServices();
            try {
            	reorderServices.persistentReorder(context.getContext(), partialNewAggregatedByChildrenOrderConnList,
                        newInstancesCOnnListToReorder, null); 
            }
            catch (CommonWebException e) {
                ExceptionUtil.printException(e,oLogContext,null);
                ExceptionUtil.ThrowWebApplicationException(context, "ReorderInstancesFailed");
            }

            // The business-logic opening runs only when one is defined for the ReparentInstance
            // create event. For each new instance, the operation is the connection's To side, and
            // the computed update actions are merged into mResult.
            if (RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.ReparentInstance, RelationAuthBLUtil.LinkEvent.Create)) {
            	for (String oInstanceId : newInstancePidList) {
            		String oParentId = oNewAggregatedBypid;
                    String oChildId = oInstanceId;

            		INavBusConnection connection = NavBusUtil.getNavBusConnectionFromPID(context, oChildId);
            		INavBusObject child = connection.getTo();
            		String oOperationId = NavBusUtil.getPIDFromNavBus(child);
            		
                    RelationAuthBLUtil relationAuthBLUtil = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.ReparentInstance, RelationAuthBLUtil.LinkEvent.Create, oOperationId, oChildId, oParentId, null);
                    // Compute and perform the update actions for the link.
                    RelationAuthUtilLWC.executeUpdateActions(context, relationAuthBLUtil.computeUpdateActions(), mResult);
            	}

            }

            // Attributes are read for every child in the final order, but links are fetched only
            // for the newly created instances.
            List<Object> linstancesAndRefs = AttributesUtilLWC.getAttributesByINavBus_bulk(context, newAggregatedByChildrenConnList, null);
            linstancesAndReferences.addAll(linstancesAndRefs);
            List<Object> lConnections = RelationNavUtilLWC.getLinksInternal_Bulk(context, null, newInstancePidList, null, new ArrayList<>(), false);
            lconnections.addAll(lConnections);

            // The response is built before the commit. If the commit throws, the matching catch
            // block replaces the outcome, and finally closes the session on every path.
            response = Response.ok(JsonUtil.convertToJsonString(mResult)).build();
            AuthenticateUtilLWC.commitContext(context);
            oLogContext.println("InstanceAuthUtilLWC.reparent commitContext.");
        } catch (WebApplicationException e) {
            oLogContext.println("WebApplicationException Exception in InstanceAuthUtilLWC.reparent !!!");
            ExceptionUtil.printException(e, oLogContext, "Exception in InstanceAuthUtilLWC.reparent");
            throw e;
        } catch (CommonWebException e) {
            oLogContext.println("CommonWebException Exception in InstanceAuthUtilLWC.reparent !!!");
            ExceptionUtil.printException(e, oLogContext, "Exception in InstanceAuthUtilLWC.reparent");
            ExceptionUtil.ThrowExceptionWithRootCause(context, e);
        } catch (Exception e) {
            oLogContext.println("Exception Exception in InstanceAuthUtilLWC.reparent !!!");
            ExceptionUtil.printException(e, oLogContext, "Exception in InstanceAuthUtilLWC.reparent");
            return ExceptionUtil.printException(e, oLogContext);
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;
    }

    /**
     * Creates nbOccurences new references of sType and instantiates them under iParentRefId, or,
     * for installations, creates the installation through an explicit link. The instance is
     * committed and returned as 201 Created. iRefId is not read in this method.
     */
    public static Response insertRef(WebServiceContext context, String sType, String iRefId,
            Map<String, Object> attributes, String iParentRefId, int nbOccurences, boolean oneDelmiaAggregationMode, boolean executeBLCall) {
        LogContext oLogContext = context.getLogContext();
        Response response = null;
        INavBusConnection connectionToReturn = null;
        Map<String, Object> scopedLinkResult = new HashMap();
        
        if (oneDelmiaAggregationMode) {
        	oLogContext.println("Entering insertRef (LWC, OneDelmia aggregation mode) ...");
        } else {
        	oLogContext.println("Entering insertRef (LWC, old aggregation mode) ...");
        }

        try {
            // Drops any prefix up to the first slash: "ns/Type" becomes "Type". With no slash,
            // indexOf gives -1 and substring(0) keeps the whole string.
            String type = sType.substring(sType.indexOf("/") + 1);
            ExceptionUtil.checkInput(context, "type", type);
            ExceptionUtil.checkInput(context, "fatherId", iParentRefId);

            if (TypesUtil.isProductReferenceType(context, type)) {
                AuthenticateUtilLWC.checkLicenses(context, PPRRestServiceConstantsBase.MGA_FLRFacet_licensesSet);
            }
            // Installation Creation if it is Installation type and Feature DELWEB_MFN_INSERT_INSTALL_WITH_EDRLINK is
            // on.
            if (UIUtil.isNotNullAndNotEmpty(System.getenv("DELWEB_MFN_INSERT_INSTALL_WITH_EDRLINK"))
                    && TypesUtil.isInstallationType(context, type) && attributes.containsKey("instancePID")) {
                // The reserved "instancePID" names an existing connection. Its From side is where
                // the installation is inserted, and that connection is then linked to the new one.
                String reservedInstancePID = (String) attributes.get("instancePID");
                INavBusObject navBusRefToCreate = null;
                // executeBLCall selects whether reference creation runs through the business-logic
                // call or skips it; both paths return the new reference.
                if (executeBLCall) {
                    navBusRefToCreate = ReferenceAuthUtilLWC.createRefInternal(context, type, attributes);
                } else {
                    navBusRefToCreate = ReferenceAuthUtilLWC.createRefWithoutBLCallInternal(context, type, attributes);
                }
                connectionToReturn = insertInstallNCreateExplicitDRLink(context, reservedInstancePID,
                        navBusRefToCreate);
            } else {
                // "isAutoCreateScopeOnHOP" is a control flag, not a reference attribute. It is
                // read as a Boolean and removed so it does not reach reference creation.
                Boolean scopedLinkCreationRequired = false;
                if (attributes.containsKey("isAutoCreateScopeOnHOP")) {
                    scopedLinkCreationRequired = (Boolean) attributes.get("isAutoCreateScopeOnHOP");
                    attributes.remove("isAutoCreateScopeOnHOP");
                }

                // When nbOccurences is greater than 1, several references are created, but only
                // the last connection comes back. The scope link and the response describe that
                // one.
                connectionToReturn = insertRefInternal(context, type, attributes, iParentRefId, nbOccurences, oneDelmiaAggregationMode, executeBLCall);

                //create scope
                if (scopedLinkCreationRequired) {
                    INavBusObject reference = connectionToReturn.getTo();
                    INavBusObject parentLinkRef = connectionToReturn.getFrom();

                    // The scope is created between the new reference (the connection's To side)
                    // and the parent reference (its From side). Its output goes into
                    // scopedLinkResult, which is later merged with the instance attributes.
                    RelationAuthUtilLWC.createScopeOnHOPIfNeeded(context, reference, parentLinkRef, scopedLinkResult);
                }
            }

            if (null != connectionToReturn) {
                // The commit runs before attributes are read back. The body merges any scope
                // results with the instance-and-reference attributes, and the Location URI is
                // built from the new instance's "PID".
                AuthenticateUtilLWC.commitContext(context);
                Map<String, Object> mAttValue = AttributesUtilLWC.getInstanceAttributesWithReferenceAttributesByINavBus(context, connectionToReturn);
                scopedLinkResult.putAll(mAttValue);
                Map<String, Object> mAttInstValue = (Map<String, Object>) mAttValue.get("attributesValue");
                String newPID = (String) mAttInstValue.get("PID");
                response = Response.created(context.getURI(newPID)).entity(JsonUtil.convertToJsonString(scopedLinkResult)).build();
            }
            // A null connection from either branch is reported as a 500 web exception, which the
            // catch below turns into the returned response.
            if (response == null) {
                ExceptionUtil.ThrowWebApplicationException(context, 500, "The instance cannot be created");
            }
        } catch (WebApplicationException e) {
            // Unlike reparent, a web exception here is returned as the response instead of being
            // rethrown.
            return e.getResponse();
        } catch (CommonWebException e) {
            ExceptionUtil.ThrowExceptionWithRootCause(context, e);
        } catch (Exception e) {
            return ExceptionUtil.printException(e, context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }

        return response;
    }

    /**
     * Implements a product reference in the manufacturing structure under implementingParentRefPID
     * and links the two with a scope. The instance comes from one of three sources: a given
     * "mfgInstanceId" whose protected attributes are updated, an existing MBOM-only manufacturing
     * item already scoped to the product reference, or a newly created reference. This method
     * neither commits nor closes the session.
     */
    public static Response consumeReferenceWithScopeLink(WebServiceContext context, Map<String, Object> jsonObject) throws WebApplicationException, Exception {
        Response response = null;
        LogContext oLogContext = context.getLogContext();

        INavBusConnection connectionToProcess = null;
        String mfgItemPID = null;
        
        boolean oneDelmiaAggregationMode = true;
        // The JSON value must be a Boolean when present; the mode defaults to true when the key is
        // missing.
        if (jsonObject.containsKey("oneDelmiaAggregationMode")) {
        	oneDelmiaAggregationMode = (Boolean) jsonObject.get("oneDelmiaAggregationMode");
        }
        
        if (oneDelmiaAggregationMode) {
            oLogContext.println("Entering consumeReferenceWithScopeLink (LWC, OneDelmia aggregation mode) ...");
        } else {
            oLogContext.println("Entering consumeReferenceWithScopeLink (LWC, old aggregation mode) ...");
        }
        
        Map<String, Object> mAttributes = (Map<String, Object>) jsonObject.get("attributes");
        // Only the intents "ManufacturingAssembly" and "ManufacturingMadeFrom" set V_UseCase.
        // Other values leave the attributes unchanged. A non-null intent requires a non-null
        // "attributes" map.
        if (((String) jsonObject.get("scopeIntent")) != null) {
            if(((String) jsonObject.get("scopeIntent")).equals("ManufacturingAssembly"))
            mAttributes.put("V_UseCase", IMBOMExtensionMngt.UseCase.ManufacturingAssembly);
            if(((String) jsonObject.get("scopeIntent")).equals("ManufacturingMadeFrom"))
            mAttributes.put("V_UseCase", IMBOMExtensionMngt.UseCase.ManufacturingMadeFrom);
        }
        
        String sNewID = null;
        if (jsonObject.containsKey("mfgInstanceId")) {
            sNewID =  (String) jsonObject.get("mfgInstanceId");    
        }
        
        String iParentRefId = (String) jsonObject.get("implementingParentRefPID");
        String iRefId = (String) jsonObject.get("implementedRefPID");

        ExceptionUtil.checkInput(context, "fatherId", iParentRefId);

        // if the Instance is already given then we just consume that instance only, no need to insert a
        // new one.
        if (sNewID != null && !"".equals(sNewID)) {
            connectionToProcess = NavBusUtil.getNavBusConnectionFromPID(context, sNewID);
            ProtectedAttrAuthUtilLWC.updateInstanceProtectedAttr(context, sNewID, mAttributes);
        } else {
            // The type comes from the V_Type attribute with any prefix up to the first slash
            // removed, in the same way as insertRef.
            String type = (String) mAttributes.get("V_Type");
            type = type.substring(type.indexOf("/") + 1);
            ExceptionUtil.checkInput(context, "type", type);

            if (TypesUtil.isProductReferenceType(context, type)) {
                // This path checks only the MGA license, not the wider facet license set that
                // insertRef checks.
                AuthenticateUtilLWC.checkLicenses(context, EnumSet.of(PPRRestServiceConstantsBase.LicenseName.MGA));
            }

            INavBusObject refToImplement = NavBusUtil.getNavBusObjectFromPID(context, iRefId);
            List<INavBusObject> refToImplementList = new ArrayList<>();
            refToImplementList.add(refToImplement);
            // The helper returns one list per input reference, so get(0) holds the manufacturing
            // items scoped to the single implemented reference.
            List<List<String>> collectionOfMfgItemsPIDsScopedToReferences = RelationNavUtilLWC.getPIDsOfMfgItemsScopedToPrdNavBusList(context, refToImplementList, RelationNavUtilLWC.ScopedMfgItemTypeNeeded.onlyMbom);
            List<String> mfgItemPIDs = collectionOfMfgItemsPIDsScopedToReferences.get(0);
            // check if refToImplement exist in an MBOM-only context
            if(mfgItemPIDs.size() > 0) {
                mfgItemPID = CommonUtils.getAmbiguousMfgItemPID(context, mfgItemPIDs);
                connectionToProcess = insertExistingRefInternal(context, iParentRefId, mfgItemPID, null, oneDelmiaAggregationMode);
            } else {
                // case: create new reference + link to it
                connectionToProcess =
                        insertRefInternal(context, type, mAttributes, iParentRefId, 1, oneDelmiaAggregationMode, true);
            }
        }
        if (null != connectionToProcess) {
            INavBusObject reference = connectionToProcess.getTo();
            String referencePID = NavBusUtil.getPIDFromNavBus(reference);
            // A fresh result report collects both the instance and its reference attributes for
            // the response body.
            Map<String, Object> mAttValue = RelationAuthUtilLWC.createResultReport();
            CommonUtils.addOrUpdateInstOrRefAttValues_FromNavBus(context, connectionToProcess, mAttValue);
            CommonUtils.addOrUpdateInstOrRefAttValues_FromNavBus(context, reference, mAttValue);
            // The process-product scope is created only when no existing scoped item was reused.
            // In the reuse case the item already carries a scope to the product reference.
            if(UIUtil.isNullOrEmpty(mfgItemPID)) {
                RelationAuthUtilLWC.createProcessProductScopeInternal(context, referencePID, iRefId, mAttValue);
            }
            response = Response.ok(JsonUtil.convertToJsonString(mAttValue)).build();
        }
        if (response == null) {
            ExceptionUtil.ThrowWebApplicationException(context, 500, "Inserting new reference and creating scopelink failed.");
        }
        return response;
    }

    /**
     * Reads the engineering made-from rows of the product reference "prdRefID". For each non-empty
     * row it creates a process reference of the row's MfgRawType under "mfgRefID", then scopes it
     * to the row's "physicalid". Every created item and scope accumulates into one result report.
     * No commit or session close happens here.
     */
    public static Response createEngMadeFromItem(WebServiceContext context, Map<String, Object> jsonObject) throws WebApplicationException, Exception {
        Response response = null;
        LogContext oLogContext = context.getLogContext();
        
        boolean oneDelmiaAggregationMode = true;
        if (jsonObject.containsKey("oneDelmiaAggregationMode")) {
        	oneDelmiaAggregationMode = (Boolean) jsonObject.get("oneDelmiaAggregationMode");
        }
        
        if (oneDelmiaAggregationMode) {
            oLogContext.println("Entering createEngMadeFromItem (LWC, OneDelmia aggregation mode) ...");
        } else {
            oLogContext.println("Entering createEngMadeFromItem (LWC, old aggregation mode) ...");
        }
        String prdRefId = (String) jsonObject.get("prdRefID");
        String iParentRefId = (String) jsonObject.get("mfgRefID");
        // The JSON binding bean is needed to load the server preferences, which configure
        // MfgMakeFromItem. A missing bean or a failed preference load surfaces as a
        // RuntimeException.
        IJsonbService jsonbService = BeanRetriever.getBean(IJsonbService.class).orElseThrow(() -> new RuntimeException("Bean JsonbService not found"));
        DgtMfgPreferences pprPreferences;
        try {
            pprPreferences = ServerPreferences.getServerPreferences(context, jsonbService.getJsonb());
        } catch (Exception e2) {
            throw new RuntimeException(e2);
        }
        MfgMakeFromItem mfgItemObj = new MfgMakeFromItem(context, pprPreferences);
        
        List<Map<String, String>> serviceResults;
        serviceResults = mfgItemObj.getEngineeringMadeFrom(prdRefId);
        
        
        if (serviceResults != null) {
            // One result report gathers every made-from item created and its scope link.
            Map<String, Object> mResult = RelationAuthUtilLWC.createResultReport();
            for (int i = 0; i < serviceResults.size(); i++) {
                Map<String, String> resultMap = serviceResults.get(i);
                if (resultMap != null && resultMap.size() > 0) {
                    String iRefId = resultMap.get("physicalid");
                    String name = resultMap.get("name");
                    String sProcessType = resultMap.get("MfgRawType");
                    Map<String, Object> mAttributes = new HashMap<String, Object>();
                    // Continuous-provide rows carry a dimension type that names the quantity
                    // attributes. For "Length", the code reads
                    // "attribute[MadeFromQuantity_Length.V_ContQuantity]", sets
                    // DELFmiMagnitudeExt.V_DimensionType to "LENGTH" and stores
                    // DELFmiContQuantity_Length.V_ContQuantity.
                    if (sProcessType.equals("ProcessContinuousProvide")) {
                        String sDimensionType = resultMap.get("attribute[Raw_Material.V_DimensionType]");
                        String sContQuantity = resultMap.get("attribute[MadeFromQuantity_" + sDimensionType + ".V_ContQuantity]");
                        mAttributes.put("DELFmiMagnitudeExt.V_DimensionType", sDimensionType.toUpperCase());
                        try {
                            // A quantity of zero, or one that cannot be parsed (including a null,
                            // which makes parseDouble throw), is skipped silently, so no quantity
                            // attribute is set.
                            if (Double.parseDouble(sContQuantity) != 0.0) {
                                mAttributes.put("DELFmiContQuantity_" + sDimensionType + ".V_ContQuantity", sContQuantity);
                            }
                        } catch (Exception e) {
                            //no handling
                        }
                    }
                    
                    // insertRefInternal strips keys containing V_UseCase or V_ContQuantity before
                    // creating the reference and later writes them as protected attributes on the
                    // new instance. The use case and the continuous quantity therefore land on the
                    // instance, not the reference.
                    mAttributes.put("oneDelmiaAggregationMode", oneDelmiaAggregationMode);
                    mAttributes.put("PLMEntity.V_Name", name);
                    mAttributes.put("V_UseCase", IMBOMExtensionMngt.UseCase.EngineeringMadeFrom);
                    mAttributes.put("type", sProcessType);


                    INavBusConnection connectionCreated = insertRefInternal(context, sProcessType, mAttributes, iParentRefId, 1, oneDelmiaAggregationMode, true);
                    if (null != connectionCreated) {
                        String instanceId =null;
                        List<Object> linstancesAndRefs = (List<Object>) mResult.get("instancesAndReferences");
                        Map<String, Object> mAttValue = CommonUtils.addOrUpdateInstOrRefAttValues_FromNavBus(context, connectionCreated, mResult);
                        INavBusObject reference = connectionCreated.getTo();
                        CommonUtils.addOrUpdateInstOrRefAttValues_FromNavBus(context, reference, mResult);
                        Map<String, Object> mAttInstValue = (Map<String, Object>) mAttValue.get("attributesValue");
                        // The instance's "isInstanceOf" value is the new reference's PID, which
                        // becomes the process side of the scope to the engineering item iRefId.
                        instanceId =(String) mAttInstValue.get("isInstanceOf");
                        RelationAuthUtilLWC.createProcessProductScopeInternal(context, instanceId, iRefId, mResult);
                        
                        // The response is rebuilt after every successful row, so the last build
                        // serializes the report with all the items created so far.
                        response = Response.ok(JsonUtil.convertToJsonString(mResult)).build();
                    }
                }
            }
        }
        // With no rows, only empty rows, or no connection created, no response exists, and a 500
        // web exception is raised.
        if (response == null) {
            ExceptionUtil.ThrowWebApplicationException(context, 500, "createEngMadeFromItem reference and creating scopelink failed.");
        }
        return response;
    }

    /**
     * Creates nbOccurences references and instantiates each under iParentRefId, returning the last
     * connection (null when nbOccurences is 0 or less). iRefAttributes is changed in place: the
     * name is overwritten, and the deferred use-case, quantity and ratio keys are removed.
     */
    public static INavBusConnection insertRefInternal(WebServiceContext context, String iRefType, Map<String, Object> iRefAttributes, String iParentRefId, int nbOccurences, boolean oneDelmiaAggregationMode, boolean executeBLCall) throws WebApplicationException, Exception, CommonWebException {
        INavBusConnection connectionToReturn = null;
        INavBusObject parentRef = NavBusUtil.getNavBusObjectFromPID(context, iParentRefId);

        // The base name is captured once before the loop, so numbering does not stack. For three
        // occurrences of "Op" the names are "0001_Op", "0002_Op" and "0003_Op". A single
        // occurrence keeps its name unchanged.
        String defaultName = iRefAttributes.containsKey("PLMEntity.V_Name") ? (String) iRefAttributes.get("PLMEntity.V_Name") : "DefaultName";
        boolean couldCreateWithNumber = nbOccurences > 1;

        for (int i = 0; i < nbOccurences; i++) {
            if (couldCreateWithNumber) {
                iRefAttributes.put("PLMEntity.V_Name", String.format("%04d", i + 1) + "_" + defaultName);
            }

            Map<String, Object> toRemoveAttributeList = new HashMap();
            String sRatio_DiscreteQuantity = "1";
            // Any key containing DELFmiRatioOfDiscreteQuantity supplies the ratio value and must
            // hold a String. Keys containing V_ContQuantity or V_UseCase are set aside to be
            // written on the instance after creation. The ratio key itself contains V_ContQuantity
            // but matches the first branch, so it is removed separately below.
            for (String sKey : iRefAttributes.keySet()) {
                if(sKey.contains("DELFmiRatioOfDiscreteQuantity")){
                    sRatio_DiscreteQuantity = (String) iRefAttributes.get(sKey);
                }
                else if (sKey.contains("V_ContQuantity") || sKey.contains("V_UseCase")) {
                    toRemoveAttributeList.put(sKey, iRefAttributes.get(sKey));
                }
            }

            // Removal happens after the scan, outside the keySet iteration, which avoids a
            // ConcurrentModificationException.
            for (String sKeyToRemove : toRemoveAttributeList.keySet()) {
                iRefAttributes.remove(sKeyToRemove);
            }         
            if(iRefAttributes.containsKey("DELFmiRatioOfDiscreteQuantity.V_ContQuantity"))
            {
                iRefAttributes.remove("DELFmiRatioOfDiscreteQuantity.V_ContQuantity");
            }
            
            INavBusObject newRef = null;
            if (executeBLCall) {
                newRef = ReferenceAuthUtilLWC.createRefInternal(context, iRefType, iRefAttributes);
            } else {
                newRef = ReferenceAuthUtilLWC.createRefWithoutBLCallInternal(context, iRefType, iRefAttributes);
            }

            boolean oneDelmiaAggregationModeForcedForROQ = true;
            boolean bSkipScopeCheck = false;

            Hashtable<IPLMDictionaryPublicAttributeItf, Object> objectToAdd = null;
            String refType = NavBusUtil.getTypeFromNavBus(newRef);

            // Discrete process, service or construction references get the ratio extension on the
            // instance, with the collected ratio value, or "1" when none was given. Continuous
            // types get no extra instance attribute.
            if (TypesUtil.isProcessOrServiceOrConstructionRefType(context, refType)
                    && !TypesUtil.isContinuousAllReferenceType(context, refType)) {

                Map<String, Object> mRatioDiscreteAttributes = new HashMap();
                mRatioDiscreteAttributes.put("DELFmiRatioOfDiscreteQuantity.V_ContQuantity",
                        sRatio_DiscreteQuantity);
                objectToAdd = EntityAuthUtilLWC.getHashtableFromMap(context, mRatioDiscreteAttributes);
            }
            
            // The options array is read by position in createInstInternal as [aggregation mode,
            // context propagation flag, skip scope check]. This path always enables propagation
            // and never skips the scope check.
            boolean[] optionsForCreateInst = {oneDelmiaAggregationMode, oneDelmiaAggregationModeForcedForROQ, bSkipScopeCheck};

            connectionToReturn = createInstInternal(context,
                    parentRef,
                    newRef,
                    objectToAdd,
                    optionsForCreateInst);
            
            // Each deferred key is split on the first dot into interface and attribute. For
            // example, "DELFmiContQuantity_Length.V_ContQuantity" gives the interface
            // "DELFmiContQuantity_Length" and the attribute "V_ContQuantity". When the dictionary
            // knows the interface, the value is converted through getAttributeMKSValue; dotless
            // keys such as "V_UseCase" keep their raw value. Replacing values of existing keys
            // during the loop is not a structural change to the map.
            if (!toRemoveAttributeList.isEmpty()) {
                IPLMDictionaryPublicItf iDicoItf =
                        (new IPLMDictionaryPublicFactory()).getDictionary();
                for (String sKey : toRemoveAttributeList.keySet()) {
                    String sInterface = sKey.split("\\.").length > 1 ? sKey.split("\\.")[0] : null;
                    if (sInterface != null) {
                        IPLMDictionaryPublicInterfaceItf interfaceItf = 
                                iDicoItf.getInterface(context.getContext(), sInterface);
                        if (interfaceItf != null) {
                            String sAttribute = sKey.split("\\.")[1];
                            IPLMDictionaryPublicAttributeItf attItf =
                                    interfaceItf.getAttribute(context.getContext(), sAttribute);
                            toRemoveAttributeList.put(sKey, EntityAuthUtilLWC.getAttributeMKSValue(context, attItf, toRemoveAttributeList.get(sKey)));

                        }
                    }
                }
                ProtectedAttrAuthUtilLWC.updateInstanceProtectedAttr(context, NavBusUtil.getPIDFromNavBus(connectionToReturn), toRemoveAttributeList);
            }
        }
        return connectionToReturn;
    }

    /**
     * Instantiates the existing reference connectionImplemented under connectionAggregator and
     * returns 201 Created with its attributes. When the installation feature variable is
     * non-empty, refType is an installation type and explicitDRLinkPID is given, the instance is
     * inserted through the explicit link instead.
     */
    public static Response insertExistingRef(WebServiceContext context, String refType, String connectionAggregator, String connectionImplemented, String explicitDRLinkPID, boolean oneDelmiaAggregationMode) {
        LogContext oLogContext = context.getLogContext();
        Response response = null;
        INavBusConnection connectionToReturn = null;

        if (oneDelmiaAggregationMode) {
        	oLogContext.println("Entering insertExistingRef (LWC, OneDelmia aggregation mode) ...");
        } else {
        	oLogContext.println("Entering insertExistingRef (LWC, old aggregation mode) ...");
        }

        try {
            ExceptionUtil.checkInput(context, "fatherId", connectionAggregator);
            ExceptionUtil.checkInput(context, "childId", connectionImplemented);
            // Installation Creation if refType is set, it is Installation type and Feature
            // DELWEB_MFN_INSERT_INSTALL_WITH_EDRLINK is on.
            if (UIUtil.isNotNullAndNotEmpty(System.getenv("DELWEB_MFN_INSERT_INSTALL_WITH_EDRLINK"))
                    && null != refType && TypesUtil.isInstallationType(context, refType)
                    && null != explicitDRLinkPID) {
                // The installation path resolves the child reference itself and does not use
                // connectionAggregator; the explicit link's From side decides where the
                // installation goes.
                connectionToReturn = insertInstallNCreateExplicitDRLink(context, explicitDRLinkPID,
                        NavBusUtil.getNavBusObjectFromPID(context, connectionImplemented));
            } else {
                connectionToReturn = insertExistingRefInternal(context, connectionAggregator,
                        connectionImplemented, null, oneDelmiaAggregationMode);
            }

            if (null != connectionToReturn) {
                // The commit runs before the attributes are read back; the Location URI uses the
                // new instance's "PID".
                AuthenticateUtilLWC.commitContext(context);
                Map<String, Object> mAttValue = AttributesUtilLWC.getAttributesByINavBus(context, connectionToReturn, null);
                Map<String, Object> mAttInstValue = (Map<String, Object>) mAttValue.get("attributesValue");
                String newPID = (String) mAttInstValue.get("PID");
                response = Response.created(context.getURI(newPID)).entity(JsonUtil.convertToJsonString(mAttValue)).build();
            }
            if (response == null) {
                ExceptionUtil.ThrowWebApplicationException(context, 500, "The instance cannot be created");
            }
        } catch (WebApplicationException e) {
            oLogContext.println("insertExistingRef WebApplicationException");
            return e.getResponse();
        } catch (CommonWebException e) {
            oLogContext.println("insertExistingRef CommonWebException");
            ExceptionUtil.ThrowExceptionWithRootCause(context, e);
        } catch (Exception e) {
            oLogContext.println("insertExistingRef Exception");
            return ExceptionUtil.printException(e, context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }

        return response;
    }
    
    /**
     * Instantiates many existing references. Installation entries are handled one by one as they
     * are read, while the others are grouped by father and created with one bulk call per father.
     * Any created connection leads to a commit and a 200 body listing the attributes under
     * "instancesAndReferences".
     */
    public static Response insertExistingRefs(WebServiceContext context, List<Object> childInfos, boolean oneDelmiaAggregationMode) {
        LogContext oLogContext = context.getLogContext();
        Response response = null;
        oLogContext.println("Entering insertExistingRefs (LWC, " + (oneDelmiaAggregationMode ? "OneDelmia aggregation mode" : "old aggregation mode") + ") ...)");
        if (null != childInfos) {
            try {
                Map<String, List<String>> instancesContainerByFatherId = new HashMap<>();
                List<INavBusConnection> connectionsToReturn = new ArrayList<>();
                for (Object childInsPidObject : childInfos) {
                    String refType = null;
                    String connectionAggregator = null;
                    String connectionImplemented = null;
                    String explicitDRLinkPID = null;
                    Map<String, Object> childInsPidValue = (Map<String, Object>) childInsPidObject;
                    // When both "V_Type" and "type" are present, "type" wins because it is read
                    // later.
                    if(childInsPidValue.containsKey("V_Type"))
                        refType = (String) childInsPidValue.get("V_Type");
                    if(childInsPidValue.containsKey("isAggregatedBy"))
                        connectionAggregator = (String) childInsPidValue.get("isAggregatedBy");
                    if(childInsPidValue.containsKey("isInstanceOf"))
                        connectionImplemented = (String) childInsPidValue.get("isInstanceOf");
                    if(childInsPidValue.containsKey("type"))
                        refType = (String) childInsPidValue.get("type");
                    if(childInsPidValue.containsKey("instancePID"))
                        explicitDRLinkPID = (String) childInsPidValue.get("instancePID");
                    
                    try {
                        ExceptionUtil.checkInput(context, "fatherId", connectionAggregator);
                        ExceptionUtil.checkInput(context, "childId", connectionImplemented);
                        INavBusConnection connectionToReturn = null;
                        // Installation Creation if refType is set, it is Installation type and Feature
                        // DELWEB_MFN_INSERT_INSTALL_WITH_EDRLINK is on.
                        if (UIUtil.isNotNullAndNotEmpty(System.getenv("DELWEB_MFN_INSERT_INSTALL_WITH_EDRLINK"))
                                && null != refType && TypesUtil.isInstallationType(context, refType)
                                && null != explicitDRLinkPID) {
                            connectionToReturn = insertInstallNCreateExplicitDRLink(context, explicitDRLinkPID,
                                    NavBusUtil.getNavBusObjectFromPID(context, connectionImplemented));
                        } else {
                            // build map to call bulk creation
                            List<String> instancesIds = null;
                            // Groups reference PIDs by father, keeping their input order within
                            // each father, so that each father needs only one
                            // createInstBulkInternal call.
                            if (instancesContainerByFatherId.containsKey(connectionAggregator)) {
                                instancesIds = instancesContainerByFatherId.get(connectionAggregator);
                            } else {
                                instancesIds = new ArrayList<>();
                                instancesContainerByFatherId.put(connectionAggregator, instancesIds);
                            }
                            instancesIds.add(connectionImplemented);
                        }
                        if (connectionToReturn == null) {
                            ExceptionUtil.ThrowWebApplicationException(context, 500, "The instance cannot be created");
                        } else {
                            connectionsToReturn.add(connectionToReturn);
                        }
                    } catch (WebApplicationException e) {
                        // Per-entry failures are logged and kept as the pending response, and the
                        // loop moves on to the next entry. A later successful commit replaces that
                        // response.
                        oLogContext.println("insertExistingRefs WebApplicationException");
                        response = e.getResponse();
                    } catch (CommonWebException e) {
                        oLogContext.println("insertExistingRefs CommonWebException");
                        ExceptionUtil.ThrowExceptionWithRootCause(context, e);
                    } catch (Exception e) {
                        oLogContext.println("insertExistingRefs Exception");
                        response = ExceptionUtil.printException(e, context.getLogContext());
                    }
                }
                //process map
                if (!instancesContainerByFatherId.isEmpty()) {
                    for (String fatherId : instancesContainerByFatherId.keySet()) {
                        INavBusObject navBusToExtendTree =
                                NavBusUtil.getNavBusObjectFromPID(context, fatherId);
                        List<INavBusObject> listNavBusObjectsToInsert =
                                NavBusUtil.getListOfNavBusObjectsFromPIDs(context, instancesContainerByFatherId.get(fatherId));
                        List<Hashtable<IPLMDictionaryPublicAttributeItf, Object>> attributesToUpdate = null;

                        boolean bSkipScopeCheck = false;
                        // The "SkipScopeCheck" custom data must be a Boolean when present. The
                        // context propagation flag is false here, so the bulk path never
                        // propagates configuration context.
                        Object skipScopeCheckObject = context.getCustomData("SkipScopeCheck");
                        if (skipScopeCheckObject != null) {
                            bSkipScopeCheck = (Boolean) skipScopeCheckObject;
                        }
                        boolean oneDelmiaAggregationModeForcedForROQ = false;
                        boolean[] optionsForCreateInst = {oneDelmiaAggregationMode, oneDelmiaAggregationModeForcedForROQ, bSkipScopeCheck};
                        List<INavBusConnection> linstancesCreated = createInstBulkInternal(context, navBusToExtendTree,
                                listNavBusObjectsToInsert, attributesToUpdate, optionsForCreateInst);

                        if (linstancesCreated != null && !linstancesCreated.isEmpty()) {
                            connectionsToReturn.addAll(linstancesCreated);
                        }
                    }
                }
                // Example: three input entries and two created connections log "partially
                // successfully", but the two created instances are still committed and returned.
                if(connectionsToReturn.size()>0){
                    if(connectionsToReturn.size() == childInfos.size()) {
                        oLogContext.println("insertExistingRefs successfully");
                    }
                    else {
                        oLogContext.println("insertExistingRefs partially successfully");
                    }
                    AuthenticateUtilLWC.commitContext(context);
                    List<Object> linstancesAndRefs = AttributesUtilLWC.getAttributesByINavBus_bulk(context, connectionsToReturn, null);
                    Map<String, List<Object>> mResultPerType = new HashMap<>();
                    List<Object> lConnectionValue = new ArrayList<>();
                    mResultPerType.put("instancesAndReferences", lConnectionValue);
                    lConnectionValue.addAll(linstancesAndRefs);
                    response = Response.ok(JsonUtil.convertToJsonString(mResultPerType)).build();
                }
                else
                {
                    // Nothing created at all is reported as an "InsertExistingRefsFailed" web
                    // exception, which the outer catch turns into the returned error response.
                    oLogContext.println("insertExistingRefs failed");
                    ExceptionUtil.ThrowWebApplicationException(context, "InsertExistingRefsFailed");
                }
            } catch (Exception e) {
                oLogContext.println("insertExistingRefs Exception");
                return ExceptionUtil.printException(e, context.getLogContext());
            } finally {
                AuthenticateUtilLWC.closeSession(context);
            }
        } else {
            // A null childInfos never enters the try block, so the exception raised here is not
            // converted into a response inside this method.
            oLogContext.println("insertExistingRefs Failed as childInfos is not available");
            ExceptionUtil.ThrowWebApplicationException(context, "InsertExistingRefsFailed");
        }
        return response;
    }

    /**
     * Instantiates oChildId under oParentId without committing. The parent is rebuilt as a shell
     * object that carries its current level-one children, so createInstInternal can sort those
     * children and place the new instance among them.
     */
    public static INavBusConnection insertExistingRefInternal(WebServiceContext oEnoviaContext, String oParentId,
            String oChildId, Hashtable<IPLMDictionaryPublicAttributeItf, Object> oInstAttribute,
            boolean oneDelmiaAggregationMode) throws Exception {

        LogContext oLogContext = oEnoviaContext.getLogContext();
        oLogContext.println("Entering InstanceAuthUtilLWC.insertExistingRefInternal (LWC) ...");

        INavBusConnection oNavBusConnection = null;
        INavBusObject parentNavBus = NavBusUtil.getNavBusObjectFromPID(oEnoviaContext, oParentId);
        INavBusObject oFutureChild = NavBusUtil.getNavBusObjectFromPID(oEnoviaContext, oChildId);

        boolean oneDelmiaAggregationModeForcedForROQ = false;
        boolean bSkipScopeCheck = false;
        // The "SkipScopeCheck" custom data must be a Boolean when present. Context propagation is
        // off for this path.
        Object skipScopeCheckObject = oEnoviaContext.getCustomData("SkipScopeCheck");
        if (skipScopeCheckObject != null) {
            bSkipScopeCheck = (Boolean) skipScopeCheckObject;
        }
        
        boolean[] optionsForCreateInst = {oneDelmiaAggregationMode, oneDelmiaAggregationModeForcedForROQ, bSkipScopeCheck};

        Set<INavBusConnection> currentInstanceSet = InstanceNavUtilLWC.getLevelOneChildrenFromINavBus(oEnoviaContext, parentNavBus);
        
        // The shell is built from the parent's identifier plus the fetched children. Its
        // listChildren() then returns those children, which createInstInternal reorders against.
        INavBusObject shellParentNavBus = NavBusUtil.getNavBusObjectFromOxIDAndChildren(oEnoviaContext, NavBusUtil.getOxid(parentNavBus),currentInstanceSet);
        oNavBusConnection = createInstInternal(oEnoviaContext, shellParentNavBus, oFutureChild, oInstAttribute,
                optionsForCreateInst);
        return oNavBusConnection;
    }
    
    /**
     * Creates one instance of referenceToAddNavBus under newFatherNavBus and returns that
     * connection. The steps run in this order: add default attributes and derive extensions, sort
     * the father's existing children, insert in resource or general mode, persist the new
     * instance's position among its siblings, optionally propagate the configuration context, set
     * the by-product use case, and add the service-process role extension. options must hold at
     * least three booleans.
     */
    public static INavBusConnection createInstInternal(WebServiceContext oEnoviaContext, INavBusObject newFatherNavBus,
            INavBusObject referenceToAddNavBus, Hashtable<IPLMDictionaryPublicAttributeItf, Object> oInstAttribute,
            boolean[] options) throws Exception, CommonWebException {
        LogContext oLogContext = oEnoviaContext.getLogContext();
        oLogContext.println("Entering InstanceAuthUtilLWC.createInstInternal...");
        INavBusConnection oConnection = null;

        boolean oneDelmiaAggregationMode = options[0];
        boolean oneDelmiaAggregationModeForcedForROQ = options[1];
        boolean bSkipScopeCheck = options[2];
        
        String referenceType = NavBusUtil.getTypeFromNavBus(referenceToAddNavBus);  

        // The instance type list is read only for the debug log, and that log requires at least
        // one entry.
        List<IPLMDictionaryPublicRelationClassItf> typeList =
                DicoUtil.getInstanceTypesFromRefType(oEnoviaContext, referenceType);

        if (oLogContext.isDebug()) {
            String fatherType = NavBusUtil.getTypeFromNavBus(newFatherNavBus);
            String instanceType = typeList.get(0).getName();
            oLogContext.println("Father type:   " + fatherType, XLogger.Level.DEBUG);
            oLogContext.println("Instance type: " + instanceType, XLogger.Level.DEBUG);
        }
        // A null attribute table is replaced by an empty one, because the default-value step adds
        // entries to it in place.
        if (oInstAttribute == null) {
            oInstAttribute = new Hashtable<>(0);
        }
        
        initializedDefaultAttributeValue(oEnoviaContext, newFatherNavBus, referenceToAddNavBus, oInstAttribute);

        Set<String> iExtensions = new HashSet<>();
        // Retrieve name of interface by lookup in InterfaceMap
        Map<?, ?> mInfoInterfaces = AttributesUtilLWC.extractInterfacesFromAttributeMap(oEnoviaContext, oInstAttribute);
        if (mInfoInterfaces != null) {
            oLogContext.printlnDebug("infoInterfaces: " + mInfoInterfaces);

            if (mInfoInterfaces.containsKey("name")) {
                List<String> interfaceNames = (List<String>) mInfoInterfaces.get("name");
                if (interfaceNames.size() > 0) {
                    iExtensions.addAll(interfaceNames);
                    oLogContext.printlnDebug("iExtensions from extractInterfacesFromAttributeMap: " + iExtensions);
                }
            }

        }

        oLogContext.printlnDebug("navBusFather number of children: " + newFatherNavBus.listChildren().size());
        IReorderServices oOrderedMgtItf = AuthoringServicesProvider.getReorderServices();
        List linstancesShells = new ArrayList<>(newFatherNavBus.listChildren().size());
        Set<String> existingCart = null;
        // Sorting the father's children before listing them makes linstancesShells follow the
        // stored order. The new connection is appended to that list later for persistentReorder. A
        // father without children skips sorting.
        if (!newFatherNavBus.listChildren().isEmpty()) {
            // Sort the navbus objects.
            ArrayList<INavBusObject> lToReorder = new ArrayList<>(1);
            lToReorder.add(newFatherNavBus);
            oOrderedMgtItf.sortChildren(oEnoviaContext.getContext(), lToReorder, existingCart);
            linstancesShells.addAll(newFatherNavBus.listChildren());
            oLogContext.printlnDebug("===> navBusFather children reordered <===");

            // Sorting checking - use getAttributesByINavBus_bulk
            if (oLogContext.isDebug()) {
                List<Object> attributeList = AttributesUtilLWC.getAttributesByINavBus_bulk(oEnoviaContext, linstancesShells, null);
                oLogContext.printlnDebug("===> navBusFather children attributes retrieval DONE <===");

                for (Object linstanceObject : attributeList) {
                    Map<String, Object> instanceMAP = (Map<String, Object>)linstanceObject;
                    Map<String, Object> attributeMAP= (Map<String, Object>) instanceMAP.get("attributesValue");
                    oLogContext.printMapOnDebugLevelWithValue("Instance Attributes for "+ attributeMAP.get("PLMInstance.PLM_ExternalID"), attributeMAP);
                }
            }            
        }
        // The business-logic parameters are initialised for a "New"/"Create" operation. The scope
        // options follow the same rules as reparent, plus "PARAM_NO_CHECK_INSERT_RULES" when the
        // scope check is skipped.
        IBLParameters blpara = new BLParameters(oEnoviaContext.getContext());
        blpara.setOperationIdAndDetailForInit("New", "Create");
        Hashtable scopeOptionsHabitant = new Hashtable<String, Boolean>(2);
        if (!oneDelmiaAggregationMode) {
            scopeOptionsHabitant.put("ExecutionMode", Boolean.FALSE);
        }
        if (bSkipScopeCheck) {
            scopeOptionsHabitant.put("PARAM_NO_CHECK_INSERT_RULES", Boolean.TRUE);
        }
        if (System.getenv("AUTHORIZE_ALL_MBOM_WITH_SCOPE_EXPERIMENTAL") != null) {
            scopeOptionsHabitant.put("PARAM_AUTHORIZE_ALL_MBOM_WITH_SCOPE",Boolean.TRUE);
            oLogContext.printlnDebug("createInstInternal - ENV VARIABLE ALL_MBOM_WITH_SCOPE set to True");
        }                
        // Call insert ACo BL to create the instance
        if (referenceType.equals("VPMReference") &&
                !((String) VPLMResourceAttributesAccess.typesOfResource(oEnoviaContext.getContext(), referenceToAddNavBus).getValue()).isEmpty()) {
            // Resource mode applies only to a VPMReference whose resource type list is non-empty.
            // It goes through the resource factory and receives the extension set even when that
            // set is empty.
            oLogContext.println("Ressource mode");
            oConnection = VPLMGenericAndAssetResourceServicesProvider.getGenericAndAssetResourceAuthoringFactory()
                    .insertResource(oEnoviaContext.getContext(), newFatherNavBus, referenceToAddNavBus, null, iExtensions, oInstAttribute, blpara, scopeOptionsHabitant);
            
        } else {
            oLogContext.println("General mode");
            HashSet<String> iExtensionsCleaned = null;
            // The general insert receives null instead of an empty extension set. The cast is
            // valid because iExtensions is the HashSet created above.
            if(iExtensions.isEmpty()) {
                iExtensionsCleaned = null;
            }
            else {
                iExtensionsCleaned = (HashSet<String>)iExtensions;
            }
            IConnectionAuthoringServices connectionAuthoringServices = AuthoringServicesProvider.getConnectionAuthoringServices();
            oConnection = connectionAuthoringServices.insert(oEnoviaContext.getContext(), newFatherNavBus, referenceToAddNavBus, null, iExtensionsCleaned, oInstAttribute, blpara, scopeOptionsHabitant);
        }
        //add first new shell to existing shells of parent and then it is passed to reorder BL
        //it will place the new shell in right position. 
        try{
            // The new connection is appended after the sorted siblings and named as the only
            // element to place, so persistentReorder decides its final position.
            linstancesShells.add(oConnection);
            if (oneDelmiaAggregationModeForcedForROQ) {
                checkForLeafTypeAddPropagateContext(oEnoviaContext, newFatherNavBus, referenceToAddNavBus, referenceType);
            }


            List<INavBusConnection> scopeAttachedToReorder = new ArrayList<>(1);
            scopeAttachedToReorder.add(oConnection);
            oLogContext.printlnDebug("calling persistentReorder");
            oOrderedMgtItf.persistentReorder(oEnoviaContext.getContext(),  linstancesShells, scopeAttachedToReorder, null);

            oLogContext.printlnDebug("after persistentReorder");

            oLogContext.println("Leaving InstanceAuthUtilLWC.createInstInternal (LWC) ...");
        }
        catch(Exception e){
            oLogContext.println("===> exceptionMessage   :" + e.getMessage());
            ExceptionUtil.printException(e, oLogContext, "===> Exception Stack Traces:");
        } 
        // if inserted element is 'Continuous By Product', then define 'Use Case' attribute as
        // 'Engineering Assembly'
        if (TypesUtil.isContinuousByProductType(oEnoviaContext, referenceType)) {
            Map<String, Object> mAttributes = new HashMap<>();
            mAttributes.put("V_UseCase", IMBOMExtensionMngt.UseCase.EngineeringAssembly);
            ProtectedAttrAuthUtilLWC.updateInstanceProtectedAttr(oEnoviaContext, NavBusUtil.getPIDFromNavBus(oConnection),mAttributes);
        }
        // Service process role extension for operations under a service work plan system
        INavBusConnection oReloadedConnection = NavBusUtil.getNavBusConnectionFromPID(oEnoviaContext,
                NavBusUtil.getPIDFromNavBus(oConnection));
        // The connection is reloaded by PID so that its type reflects the current stored state.
        // The father's type is found through the parent reference of the instance PID.
        String oTypeChild = NavBusUtil.getTypeFromNavBus(oReloadedConnection);
        String oTypeFather = NavBusUtil.getTypeFromNavBus(NavBusUtil.getNavBusFromPID(oEnoviaContext, NavBusUtil.getParentRefIDFromInstPID(oEnoviaContext, NavBusUtil.getPIDFromNavBus(oReloadedConnection))));
        IPLMDictionaryPublicItf dictionary = (new IPLMDictionaryPublicFactory()).getDictionary();
        boolean isOpAccessName = false;
        if(null !=dictionary ){
            IPLMDictionaryPublicRelationClassItf instanceRels = dictionary.getRelationClass(oEnoviaContext.getContext(), oTypeChild);
            if(instanceRels != null){
                // The instance counts as an operation-like child when its relation class is a kind
                // of any of the six listed instance classes.
                if(instanceRels.isKindOf(oEnoviaContext.getContext(), "DELLmiServiceWorkPlanSystemInstance") || instanceRels.isKindOf(oEnoviaContext.getContext(), "DELLmiOperationPPRInstance") 
                		|| instanceRels.isKindOf(oEnoviaContext.getContext(), "DELLmiHeaderOperationInstance") || instanceRels.isKindOf(oEnoviaContext.getContext(), "DELWkiAlertInstance")
                        || instanceRels.isKindOf(oEnoviaContext.getContext(), "DELWkiInstructionInstance") || instanceRels.isKindOf(oEnoviaContext.getContext(), "DELWkiSignOffInstance"))
                    isOpAccessName = true;
            }
        }
        // Only under a DELLmiServiceWorkPlanSystemReference father does such a child get the
        // service-process role extension, with both role attributes set to Procedure. The method
        // returns the connection from the insert, not the reloaded one.
        if(oTypeFather.equals("DELLmiServiceWorkPlanSystemReference") && true == isOpAccessName){
            IVPLMProcessExtensionProvider.getProcessExtensionItf().addServiceProcessRoleExtn(oEnoviaContext.getContext(), oReloadedConnection);
            VPLMProcessAttributesAccess.setServiceProcessCustoRoleExtnAttribute(oEnoviaContext.getContext(), oReloadedConnection, "Procedure");
            VPLMProcessAttributesAccess.setServiceProcessOOTBRoleExtnAttribute(oEnoviaContext.getContext(), oReloadedConnection, VPLMProcessAttributesAccess.OOTBRoleEnums.Procedure);
        }
        return oConnection;
    }

    
    /**
     * Bulk version of createInstInternal for several references under one parent. It works in
     * phases over index-aligned lists: defaults and extensions for each reference, one sort of the
     * parent's children, an insert for each reference, a single persistentReorder for all the new
     * connections, then the post-steps for each instance. It returns null when
     * lReferenceToAddNavBus is null; the log messages reuse createInstInternal's text.
     */
    public static List<INavBusConnection> createInstBulkInternal(WebServiceContext oEnoviaContext, INavBusObject parentNavBusToExtend,
            List<INavBusObject> lReferenceToAddNavBus, List<Hashtable<IPLMDictionaryPublicAttributeItf, Object>> lInstAttribute,boolean[] options) throws Exception, CommonWebException {
        LogContext oLogContext = oEnoviaContext.getLogContext();
        oLogContext.println("Entering InstanceAuthUtilLWC.createInstInternal...");
        List<INavBusConnection> oConnections = null;

        boolean oneDelmiaAggregationMode = options[0];
        boolean oneDelmiaAggregationModeForcedForROQ = options[1];
        boolean bSkipScopeCheck = options[2];
        
        String currentReferenceType = null;
        List<String> lRefrenceTypes = new ArrayList<String>();
        
        List<Set<String>> lReferences_iExtensions = new ArrayList<Set<String>>();

        if(lReferenceToAddNavBus != null) 
        {
            // With no attribute list given, a new list grows by one empty table per reference.
            // When a list of matching size is given, its entries are used by index, so later
            // phases can read the table at the same index.
            if(lInstAttribute == null)
            {
                lInstAttribute = new ArrayList<Hashtable<IPLMDictionaryPublicAttributeItf, Object>>(lReferenceToAddNavBus.size());
            }
            for(int instanceIndex=0;instanceIndex<lReferenceToAddNavBus.size(); instanceIndex++)
            {
                INavBusObject referenceToAddNavBus = lReferenceToAddNavBus.get(instanceIndex);
                Hashtable<IPLMDictionaryPublicAttributeItf, Object> oInstAttribute = null;
                if(lInstAttribute != null && lInstAttribute.size() == lReferenceToAddNavBus.size()) {
                    oInstAttribute = lInstAttribute.get(instanceIndex);
                }
                else {
                    oInstAttribute = new Hashtable<IPLMDictionaryPublicAttributeItf, Object>(0);
                    lInstAttribute.add(instanceIndex, oInstAttribute);
                }
                
                // Default values go into the same table object that the insert phase later reads
                // by index.
                initializedDefaultAttributeValue(oEnoviaContext, parentNavBusToExtend, referenceToAddNavBus, oInstAttribute);
                currentReferenceType = NavBusUtil.getTypeFromNavBus(referenceToAddNavBus);
                lRefrenceTypes.add(currentReferenceType);

                List<IPLMDictionaryPublicRelationClassItf> typeList =
                        DicoUtil.getInstanceTypesFromRefType(oEnoviaContext, currentReferenceType);

                if (oLogContext.isDebug()) {
                    String fatherType = NavBusUtil.getTypeFromNavBus(parentNavBusToExtend);
                    String instanceType = typeList.get(0).getName();
                    oLogContext.println("Father type:   " + fatherType, XLogger.Level.DEBUG);
                    oLogContext.println("Instance type: " + instanceType, XLogger.Level.DEBUG);
                }

                
                // The extension set is stored in the list before it is filled; the same object is
                // later read by index in the insert phase.
                Set<String> lIExtensions= new HashSet<>();

                lReferences_iExtensions.add(lIExtensions);

                // Retrieve name of interface by lookup in InterfaceMap
                Map<?, ?> mInfoInterfaces = AttributesUtilLWC.extractInterfacesFromAttributeMap(oEnoviaContext, oInstAttribute);
                if (mInfoInterfaces != null) {
                    oLogContext.printlnDebug("infoInterfaces: " + mInfoInterfaces);

                    if (mInfoInterfaces.containsKey("name")) {
                        List<String> interfaceNames = (List<String>) mInfoInterfaces.get("name");
                        if (interfaceNames.size() > 0) {
                            lIExtensions.addAll(interfaceNames);
                            oLogContext.printlnDebug("iExtensions from extractInterfacesFromAttributeMap: " + lIExtensions);
                        }
                    }
                }
            }

            oLogContext.printlnDebug("navBusFather number of children: " + parentNavBusToExtend.listChildren().size());
            IReorderServices oOrderedMgtItf = AuthoringServicesProvider.getReorderServices();
            List linstancesShells = new ArrayList<>(parentNavBusToExtend.listChildren().size());
            Set<String> existingCart = null;
            // The parent's children are sorted once for the whole batch. Every new connection is
            // then appended behind them before the single reorder call.
            if (!parentNavBusToExtend.listChildren().isEmpty()) {
                // Sort the navbus objects.
                ArrayList<INavBusObject> lToReorder = new ArrayList<>(1);
                lToReorder.add(parentNavBusToExtend);
                oOrderedMgtItf.sortChildren(oEnoviaContext.getContext(), lToReorder, existingCart);
                linstancesShells.addAll(parentNavBusToExtend.listChildren());
                oLogContext.printlnDebug("===> navBusFather children reordered <===");

                // Sorting checking - use getAttributesByINavBus_bulk
                if (oLogContext.isDebug()) {
                    List<Object> attributeList = AttributesUtilLWC.getAttributesByINavBus_bulk(oEnoviaContext, linstancesShells, null);
                    oLogContext.printlnDebug("===> navBusFather children attributes retrieval DONE <===");

                    for (Object linstanceObject : attributeList) {
                        Map<String, Object> instanceMAP = (Map<String, Object>)linstanceObject;
                        Map<String, Object> attributeMAP= (Map<String, Object>) instanceMAP.get("attributesValue");
                        oLogContext.printMapOnDebugLevelWithValue("Instance Attributes for "+ attributeMAP.get("PLMInstance.PLM_ExternalID"), attributeMAP);
                    }
                }            
            }
            IBLParameters blpara = new BLParameters(oEnoviaContext.getContext());
            blpara.setOperationIdAndDetailForInit("New", "Create");
            Hashtable scopeOptionsHabitant = new Hashtable<String, Boolean>(2);
            if (!oneDelmiaAggregationMode) {
                scopeOptionsHabitant.put("ExecutionMode", Boolean.FALSE);
            }
            if (bSkipScopeCheck) {
                scopeOptionsHabitant.put("PARAM_NO_CHECK_INSERT_RULES", Boolean.TRUE);
            }
            if (System.getenv("AUTHORIZE_ALL_MBOM_WITH_SCOPE_EXPERIMENTAL") != null) {
                scopeOptionsHabitant.put("PARAM_AUTHORIZE_ALL_MBOM_WITH_SCOPE",Boolean.TRUE);
                oLogContext.printlnDebug("createInstInternal - ENV VARIABLE ALL_MBOM_WITH_SCOPE set to True");
            }                
            // Call insert ACo BL to create the instance
            oConnections = new ArrayList<>();

            // Each reference uses its own type, attributes and extensions at the same index.
            // Resource or general mode is chosen for each reference with the same test as in
            // createInstInternal.
            for(int instanceIndex=0;instanceIndex<lReferenceToAddNavBus.size(); instanceIndex++)
            {
                currentReferenceType = lRefrenceTypes.get(instanceIndex);
                INavBusObject referenceToAddNavBus = lReferenceToAddNavBus.get(instanceIndex);
                Hashtable<IPLMDictionaryPublicAttributeItf, Object> oInstAttribute = lInstAttribute.get(instanceIndex);
                Set<String> lIExtensions = lReferences_iExtensions.get(instanceIndex);
                
                INavBusConnection oConnection = null;
                if (currentReferenceType.equals("VPMReference") &&
                        !((String) VPLMResourceAttributesAccess.typesOfResource(oEnoviaContext.getContext(), referenceToAddNavBus).getValue()).isEmpty()) {
                    oLogContext.println("Ressource mode");
                    oConnection = VPLMGenericAndAssetResourceServicesProvider.getGenericAndAssetResourceAuthoringFactory()
                            .insertResource(oEnoviaContext.getContext(), parentNavBusToExtend, referenceToAddNavBus, null, lIExtensions, oInstAttribute, blpara, scopeOptionsHabitant);
                    
                } else {
                    oLogContext.println("General mode");
                    HashSet<String> iExtensionsCleaned = null;
                    if(lIExtensions.isEmpty()) {
                        iExtensionsCleaned = null;
                    }
                    else {
                        iExtensionsCleaned = (HashSet<String>)lIExtensions;
                    }
                    IConnectionAuthoringServices connectionAuthoringServices = AuthoringServicesProvider.getConnectionAuthoringServices();
                    oConnection = connectionAuthoringServices.insert(oEnoviaContext.getContext(), parentNavBusToExtend, referenceToAddNavBus, null, iExtensionsCleaned, oInstAttribute, blpara, scopeOptionsHabitant);
                }
                oConnections.add(oConnection);
            }
            //add first new shells to existing shells of parent and then they are passed to reorder BL
            //it will place the new shells in right position. 
            try{
                // All the new connections are appended to the sibling list and named together as
                // the elements to place, so one reorder call positions the whole batch.
                List<INavBusConnection> scopeAttachedToReorder = new ArrayList<>();
                for(int instanceIndex=0;instanceIndex<lReferenceToAddNavBus.size(); instanceIndex++)
                {
                    INavBusObject referenceToAddNavBus = lReferenceToAddNavBus.get(instanceIndex);
                    INavBusConnection oConnection = oConnections.get(instanceIndex);
                    String oType = lRefrenceTypes.get(instanceIndex);
                    linstancesShells.add(oConnection);
                    if (oneDelmiaAggregationModeForcedForROQ) {
                        checkForLeafTypeAddPropagateContext(oEnoviaContext, parentNavBusToExtend, referenceToAddNavBus, oType);
                    }
                    scopeAttachedToReorder.add(oConnection);
                }

                oLogContext.printlnDebug("calling persistentReorder");
                oOrderedMgtItf.persistentReorder(oEnoviaContext.getContext(),  linstancesShells, scopeAttachedToReorder, null);

                oLogContext.printlnDebug("after persistentReorder");

                oLogContext.println("Leaving InstanceAuthUtilLWC.createInstInternal (LWC) ...");
            }
             catch(Exception e){
            oLogContext.println("===> exceptionMessage   :" + e.getMessage());
            ExceptionUtil.printException(e, oLogContext, "===> Exception Stack Traces:");
            } 
            
            //post operation
            for(int instanceIndex=0;instanceIndex<lReferenceToAddNavBus.size(); instanceIndex++)
            {
                INavBusObject referenceToAddNavBus = lReferenceToAddNavBus.get(instanceIndex);
                INavBusConnection oConnection = oConnections.get(instanceIndex);
                // if inserted element is 'Continuous By Product', then define 'Use Case' attribute as
                // 'Engineering Assembly'
                if (TypesUtil.isContinuousByProductType(oEnoviaContext, lRefrenceTypes.get(instanceIndex))) {
                    Map<String, Object> mAttributes = new HashMap<>();
                    mAttributes.put("V_UseCase", IMBOMExtensionMngt.UseCase.EngineeringAssembly);
                    ProtectedAttrAuthUtilLWC.updateInstanceProtectedAttr(oEnoviaContext, NavBusUtil.getPIDFromNavBus(oConnection),mAttributes);
                }
                // Service process role extension for operations under a service work plan system
                oConnection = NavBusUtil.getNavBusConnectionFromPID(oEnoviaContext,
                        NavBusUtil.getPIDFromNavBus(oConnection));
                String oTypeChild = NavBusUtil.getTypeFromNavBus(oConnection);
                String oTypeFather = NavBusUtil.getTypeFromNavBus(NavBusUtil.getNavBusFromPID(oEnoviaContext, NavBusUtil.getParentRefIDFromInstPID(oEnoviaContext, NavBusUtil.getPIDFromNavBus(oConnection))));
                IPLMDictionaryPublicItf dictionary = (new IPLMDictionaryPublicFactory()).getDictionary();
                boolean isOpAccessName = false;
                if(null !=dictionary ){
                    IPLMDictionaryPublicRelationClassItf instanceRels = dictionary.getRelationClass(oEnoviaContext.getContext(), oTypeChild);
                    if(instanceRels != null){
                        if(instanceRels.isKindOf(oEnoviaContext.getContext(), "DELLmiServiceWorkPlanSystemInstance") || instanceRels.isKindOf(oEnoviaContext.getContext(), "DELLmiOperationPPRInstance")
                                || instanceRels.isKindOf(oEnoviaContext.getContext(), "DELLmiHeaderOperationInstance") || instanceRels.isKindOf(oEnoviaContext.getContext(), "DELWkiAlertInstance")
                                || instanceRels.isKindOf(oEnoviaContext.getContext(), "DELWkiInstructionInstance") || instanceRels.isKindOf(oEnoviaContext.getContext(), "DELWkiSignOffInstance"))
                            isOpAccessName = true;
                    }
                }
                if(oTypeFather.equals("DELLmiServiceWorkPlanSystemReference") && true == isOpAccessName){
                    IVPLMProcessExtensionProvider.getProcessExtensionItf().addServiceProcessRoleExtn(oEnoviaContext.getContext(), oConnection);
                    VPLMProcessAttributesAccess.setServiceProcessCustoRoleExtnAttribute(oEnoviaContext.getContext(), oConnection, "Procedure");
                    VPLMProcessAttributesAccess.setServiceProcessOOTBRoleExtnAttribute(oEnoviaContext.getContext(), oConnection, VPLMProcessAttributesAccess.OOTBRoleEnums.Procedure);
                }

            }

        }   
        return oConnections;
    }
    
    /**
     * Instantiates iChildID under the resource area only when the child is not among the IDs
     * extracted from a one-level expand. In that case the new instance's attributes are appended
     * to mResult's "instancesAndReferences" list; otherwise nothing changes. The OneDelmia
     * aggregation mode is used, and nothing is committed.
     */
    public static void createInstanceUnderResourceArea(WebServiceContext context, String iResourceAreaID,
            String iChildID, Map<String, Object> mResult) throws Exception {

        ExceptionUtil.checkInputPID(context, "iResourceAreaID", iResourceAreaID);
        INavBusTree treeNavBus = InstanceNavUtilLWC.getExpandResults(context, iResourceAreaID, 1, null);

        List<String> allChildIds = new ArrayList<>();
        InstanceNavUtilLWC.extractInfoFromExpandResult(treeNavBus, allChildIds, null, null, null);

        if (!allChildIds.contains(iChildID)) {

            INavBusConnection connectionToReturn = insertExistingRefInternal(context, iResourceAreaID, iChildID, null, true);

            List<Object> linstancesAndRefs = (List<Object>) mResult.get("instancesAndReferences");
            Map<String, Object> mAttribute = AttributesUtilLWC.getAttributesByINavBus(context, connectionToReturn, null);
            linstancesAndRefs.add(mAttribute);
        }
    }
    
    /**
     * lOldPositionPIDs are the siblings before the change and lNewPositionPIDs the ones to
     * reposition. After the commit, the response lists, for each reordered instance, its
     * PLMInstance.V_TreeOrder value together with its "PID".
     */
    public static Response persistChildrenOrder(WebServiceContext context, List<String> lOldPositionPIDs,
            List<String> lNewPositionPIDs) {
        Response response = null;
        try {
            IReorderServices oOrderedMgtItf = AuthoringServicesProvider.getReorderServices();
            List<INavBusConnection> listToReorder =
                    NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, lOldPositionPIDs);
            List<INavBusConnection> listReordered =
                    NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, lNewPositionPIDs);
            List<INavBusConnection> listNewReordered = oOrderedMgtItf.persistentReorder(context.getContext(),
                    listToReorder, listReordered, null);
            AuthenticateUtilLWC.commitContext(context);
            List<String> linstancesPIDsList = NavBusUtil.getPIDsFromListOfNavBus(listNewReordered);
            List<String> lAttributesForSearch = new ArrayList<>(1);
            lAttributesForSearch.add("attribute[PLMInstance.V_TreeOrder]");
            Map<String, Map<String, String>> mTreeOrdersPerInstancePID =
                    AttributesUtilLWC.getInstAttributeValues_ByADK(context, linstancesPIDsList, lAttributesForSearch);
            List<Object> linstancesAndRefs = new ArrayList<>();
            for (String oInstancePID : linstancesPIDsList) {
                // The attribute lookup must return an entry for every reordered PID, because the
                // PID is added into that returned map.
                Map<String, String> oTreeOrderValue = mTreeOrdersPerInstancePID.get(oInstancePID);
                oTreeOrderValue.put("PID", oInstancePID);
                linstancesAndRefs.add(oTreeOrderValue);
            }
            response = Response.ok(JsonUtil.convertToJsonString(linstancesAndRefs)).build();

        } catch (WebApplicationException e) {
            ExceptionUtil.printException(e, context.getLogContext());
            return e.getResponse();
        } catch (Exception e) {
            return ExceptionUtil.printException(e, context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }

        return response;

    }
    
    /**
     * Resolves the instance PID to its connection and delegates to the connection overload.
     * Nothing is committed.
     */
    public static boolean deleteInternal(WebServiceContext oEnoviaContext, String instancePID) throws Exception {

        INavBusConnection oNavBusConnectionToDelete = NavBusUtil.getNavBusConnectionFromPID(oEnoviaContext, instancePID);
        return deleteInternal(oEnoviaContext, oNavBusConnectionToDelete);

    }

    public static boolean deleteInternal(WebServiceContext oEnoviaContext, INavBusConnection oNavBusConnectionToDelete)
            throws CommonWebException {

        IConnectionAuthoringServices connectionAuthoringServices = AuthoringServicesProvider.getConnectionAuthoringServices();
        // The delete service returns an error code, and only 0 counts as success.
        int errorCode = connectionAuthoringServices.delete(oEnoviaContext.getContext(), oNavBusConnectionToDelete, null);

        return (errorCode == 0);
    }
    
    public static boolean deleteBulkInternal(WebServiceContext context, List<INavBusConnection> lIstanceToDelete)
            throws CommonWebException {

        LogContext oLogContext = context.getLogContext();
        oLogContext.println("Entering InstanceAuthUtilLWC.deleteBulkInternal...");
        oLogContext.println("Deleting " + lIstanceToDelete.size() + " instance(s)");

        IConnectionAuthoringServices connectionAuthoringServices = AuthoringServicesProvider.getConnectionAuthoringServices();
        // All the connections are removed in one delete call, and only an error code of 0 counts
        // as success.
        int errorCode = connectionAuthoringServices.delete(context.getContext(), lIstanceToDelete, null);

        return (errorCode == 0);
    }
    
    /**
     * Replaces the reference behind an existing instance and returns the resulting connection. A
     * caller's options table is used and may be modified: the environment variable adds the
     * authorize-all parameter to it. When no table is given, an empty one is created.
     */
    private static INavBusConnection replaceReferenceForInstanceInternal(WebServiceContext context,
            INavBusConnection connectionToInstanceNavBus, INavBusObject newReferenceNavBus,
            Hashtable<String, Object> contextOptions) throws CommonWebException {

        LogContext oLogContext = context.getLogContext();
        oLogContext.println("Entering InstanceAuthUtilLWC.replaceReferenceForInstanceInternal (LWC) ...");

        IConnectionAuthoringServices connectionAuthoringServices = AuthoringServicesProvider.getConnectionAuthoringServices();
        Hashtable<String, Object> rules = contextOptions;
        if(rules == null)
            rules = new Hashtable<>(1);
        if (System.getenv("AUTHORIZE_ALL_MBOM_WITH_SCOPE_EXPERIMENTAL") != null) {
            rules.put("PARAM_AUTHORIZE_ALL_MBOM_WITH_SCOPE", Boolean.TRUE);
            oLogContext.printlnDebug("replaceReferenceForInstanceInternal - ENV VARIABLE ALL_MBOM_WITH_SCOPE set to True");
        }
        INavBusConnection newConnection = connectionAuthoringServices.replace(context.getContext(), newReferenceNavBus, null,
                connectionToInstanceNavBus, null, null, rules);
        oLogContext.println("Leaving InstanceAuthUtilLWC.replaceReferenceForInstanceInternal (LWC) ...");
        return newConnection;

    }
    
    public static INavBusConnection replaceReferenceForInstanceInternal(WebServiceContext context,
            INavBusConnection connectionToInstanceNavBus, INavBusObject newReferenceNavBus)
            throws CommonWebException {
        // Passes no options, so only the environment variable can add the authorize-all parameter.
        return replaceReferenceForInstanceInternal(context, connectionToInstanceNavBus, newReferenceNavBus, null);
    }
	
	public static INavBusConnection replaceReferenceForInstanceWithoutScopeChecks(WebServiceContext context,
            INavBusConnection connectionToInstanceNavBus, INavBusObject newReferenceNavBus)
            throws CommonWebException {

	    // Sets the authorize-all parameter to TRUE whether or not the environment variable is set.
	    Hashtable<String, Object> contextOptions = new Hashtable<>();
	    contextOptions.put("PARAM_AUTHORIZE_ALL_MBOM_WITH_SCOPE", Boolean.TRUE);
	    return replaceReferenceForInstanceInternal(context, connectionToInstanceNavBus, newReferenceNavBus, contextOptions);
	}

    /**
     * The three lists are read by the same index: instance connection, new reference, and an
     * optional attribute map for the new instance, converted into a dictionary table. One rules
     * table, built once from the environment variable, is shared by every replace call.
     */
    public static List<INavBusConnection> replaceReferenceForInstanceInternalBulk(WebServiceContext oEnoviaContext,
            List<INavBusConnection> lconnectionToInstanceNavBus, List<INavBusObject> lnewReferenceNavBus,
            List<Map<String, Object>> lcontextOptions) throws Exception {

        LogContext oLogContext = oEnoviaContext.getLogContext();
        oLogContext.println("Entering InstanceAuthUtilLWC.replaceReferenceForInstanceInternalBulk...");
        IConnectionAuthoringServices connectionAuthoringServices = AuthoringServicesProvider.getConnectionAuthoringServices();

        Hashtable<IPLMDictionaryPublicAttributeItf, Object> contextOptions = null;
        List<INavBusConnection> lresults = new ArrayList<INavBusConnection>();
        Hashtable<String, Object> rules = new Hashtable<>(1);
        if (System.getenv("AUTHORIZE_ALL_MBOM_WITH_SCOPE_EXPERIMENTAL") != null) {
            rules.put("PARAM_AUTHORIZE_ALL_MBOM_WITH_SCOPE", Boolean.TRUE);
            oLogContext.printlnDebug("replaceReferenceForInstanceInternalBulk - ENV VARIABLE ALL_MBOM_WITH_SCOPE set to True");
        }    
        for (int instanceIndex = 0; instanceIndex < lconnectionToInstanceNavBus.size(); instanceIndex++) {
            Map<String, Object> mContextOptions = lcontextOptions.get(instanceIndex);
            if(mContextOptions != null) {
                contextOptions = EntityAuthUtilLWC.getHashtableFromMap(oEnoviaContext, mContextOptions);
            }
            INavBusConnection res = connectionAuthoringServices.replace(oEnoviaContext.getContext(),
                    lnewReferenceNavBus.get(instanceIndex), null, lconnectionToInstanceNavBus.get(instanceIndex),
                    contextOptions, null, rules);
            lresults.add(res);
        }
        oLogContext.println("Leaving InstanceAuthUtilLWC.replaceReferenceForInstanceInternalBulk...");

        return lresults;

    }
    
    /**
     * Creates one or more instances.
     * 
     * @param oEnoviaContext
     *            {@link WebServiceContext} of current application
     * @param oLogContext
     *            {@link LogContext} of the WS
     * @param lInstancesToCreate
     *            List of {@link Map} describing a new instance to create. 
     * @param bSkipInsertRulesCheck
     *            skip the insert rules check
     * @param bSkipPropagateConfigContext
     *            skip the configuration context propagation for resource instances
     * @return Map containing under "instances" the attributes of the created instances, in input order;
     *         empty if no instance was created.
     * @throws Exception 
     */
    public static Map createInstances(WebServiceContext oEnoviaContext,LogContext oLogContext,
            List<Object> lInstancesToCreate,
            boolean bSkipInsertRulesCheck, boolean bSkipPropagateConfigContext) throws Exception{
        oLogContext.println("Entering InstanceAuthUtilLWC.createInstances (LWC) ...");
        oLogContext.println("number of instances :" + lInstancesToCreate.size());    
        oLogContext.println("bSkipInsertRulesCheck :" + bSkipInsertRulesCheck);    
        oLogContext.println("bSkipPropagateConfigContext :" + bSkipPropagateConfigContext);                
        // This flag is fixed to false, so "ExecutionMode" FALSE is always added to the scope
        // options below.
        boolean bUseExecutionCntxt = false;
        IBLParameters blpara = new BLParameters(oEnoviaContext.getContext());
        blpara.setOperationIdAndDetailForInit("New", "Create");
        List<INavBusConnection> lLinkInstanceToReturn = new ArrayList<INavBusConnection>();
        
        // Inputs are grouped by their "isAggregatedBy" parent into parallel per-parent lists of
        // references, attribute tables, extension sets and original input positions. For inputs
        // [P:A, Q:B, P:C], the references are {P:[A,C], Q:[B]} and the positions {P:[0,2], Q:[1]}.
        List<String> lChildRefPIDList = new ArrayList<String>();
        Map<String, List<String>> mChildRefListMap = new HashMap<String, List<String>>();
        Map<String, List<Integer>> mChildOrderListMap = new HashMap<String, List<Integer>>();
        Map<String, List<Hashtable<IPLMDictionaryPublicAttributeItf, Object>>> mChildAttributeListMap = new HashMap<String, List<Hashtable<IPLMDictionaryPublicAttributeItf, Object>>>();
        Map<String, List<Set<String>>> mChildExtensionsListMap = new HashMap<String, List<Set<String>>>();
        for(int i=0;i<lInstancesToCreate.size(); i++) {
            Map<String, Object> mInfo = (Map<String, Object>) lInstancesToCreate.get(i);
            // A missing parent or child key is raised as a web exception with status 401 and the
            // name of the missing key.
            if(!mInfo.containsKey("isAggregatedBy")) {
                ExceptionUtil.ThrowWebApplicationException(oEnoviaContext, 401, "missing attribute:isAggregatedBy");
            }
            if(!mInfo.containsKey("isInstanceOf")) {
                ExceptionUtil.ThrowWebApplicationException(oEnoviaContext, 401, "missing attribute:isInstanceOf");      
            }
            lChildRefPIDList.add((String)mInfo.get("isInstanceOf"));
            if(mChildRefListMap.containsKey((String)mInfo.get("isAggregatedBy"))) {
                mChildRefListMap.get((String)mInfo.get("isAggregatedBy")).add((String)mInfo.get("isInstanceOf"));
            }
            else {
                List<String> lNewRefList= new ArrayList<String>();
                lNewRefList.add((String)mInfo.get("isInstanceOf"));
                mChildRefListMap.put((String)mInfo.get("isAggregatedBy"), lNewRefList);
            }
            
            Hashtable<IPLMDictionaryPublicAttributeItf, Object> oInstAttribute = null;
            Set<String> iExtensions = new HashSet<String>();
            
            // The "attributes" value must be a HashMap. Its BusinessType keys are removed before
            // conversion. Without "attributes", the table stays null and the extension set stays
            // empty.
            if(mInfo.containsKey("attributes")) {
                HashMap<String, Object> mAttributes = (HashMap<String, Object>) mInfo.get("attributes");
                //remove BusinessType from attributes
                if(mAttributes.containsKey("BusinessType.current")) {
                    mAttributes.remove("BusinessType.current");
                }
                if(mAttributes.containsKey("BusinessType.project")) {
                    mAttributes.remove("BusinessType.project");
                }
                if(mAttributes.containsKey("BusinessType.organization")) {
                    mAttributes.remove("BusinessType.organization");
                }
                oInstAttribute = EntityAuthUtilLWC.getHashtableFromMap(oEnoviaContext, mAttributes);
                Map<?, ?> mInfoInterfaces = AttributesUtilLWC.extractInterfacesFromAttributeMap(oEnoviaContext, oInstAttribute);
                if (mInfoInterfaces != null) {
                    oLogContext.printlnDebug("infoInterfaces: " + mInfoInterfaces);

                    if (mInfoInterfaces.containsKey("name")) {
                        List<String> interfaceNames = (List<String>) mInfoInterfaces.get("name");
                        if (interfaceNames.size() > 0) {
                            iExtensions = new HashSet<String>(interfaceNames);
                            oLogContext.printlnDebug("iExtensions from extractInterfacesFromAttributeMap: " + iExtensions);
                        }
                    }
                }
            }
            
            if(mChildAttributeListMap.containsKey((String)mInfo.get("isAggregatedBy"))) {
                mChildAttributeListMap.get((String)mInfo.get("isAggregatedBy")).add(oInstAttribute);
            }
            else {
                List<Hashtable<IPLMDictionaryPublicAttributeItf, Object>> lNewRefList= new ArrayList<Hashtable<IPLMDictionaryPublicAttributeItf, Object>>();
                lNewRefList.add(oInstAttribute);
                mChildAttributeListMap.put((String)mInfo.get("isAggregatedBy"), lNewRefList);
            }
            if(mChildExtensionsListMap.containsKey((String)mInfo.get("isAggregatedBy"))) {
                mChildExtensionsListMap.get((String)mInfo.get("isAggregatedBy")).add(iExtensions);
            }
            else {
                List<Set<String>> lNewRefList= new ArrayList<Set<String>>();
                lNewRefList.add(iExtensions);
                mChildExtensionsListMap.put((String)mInfo.get("isAggregatedBy"), lNewRefList);
            }
            if(mChildOrderListMap.containsKey((String)mInfo.get("isAggregatedBy"))) {
                mChildOrderListMap.get((String)mInfo.get("isAggregatedBy")).add(i);
            }
            else {
                List<Integer> lNewRefList= new ArrayList<Integer>();
                lNewRefList.add(i);
                mChildOrderListMap.put((String)mInfo.get("isAggregatedBy"), lNewRefList);

            }

        }
        List<INavBusObject> lReferenceNavBusList = NavBusUtil.getListOfNavBusObjectsFromPIDs(oEnoviaContext, lChildRefPIDList);
        List<Integer> lReferenceTypeList = new ArrayList<Integer>();
        //check reference type, if resource mode then 1 else 2
        for(int i=0;i<lReferenceNavBusList.size(); i++) {      
            if (NavBusUtil.getTypeFromNavBus(lReferenceNavBusList.get(i)).equals("VPMReference") &&
                    !((String) VPLMResourceAttributesAccess.typesOfResource(oEnoviaContext.getContext(), lReferenceNavBusList.get(i)).getValue()).isEmpty()) {
                lReferenceTypeList.add(1);
            }
            else {
                lReferenceTypeList.add(2);
            }
        }
        
        oLogContext.println("childRefPIDList        :" + lChildRefPIDList);
        oLogContext.println("childRefListMap        :" + mChildRefListMap);
        oLogContext.println("childExtensionsListMap :" + mChildExtensionsListMap);
        oLogContext.println("childOrderListMap      :" + mChildOrderListMap);
        oLogContext.println("childRefTypeList       :" + lReferenceTypeList);
        Hashtable scopeOptions = new Hashtable<String, Boolean>();
        if (!bUseExecutionCntxt) {
            scopeOptions.put("ExecutionMode", Boolean.FALSE);
        }
        if (bSkipInsertRulesCheck) {
            scopeOptions.put("PARAM_NO_CHECK_INSERT_RULES", Boolean.TRUE);
        }
        for(Map.Entry<String, List<String>> entry : mChildRefListMap.entrySet()) {
            //entry = {father, list of child}
            int isConsistentResourceList = 0;
            oLogContext.println("oneInstanceList    :" + entry.getKey()+" = "+ entry.getValue());
            
            List<Hashtable<IPLMDictionaryPublicAttributeItf, Object>> orderedAttributes = null;
            List<Set<String>> orderedExtensions = null;
            if(mChildAttributeListMap.containsKey(entry.getKey())) {
                orderedAttributes = mChildAttributeListMap.get(entry.getKey());
                oLogContext.println("childAttributeList    :" + orderedAttributes);
            }
            if(mChildExtensionsListMap.containsKey(entry.getKey())) {
                orderedExtensions = mChildExtensionsListMap.get(entry.getKey());
            }
            // The codes of a parent's children add up to the child count only when every code is
            // 1. For example, [1,1] sums to 2 for 2 children and takes the resource path, while
            // [1,2] sums to 3 and takes the general path.
            int countResource = 0;
            if(mChildOrderListMap.containsKey(entry.getKey())) {
                List<Integer> orderList  = mChildOrderListMap.get(entry.getKey());
                oLogContext.println("orderList    :" + orderList);
                for(int i=0;i<orderList.size(); i++) {
                    countResource = countResource + lReferenceTypeList.get(orderList.get(i));
                }
                oLogContext.println("countResource    :" + countResource);
                if(countResource == orderList.size()) {
                    oLogContext.println("RESOURCE instantiation");
                    isConsistentResourceList = 1;
                }
            }
            String fatherId = entry.getKey();
            List list = new ArrayList<>();
            INavBusObject parentRef = NavBusUtil.getNavBusObjectFromPID(oEnoviaContext, fatherId);
            if(isConsistentResourceList == 0) {
                oLogContext.println("--NON RESOURCE instance--");
                for(int i=0;i<entry.getValue().size(); i++) {
                    String childId =entry.getValue().get(i);
                    Hashtable<IPLMDictionaryPublicAttributeItf, Object> oInstAttribute = null;
                    oInstAttribute = orderedAttributes.get(i);
                    Set<String> iExtensions = null;
                    iExtensions = orderedExtensions.get(i);
                    oLogContext.println("fatherId    :"+fatherId+" childId= "+childId+" iExtensions="+iExtensions);
                        // Each child becomes a connection wrapper with its own extensions and
                        // attributes. One bulk insert per parent then creates them all.
                        list.add(NavBusConnectionWrapperFactoryProvider.getNavBusConnectionWrapperInfoProvider(parentRef, 
                                                        NavBusUtil.getNavBusObjectFromPID(oEnoviaContext, childId), iExtensions, oInstAttribute, null));
                }
                lLinkInstanceToReturn.addAll(AuthoringServicesProvider.getConnectionAuthoringServices().insert(oEnoviaContext.getContext(), list, blpara, scopeOptions));
            }
            else {
                //ONLY RESOURCE INSTANTIATION ALLOWED
                oLogContext.println("--RESOURCE instance--");
                for(int i=0;i<entry.getValue().size(); i++) {
                    String childId =entry.getValue().get(i);
                    Hashtable<IPLMDictionaryPublicAttributeItf, Object> oInstAttribute = null;
                    oInstAttribute = orderedAttributes.get(i);
                    oLogContext.println("fatherId    :"+fatherId+" childId= "+childId);
                    INavBusObject reference = NavBusUtil.getNavBusObjectFromPID(oEnoviaContext, childId);
                    Set<String> iExtensions = null;
                    iExtensions = orderedExtensions.get(i);
                    oLogContext.println("fatherId    :"+fatherId+" childId= "+childId+" iExtensions="+iExtensions);
                    // Resource children are inserted one at a time. The configuration context is
                    // propagated from each to the parent unless the skip flag is set or the child
                    // type is a process leaf type.
                    lLinkInstanceToReturn.add(VPLMGenericAndAssetResourceServicesProvider.getGenericAndAssetResourceAuthoringFactory().insertResource(oEnoviaContext.getContext(), 
                            parentRef, reference, null, iExtensions, oInstAttribute, blpara, scopeOptions));
                    if (!bSkipPropagateConfigContext && !TypesUtil.isGivenTypeBelongingToProcessLeafTypes(oEnoviaContext,
                            NavBusUtil.getTypeFromNavBus(reference))) {

                        ConfigurationNavUtil.propagateContext(oEnoviaContext, NavBusUtil.getPIDFromNavBus(reference),
                                NavBusUtil.getPIDFromNavBus(parentRef));
                    }                    
                }
            }
        }
        
        
        // Attribute entries come back in connection order, which follows the parent iteration
        // above. Walking the same unchanged HashMap again gives the same order, so the running
        // index maps each entry back to its input slot. In the example, P's entries fill slots 0
        // and 2 and Q's fills slot 1.
        if(lLinkInstanceToReturn.size()>0) {
            List<Object> lInstancesAndReferences = AttributesUtilLWC.getAttributesByINavBus_bulk(oEnoviaContext, lLinkInstanceToReturn, null);
            List<Map<String, Object>> lResordedInstancesAndReferences = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < lInstancesAndReferences.size(); i++) {
                lResordedInstancesAndReferences.add(new HashMap<String,Object>());
            }
            oLogContext.println("start resorting according input order");
            int index = 0;
            for(Map.Entry<String, List<String>> entry : mChildRefListMap.entrySet()) {
                //entry = {father, list of child}
                oLogContext.println("oneInstanceList    :" + entry.getKey()+" = "+ entry.getValue());
                if(mChildOrderListMap.containsKey(entry.getKey())) {
                    List<Integer> orderList  = mChildOrderListMap.get(entry.getKey());
                    oLogContext.println("orderList    :" + orderList);
                    for(int i=0;i<orderList.size(); i++) {
                        oLogContext.println("set:"+orderList.get(i)+"<--"+ lInstancesAndReferences.get(index));
                        lResordedInstancesAndReferences.set(orderList.get(i), (Map<String, Object>) lInstancesAndReferences.get(index));
                        index++;
                    }
                }
            }
            oLogContext.println("finished resorting according input order");

            AttributesUtilLWC.prepareAttributesForPublicResponseBulk(oEnoviaContext, oLogContext, lResordedInstancesAndReferences);

            Map<String, Object> mInstances = new HashMap<String, Object>();
            mInstances.put("instances", lResordedInstancesAndReferences);
            return mInstances;
        }
        else
        {
            // When no connection was created, an empty map without an "instances" key is returned.
            return new HashMap<String, Object>();
        }
    }

    
    /**
     * Inserts the installation reference at the From side of the given explicit link connection,
     * then creates an explicit link between the new connection and that existing one.
     */
    private static INavBusConnection insertInstallNCreateExplicitDRLink(WebServiceContext context,
            String explicitDRLinkPID,
            INavBusObject referenceToAddNavBus)
            throws Exception {
        INavBusConnection connectionToExplicitDRLink =
                NavBusUtil.getNavBusConnectionFromPID(context, explicitDRLinkPID);
        INavBusConnection connectionToReturn =
                RelationAuthUtilLWC.insertInstallAsPredecessors(context, connectionToExplicitDRLink.getFrom(),
                        referenceToAddNavBus);
        RelationAuthUtilLWC.createExplicitDRLink(context, connectionToReturn, connectionToExplicitDRLink);
        return connectionToReturn;

    }
    
    /**
     * Fills instance default values that depend only on the child's type; the one default applied
     * is the discrete ratio quantity.
     */
    public static void initializedDefaultAttributeValue(WebServiceContext context, INavBusObject parentNavBusToExtend,
            INavBusObject childNavBusReference, Hashtable<IPLMDictionaryPublicAttributeItf, Object> oInstAttribute)
            throws Exception {
        String childType = NavBusUtil.getTypeFromNavBus(childNavBusReference);
        // Set default value for Ratio_DiscreteQuantity(discrete) for DELFmiRatioOfDiscreteQuantity extension
        addRatioDiscreteQtyForDiscreteType(context, oInstAttribute, childType);
    }

    
    /**
     * Adds DELFmiRatioOfDiscreteQuantity.V_ContQuantity = "1" for process, service or construction
     * types that are not continuous, unless the attributes already name that extension. The
     * callers in this class pass a non-null table, which is filled in place.
     */
    private static void addRatioDiscreteQtyForDiscreteType(WebServiceContext oEnoviaContext,
            Hashtable<IPLMDictionaryPublicAttributeItf, Object> oInstAttribute, String childType) throws Exception {
        if (TypesUtil.isProcessOrServiceOrConstructionRefType(oEnoviaContext, childType)
                && !TypesUtil.isContinuousAllReferenceType(oEnoviaContext, childType)
                && !checkRatioDiscretExtensionExists(oEnoviaContext, oInstAttribute)) {
            Map<String, Object> mRatioDiscreteAttributes = new HashMap();
             mRatioDiscreteAttributes.put("DELFmiRatioOfDiscreteQuantity.V_ContQuantity",
                    "1");
            Hashtable<IPLMDictionaryPublicAttributeItf, Object> objectToAdd =
                    EntityAuthUtilLWC.getHashtableFromMap(oEnoviaContext, mRatioDiscreteAttributes);
            if (oInstAttribute == null) {
                oInstAttribute = objectToAdd;
            } else {
                oInstAttribute.putAll(objectToAdd);
            }
        }

    }

    /**
     * Returns true only when the attribute table is non-null and its derived interface names
     * include DELFmiRatioOfDiscreteQuantity.
     */
    private static boolean checkRatioDiscretExtensionExists(WebServiceContext oEnoviaContext,
            Hashtable<IPLMDictionaryPublicAttributeItf, Object> oInstAttribute) throws Exception {
        boolean bIsDiscreteExtExists = false;
        if (oInstAttribute != null) {
            Map<?, ?> mInfoInterfaces =
                    AttributesUtilLWC.extractInterfacesFromAttributeMap(oEnoviaContext, oInstAttribute);
            if (mInfoInterfaces != null && mInfoInterfaces.containsKey("name")) {
                List<String> interfaceNames = (List<String>) mInfoInterfaces.get("name");
                bIsDiscreteExtExists = interfaceNames.contains("DELFmiRatioOfDiscreteQuantity");
            }
        }
        return bIsDiscreteExtExists;
    }
    
    /**
     * Propagates the configuration context from the reference to the parent except for process,
     * service or construction types in their leaf families. The nested conditional is true when
     * any of the three leaf checks holds, so a process leaf type skips propagation, while a
     * non-leaf process type and any other type propagate.
     */
    private static void checkForLeafTypeAddPropagateContext(WebServiceContext oEnoviaContext,
            INavBusObject parentNavBusToExtend, INavBusObject referenceToAddNavBus, String refType) throws Exception {
        boolean isChildAllowedforSelectCntx = false;
        // No context propagation for process, service or construction leaf types
        if (TypesUtil.isProcessOrServiceOrConstructionRefType(oEnoviaContext, refType)) {
            isChildAllowedforSelectCntx = TypesUtil.isGivenTypeBelongingToProcessLeafTypes(oEnoviaContext, refType)
                    ? true
                    : TypesUtil.isGivenTypeBelongingToServiceLeafTypes(oEnoviaContext, refType)
                            ? true
                            : TypesUtil.isGivenTypeBelongingToConstructionLeafTypes(oEnoviaContext, refType) ? true
                                    : false;

        }
        if (!isChildAllowedforSelectCntx) {
            ConfigurationNavUtil.propagateContext(oEnoviaContext, NavBusUtil.getPIDFromNavBus(referenceToAddNavBus),
                    NavBusUtil.getPIDFromNavBus(parentNavBusToExtend));
        }

    }
}
