package com.lanvebex.pprRestServices.utils;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMResponsibilityAuthAndNavItf;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces.ICapableAllocatedRscAuthItf;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.services.CapableAllocatedProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.i3DxMdCapableRscPositioningProvider;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RelationAuthUtilLWC extends RelationAuthUtilBase {

    /**
     * Creates one primary capable-resource link from a system to a resource, optionally
     * instantiating the resource under an area and setting resource usage, then commits and
     * answers 201 with the link URI. Synchronized on the class, so concurrent primary-link
     * creations are serialized.
     */
    public static synchronized Response createPrimaryCapableResourceLink(final WebServiceContext context, final String inSystemPID,
            final String inResourcePID, Map<String, Object> options) {
        LogContext logContext = context.getLogContext();
        logContext.println("Entering createCapableResourceForSystem (LWC) ...");

        Response response = null;
        // VPLMId cannot be null
        String areaId = null;
        String scPID = null;
        String operationRIRPath = null;

        // Options may be null; every option is optional and left null when absent.
        if (options != null && options.containsKey("resourceAreaID")) {
            areaId = (String) options.get("resourceAreaID");
        }
        if (options != null && options.containsKey("rscInstPID")) {
            scPID = (String) options.get("rscInstPID");
        }
        if (options != null && options.containsKey("operationRIRPath")) {
            operationRIRPath = (String) options.get("operationRIRPath");
        }

        // Input checks run outside the try, so a rejection here skips the session-closing finally
        // block.
        ExceptionUtil.checkInputPID(context, "systemID", inSystemPID);
        ExceptionUtil.checkInputPID(context, "resourceID", inResourcePID);

        try {

            Map<String, Object> mapResult = createResultReport();

            createPrimaryCapableResourceLinkInternal(context, inSystemPID, inResourcePID, mapResult);

            ArrayList<Map<String, Object>> connections = (ArrayList) mapResult.get("connections");

            // The service call appended this link last to "connections", so the final entry is the
            // one just created; an empty list would throw here and surface as an error response.
            Map<String, Object> mapInfo = (Map<String, Object>) connections.get(connections.size() - 1);
            Map<String, Object> attributesValue = (Map<String, Object>) mapInfo.get("attributesValue");
            String newCnxPID = attributesValue.get("PID").toString();
            if (areaId != null) {
                InstanceAuthUtilLWC.createInstanceUnderResourceArea(context, areaId, inResourcePID, mapResult);
                ArrayList<Map<String, Object>> instances = (ArrayList) mapResult.get("instancesAndReferences");
                // Resource usage is only set when a resource area was given and either an instance
                // now exists or an explicit rscInstPID was passed.
                if (instances.size() > 0 || scPID != null) {
                    if (operationRIRPath != null) {
                        // Set Reference as Resource Usage
                        if (scPID == null) {
                            Map<String, Object> mapInstanceInfo = (Map<String, Object>) instances.get(instances.size() - 1);
                            Map<String, Object> attributesValueInstance = (Map<String, Object>) mapInstanceInfo.get("attributesValue");
                            scPID = attributesValueInstance.get("PID").toString();
                        }
                        // The returned map is keyed by the link PID, so the lookup by newCnxPID
                        // picks the reference PID passed in.
                        Map<String, Object> mapResourceUsage = setResourceUsageInternal(context, scPID, operationRIRPath, newCnxPID);
                        if (mapResourceUsage!=null && mapResourceUsage.size()>0)
                            attributesValue.put("ResourceUsage", (String) mapResourceUsage.get(newCnxPID));
                    }
                }
            }

            List<INavBusObject> capableRscLinks = RelationNavUtilLWC.getCapableRscLinkNavBusObjectForSystemOrOperation(context,
                    NavBusUtil.getNavBusObjectFromPID(context, inSystemPID));

            // we can set capable as preferred for process if there is only one capable for
            // the process
            if (capableRscLinks.size() == 1) {
                ICapableAllocatedRscAuthItf capableAndAllocatedResourceAuthItf = CapableAllocatedProvider.getCapableAndAllocatedResourceAuthItf();
                INavBusObject capableNavBus = NavBusUtil.getNavBusObjectFromPID(context, newCnxPID);
                capableAndAllocatedResourceAuthItf.setPreferredForProcessCanUseCnx(context.getContext(), capableNavBus);
                attributesValue.put("DELAsmProcessCanUseCnx.V_IsPreferred", "TRUE");
            }

            // Commit all
            AuthenticateUtilLWC.commitContext(context);

            // Commit happens before the response is built, so a failure in JSON conversion after
            // commit still returns an error although the link is persisted.
            response = Response.created(context.getURI(newCnxPID)).entity(JsonUtil.convertToJsonString(mapResult)).build();

        } catch (WebApplicationException exception) {
            logContext.println(ExceptionUtil.getStackTrace(exception));
            response = exception.getResponse();

        } catch (Exception exception) {
            response = ExceptionUtil.printException(exception, context.getLogContext());
        } finally {
            // The session is closed on every path, including after input or service errors, so
            // callers must not reuse the context afterwards.
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;
    }

    /**
     * Public entry that sets resource usage on one capable-resource link, commits and returns the
     * ref-to-link map under "ResourceUsage".
     */
    public static Response setResourceUsage(final WebServiceContext context, final String ref_id, final String reference_path, final String primaryLinkPID) {
        LogContext logContext = context.getLogContext();
        logContext.println("Entering set ResourceUsage (LWC)...");
        logContext.println("idFrom: " + reference_path);
        logContext.println("idTo: " + primaryLinkPID);

        Response response = null;
        Map<String, Object> mapResult = createResultReport();

        try {
            Map<String, Object> mapResourceUsage = setResourceUsageInternal(context, ref_id, reference_path, primaryLinkPID);
            mapResult.put("ResourceUsage", mapResourceUsage);

            // Commit all
            AuthenticateUtilLWC.commitContext(context);

            response = Response.ok(JsonUtil.convertToJsonString(mapResult)).build();

        } catch (WebApplicationException exception) {
            logContext.println(ExceptionUtil.getStackTrace(exception));
            response = exception.getResponse();

        } catch (Exception exception) {
            response = ExceptionUtil.printException(exception, context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }

        return response;
    }

    /**
     * Sets resource usage for one reference on one link without committing, so callers can combine
     * it with other changes in one transaction. Returns a map from the link PID to ref_id; any
     * non-succeeded status aborts with a 500.
     */
    public static Map<String, Object> setResourceUsageInternal(final WebServiceContext context, final String ref_id, final String reference_path,
            final String primaryLinkPID) throws Exception {
        LogContext logContext = context.getLogContext();
        logContext.println("Entering set ResourceUsage Internal(LWC)...");
        Map<String, Object> mapPrimaryCnx = new HashMap<>();
        List<String> listSystemPID = new ArrayList<>(1);
        listSystemPID.add(ref_id);
        List<INavBusConnection> listofNavBusCnx = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, listSystemPID);
        // reference_path is a comma-separated PID path; "a,b,c" becomes [a, b, c] and its last
        // element c is the leaf.
        List<String> listRIRPath = Arrays.asList(reference_path.split(","));
        // Resolves the leaf only for its side effect; an unknown PID fails here before the
        // positioning call.
        NavBusUtil.getNavBusObjectFromPID(context, listRIRPath.get(listRIRPath.size() - 1));
        List<List<String>> listofRirPath = new ArrayList<>(1);
        listofRirPath.add(listRIRPath);

        List<String> listPrimaryRscLinkPID = new ArrayList<>(1);
        listPrimaryRscLinkPID.add(primaryLinkPID);
        List<INavBusObject> listofPrimaryLinks = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, listPrimaryRscLinkPID);

        List<List<INavBusObject>> listOfRIRPath = new ArrayList<>();

        for (List<String> rirPath : listofRirPath) {
            List<INavBusObject> listBusObj = NavBusUtil.getListOfNavBusFromRIRPath(context, rirPath);
            listOfRIRPath.add(listBusObj);
        }

        List<LinkOutputAndErrorInfo> listLinkError = i3DxMdCapableRscPositioningProvider.getCapableRscPositioningAuthItf()
                .SetRscUsageOnCapableRscLink(context.getContext(), listofNavBusCnx, listofPrimaryLinks, listOfRIRPath);
        for (LinkOutputAndErrorInfo error : listLinkError) {
            if (!error.getStatusValue().equals(LinkOutputAndErrorInfo.status.succeeded))
                ExceptionUtil.ThrowWebApplicationException(context, 500, "set ResourceUsage Failed, status is " + error.getStatusValue());
        }
        // Lists are index-aligned, one element each, so the map holds exactly one entry.
        for (int i = 0; i < listPrimaryRscLinkPID.size(); i++) {
            mapPrimaryCnx.put(listPrimaryRscLinkPID.get(i), listSystemPID.get(i));
        }
        logContext.println("Leaving set ResourceUsage Internal(LWC)...");

        return mapPrimaryCnx;
    }

    /**
     * Marks an existing capable-resource link as preferred for its process and commits.
     */
    public static Response setPreferred(final WebServiceContext context, final String inConnectionPID) {
        LogContext logContext = context.getLogContext();
        logContext.println("Entering set Preferred for CapableResourceLink (LWC) ...");

        Response response = null;
        // VPLMId cannot be null
        ExceptionUtil.checkInputPID(context, "Capable Resource linkPID", inConnectionPID);
        // Arguments OK, do the job
        try {
            Map<String, Object> mapResult = new HashMap<>();
            INavBusObject navBusObject = NavBusUtil.getNavBusObjectFromPID(context, inConnectionPID);
            ICapableAllocatedRscAuthItf capableAndAllocatedResourceAuthItf = CapableAllocatedProvider.getCapableAndAllocatedResourceAuthItf();
            capableAndAllocatedResourceAuthItf.setPreferredForProcessCanUseCnx(context.getContext(), navBusObject);
            mapResult.put("preferred", inConnectionPID);

            // Commit all
            AuthenticateUtilLWC.commitContext(context);

            response = Response.ok(JsonUtil.convertToJsonString(mapResult)).build();

        } catch (WebApplicationException exception) {
            logContext.println(ExceptionUtil.getStackTrace(exception));
            response = exception.getResponse();
        } catch (Exception exception) {
            response = ExceptionUtil.printException(exception, context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;
    }

    // primary link
    public static void createPrimaryCapableResourceLinkInternal(final WebServiceContext context, final String inSystemPID, final String inResourcePID,
            Map<String, Object> referenceMap) throws WebApplicationException, Exception {

        List<String> inSystemlist = new ArrayList<>(1);
        inSystemlist.add(inSystemPID);
        List<String> inResourcelist = new ArrayList<>(1);
        inResourcelist.add(inResourcePID);
        createPrimaryCapableResourceLinkBulkInternal(context, inSystemlist, inResourcelist, referenceMap);
    }

    // primary link - BULK
    public static void createPrimaryCapableResourceLinkBulkInternal(final WebServiceContext context, final List<String> inSystemlist,
            final List<String> inResourcelist, Map<String, Object> referenceMap) throws WebApplicationException, Exception {

        List<INavBusObject> inSystem = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, inSystemlist);
        List<INavBusObject> inResourceTemp = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, inResourcelist);

        List<List<INavBusObject>> inResource = new ArrayList<>(inResourceTemp.size());
        // Convert array of arguments for NavBus format
        for (INavBusObject it : inResourceTemp) {
            List<INavBusObject> tempList = new ArrayList<>(1);
            tempList.add(it);
            inResource.add(tempList);
        }

        Hashtable<Object, Object> inputAttributes = new Hashtable<>();
        List<Object> paramsArray = new ArrayList<>();
        // One attribute table per system; every entry shares the same empty Hashtable.
        for (int i = 0; i < inSystemlist.size(); i++)
            paramsArray.add(inputAttributes);

        ArrayList<Object> params = new ArrayList<>();
        List<LinkOutputAndErrorInfo> outResult = CapableAllocatedProvider.getCapableAndAllocatedResourceAuthItf().createPrimaryCapableResourceLink(context.getContext(),
                inSystem, inResource, params, paramsArray, null);
        // All link results are checked before any are reported, so one failure aborts the whole
        // batch.
        for (LinkOutputAndErrorInfo linkInfo : outResult) {
            checkLinkOutputAndErrorInfoForLinkCreation(context, linkInfo, true);
        }

        // Create reference map
        ArrayList<Map<String, Object>> connections = (ArrayList) referenceMap.get("connections");
        // outResult is assumed to follow input order; entry i is paired with system i and resource
        // i.
        for (int i = 0; i < outResult.size(); i++) {
            INavBusObject cnx = outResult.get(i).getConnection();
            Map<String, Object> tempMap = AttributesUtilLWC.getAttributesByINavBus(context, cnx, null);
            String fromPID = inSystemlist.get(i);
            String toPID = inResourcelist.get(i);
            INavBusObject navFromCnx = inSystem.get(i);
            INavBusObject navToCnx = inResource.get(i).get(0);
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navFromCnx, "from"));
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navToCnx, "to"));
            tempMap.put("PID", NavBusUtil.getPIDFromNavBus(cnx));
            tempMap.put("from.PID", fromPID);
            tempMap.put("to.PID", toPID);
            connections.add(tempMap);
            // Business-logic update actions run only when an opening is defined for this link type
            // and event; their output is merged into the same referenceMap.
            if (RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx, RelationAuthBLUtil.LinkEvent.Create)) {
                RelationAuthBLUtil rab = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx, RelationAuthBLUtil.LinkEvent.Create, toPID, null,
                        fromPID, null);
                executeUpdateActions(context, rab.computeUpdateActions(), referenceMap);
            }
        }
    }

    /**
     * Creates a secondary capable link from an operation to a resource, attached to the primary
     * link given in options. primaryResourceLinkPID is mandatory despite being an option, since
     * its PID check rejects null.
     */
    public static Response createSecondaryCapableResourceLink(WebServiceContext context, String inOperationPID, String inResourcePID, Map<String, Object> options) {
        LogContext logContext = context.getLogContext();
        logContext.println("Entering createSecondaryCapableResourceLinkForOperation (LWC) ...");

        Response response = null;
        // VPLMId cannot be null
        String areaId = null;
        String primaryResLinkPID = null;
        String operationRIRPath = null;

        if (options != null && options.containsKey("primaryResourceLinkPID")) {
            primaryResLinkPID = (String) options.get("primaryResourceLinkPID");
        }
        if (options != null && options.containsKey("resourceAreaID")) {
            areaId = (String) options.get("resourceAreaID");
        }
        if (options != null && options.containsKey("operationRIRPath")) {
            operationRIRPath = (String) options.get("operationRIRPath");
        }

        ExceptionUtil.checkInputPID(context, "operationID", inOperationPID);
        ExceptionUtil.checkInputPID(context, "resourceID", inResourcePID);
        ExceptionUtil.checkInputPID(context, "primaryResLinkPID", primaryResLinkPID);

        // Arguments OK, do the job
        try {

            Map<String, Object> mapResult = createResultReport();

            createSecondaryCapableResourceLinkInternal(context, inOperationPID, inResourcePID, primaryResLinkPID, mapResult);

            ArrayList<Map<String, Object>> connections = (ArrayList) mapResult.get("connections");
            Map<String, Object> mapCnxInfo = (Map<String, Object>) connections.get(connections.size() - 1);
            Map<String, Object> cnxAttributesValue = (Map<String, Object>) mapCnxInfo.get("attributesValue");
            String secondCnxPID = cnxAttributesValue.get("PID").toString();

            // Resource usage needs both the area and the operation path; with either missing only
            // the link is created.
            if (areaId != null && operationRIRPath != null) {
                // The resource reference is inserted under the area and its instance PID becomes
                // the usage reference.
                INavBusConnection refBus = InstanceAuthUtilLWC.insertExistingRefInternal(context, areaId, inResourcePID, null, true);
                List<Map<String, Object>> instances = (List) mapResult.get("instancesAndReferences");

                Map<String, Object> tempMap = AttributesUtilLWC.getAttributesByINavBus(context, refBus, null);
                Map<String, Object> refAttributeValue = (Map<String, Object>) tempMap.get("attributesValue");
                String refPID = refAttributeValue.get("PID").toString();
                // setResourceUsage has to be done in Internal mode
                setResourceUsageInternal(context, refPID, operationRIRPath, secondCnxPID);
                cnxAttributesValue.put("ResourceUsage", refPID);
                instances.add(tempMap);
            }

            // Commit all
            AuthenticateUtilLWC.commitContext(context);

            response = Response.created(context.getURI(secondCnxPID)).entity(JsonUtil.convertToJsonString(mapResult)).build();

        } catch (WebApplicationException exception) {
            logContext.println(ExceptionUtil.getStackTrace(exception));
            response = exception.getResponse();
        } catch (Exception exception) {
            response = ExceptionUtil.printException(exception, context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;
    }

    public static void createSecondaryCapableResourceLinkInternal(final WebServiceContext context, final String inOperationPID, final String inResourcePID,
            final String primaryResLinkPID, Map<String, Object> referenceMap) throws WebApplicationException, Exception {

        List<String> inOperationPIDList = new ArrayList<>(1);
        inOperationPIDList.add(inOperationPID);
        List<String> inResourcePIDList = new ArrayList<>(1);
        inResourcePIDList.add(inResourcePID);
        List<String> primaryResCnxPIDList = new ArrayList<>(1);
        primaryResCnxPIDList.add(primaryResLinkPID);
        createSecondaryCapableResourceLinkBulkInternal(context, inOperationPIDList, inResourcePIDList, primaryResCnxPIDList, referenceMap);

    }

    /**
     * Same pairing rules as the primary bulk variant, with all three lists index-aligned; the
     * reported "from" side is the primary link, not the operation.
     */
    public static void createSecondaryCapableResourceLinkBulkInternal(final WebServiceContext context, final List<String> inOperationPIDList,
            final List<String> inResourcePIDList, final List<String> primaryResCnxPIDList, Map<String, Object> referenceMap) throws WebApplicationException, Exception {

        List<INavBusObject> inOperation = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, inOperationPIDList);
        List<INavBusObject> inResourceTemp = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, inResourcePIDList);
        List<INavBusObject> primaryResCnx = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, primaryResCnxPIDList);
        // Convert array of arguments for NavBus format
        List<List<INavBusObject>> inResources = new ArrayList<>(inResourceTemp.size());
        for (INavBusObject it : inResourceTemp) {
            List<INavBusObject> tempList = new ArrayList<>(1);
            tempList.add(it);
            inResources.add(tempList);
        }
        Hashtable<Object, Object> inputAttributes = new Hashtable<>();
        List<Object> paramsArray = new ArrayList<>();
        for (int i = 0; i < inOperationPIDList.size(); i++)
            paramsArray.add(inputAttributes);

        ArrayList<Object> params = new ArrayList<>();

        List<LinkOutputAndErrorInfo> outResult = CapableAllocatedProvider.getCapableAndAllocatedResourceAuthItf().createSecondaryCapableResourceLink(context.getContext(),
                inOperation, inResources, params, paramsArray, primaryResCnx, null);
        for (LinkOutputAndErrorInfo linkInfo : outResult) {
            checkLinkOutputAndErrorInfoForLinkCreation(context, linkInfo, true);
        }
        // Create reference map
        ArrayList<Map<String, Object>> connections = (ArrayList) referenceMap.get("connections");
        for (int i = 0; i < outResult.size(); i++) {
            INavBusObject cnx = outResult.get(i).getConnection();
            Map<String, Object> tempMap = AttributesUtilLWC.getAttributesByINavBus(context, cnx, null);
            String toPID = inResourcePIDList.get(i);
            String fromPID = primaryResCnxPIDList.get(i);
            INavBusObject navFromCnx = primaryResCnx.get(i);
            INavBusObject navToCnx = inResources.get(i).get(0);
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navFromCnx, "from"));
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navToCnx, "to"));
            tempMap.put("PID", NavBusUtil.getPIDFromNavBus(cnx));
            tempMap.put("from.PID", fromPID);
            tempMap.put("to.PID", toPID);

            connections.add(tempMap);
        }
    }



    /**
     * Creates the capable-resource structure for a work plan system and returns 201 with the
     * structure link's composite PID.
     */
    public static Response createCapableRscStructureForWorkPlanSystem(WebServiceContext context, String systemID) {
        LogContext logContext = context.getLogContext();
        logContext.println("Entering createCapableRscStructureForWorkPlanSystem (LWC) ...");
        Response response = null;

        ExceptionUtil.checkInputPID(context, "systemID", systemID);

        try {

            Map<String, Object> mapResult = createResultReport();

            // Committed before the result is read, so an empty result list would fail after the
            // data is already saved.
            createCapableRscStructureForWorkPlanSystemInternal(context, systemID, mapResult);
            // Commit all
            AuthenticateUtilLWC.commitContext(context);

            ArrayList<Map<String, Object>> connections = (ArrayList) mapResult.get("connections");
            Map<String, String> mapInfo = (Map<String, String>) (Map) connections.get(connections.size() - 1);
            String cnxPID = mapInfo.get("PID");

            response = Response.created(context.getURI(cnxPID)).entity(JsonUtil.convertToJsonString(mapResult)).build();

        } catch (WebApplicationException exception) {
            logContext.println(ExceptionUtil.getStackTrace(exception));
            response = exception.getResponse();
        } catch (Exception exception) {
            logContext.println(ExceptionUtil.getStackTrace(exception));
            response = ExceptionUtil.printException(exception, context.getLogContext());
        } finally {
            AuthenticateUtilLWC.closeSession(context);
        }
        return response;
    }

    public static void createCapableRscStructureForWorkPlanSystemInternal(final WebServiceContext context, final String systemID, Map<String, Object> referenceMap) throws WebApplicationException, Exception {

        List<String> systemIDList = new ArrayList<>(1);
        systemIDList.add(systemID);

        createCapableRscStructureForWorkPlanSystemBulkInternal(context, systemIDList, referenceMap);
    }

    /**
     * Creates the organizational resource for each system; output is assumed to follow input
     * order.
     */
    public static void createCapableRscStructureForWorkPlanSystemBulkInternal(final WebServiceContext context, final List<String> inSystemlist,
            Map<String, Object> referenceMap) throws WebApplicationException, Exception {

        List<INavBusObject> inSystem = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, inSystemlist);

        List<INavBusObject> outList = i3DxMdCapableRscPositioningProvider.getCapableRscPositioningAuthItf()
                .CreateOrgRscForRscPositioning(context.getContext(), inSystem);
        // Create reference map
        ArrayList<Map<String, Object>> connections = (ArrayList) referenceMap.get("connections");
        for (int i = 0; i < outList.size(); i++) {
            INavBusObject org = outList.get(i);
            INavBusObject proc = inSystem.get(i);
            String procPID = NavBusUtil.getPIDFromNavBus(proc);
            String orgPID = NavBusUtil.getPIDFromNavBus(org);
            Map<String, Object> tempMap = AttributesUtilLWC.getAttributesByINavBus(context, proc, "from");
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, org, "to"));
            // This PID is composed as "CapableResourcesStructureLink|<system PID>|<org PID>"
            // rather than read from a stored connection.
            tempMap.put("PID", "CapableResourcesStructureLink|" + procPID + "|" + orgPID);
            tempMap.put("from.PID", procPID);
            tempMap.put("to.PID", orgPID);
            connections.add(tempMap);
        }
    }

    // RelationAuthUtilLWC - DELMfgResponsibilityCnx
    public static void createMfgResponsibilityForProcessBulkInternal(final WebServiceContext context, final List<String> from, final List<String> to,
            Map<String, Object> referenceMap) throws WebApplicationException, Exception {
        List<INavBusObject> inFromObject = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, from);
        List<INavBusObject> inToObject = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, to);

        ArrayList<Map<String, Object>> connections = (ArrayList) referenceMap.get("connections");
        // Create the link
        Hashtable<Object, Object> attrs = new Hashtable<>(0);

        // Set responsabilty for process
        IMBOMResponsibilityAuthAndNavItf responsibilityServices = MBOMServicesProvider.getMBOMResponsibilityServices();

        for (int i = 0; i < inFromObject.size(); i++) {
            INavBusObject fromObject = inFromObject.get(i);
            INavBusObject toObject = inToObject.get(i);

            LinkOutputAndErrorInfo linkOutputAndError = responsibilityServices.createMfgResponsibilityCnx(context.getContext(), fromObject, toObject, attrs);

            checkLinkOutputAndErrorInfoForLinkCreation(context, linkOutputAndError, true);

            INavBusObject cnx = linkOutputAndError.getConnection();
            Map<String, Object> tempMap = AttributesUtilLWC.getAttributesByINavBus(context, cnx, null);
            String fromPID = from.get(i);
            String toPID = to.get(i);
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, fromObject, "from"));
            tempMap.putAll(AttributesUtilLWC.getAttributesByINavBus(context, toObject, "to"));
            tempMap.put("PID", NavBusUtil.getPIDFromNavBus(cnx));
            tempMap.put("from.PID", fromPID);
            tempMap.put("to.PID", toPID);
            connections.add(tempMap);
            if (RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.DELMfgResponsibilityCnx, RelationAuthBLUtil.LinkEvent.Create)) {
                RelationAuthBLUtil rab = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.DELMfgResponsibilityCnx, RelationAuthBLUtil.LinkEvent.Create, toPID, null,
                        fromPID, null);
                executeUpdateActions(context, rab.computeUpdateActions(), referenceMap);
            }
        }

    }

}
