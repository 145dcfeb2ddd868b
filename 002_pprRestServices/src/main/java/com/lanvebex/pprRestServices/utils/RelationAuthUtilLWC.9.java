package com.lanvebex.pprRestServices.utils;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMHistorizationLinkAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMHistorizationLinkNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMHowToCnxAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMResponsibilityAuthAndNavItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesNavItf;
import com.lanvebex.platform.model.mbom.services.MBOMAlternateRelProvider;
import com.lanvebex.platform.model.mbom.services.MBOMCapableResourceProvider;
import com.lanvebex.platform.model.mbom.services.MBOMHistorizationLinkProvider;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.resource.services.VPLMGenericAndAssetResourceServicesProvider;
import com.lanvebex.platform.model.services.links.LinkImpactDiagnosis;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.services.CapableAllocatedProvider;
import com.lanvebex.vplm.IProcessHistorizationLinkMngtItf.services.ProcessHistorizationLinkProvider;
import com.lanvebex.vplm.IProcessMBOMOrProductOutputCnxMngtItf.services.ProcessMBOMOrProductProvider;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import com.lanvebex.vplm.ProcessImplLink.services.DelImplLinkProvider;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IDelImplementLinkAuthoringItf;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProductFlowLinkMngt;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkNav;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMProductFlowLinkMngtProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMTimeConstraintLinkProvider;

import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;

/**
 * 
 * Helper class for authoring utility for relations for LWC service support.
 * Contains update operations that can be called internally.
 */
public class RelationAuthUtilLWC extends RelationAuthUtilBase{


    /**
     * Delete the Link identified by Pid.
     * 
     * @param wsContext
     *            webservice context.
     * 
     * @param pid
     *            the pid of the connection to delete.
     * @param linkDataReturn
     *            data returned to the caller; the PIDs of the deleted
     *            connections are gathered under "deletedConnections".
     * @return linkDataReturn
     * @throws Exception
     * @throws WebApplicationException
     */
	
	
    public static Map<String, Object> deleteLinkInternal(WebServiceContext wsContext, String pid,
            Map<String, Object> linkDataReturn)
            			throws WebApplicationException, Exception {
        
    	List<String> actuallyDeletedLinksPIDs = new ArrayList<String>();
        Context context = wsContext.getContext();

        LogContext log = wsContext.getLogContext();
        log.println("Entering RelationAuthUtilLWC.deleteLinkInternal, (pid): " + pid);

        // in case of re-entrante last deleted links
    	if(linkDataReturn.containsKey("deletedConnections")){
    		// The list already stored under "deletedConnections" is reused, so a nested call made
    		// by the business-logic update actions appends to the same list the caller will read
    		// back.
    		actuallyDeletedLinksPIDs = (List) linkDataReturn.get("deletedConnections");
    	}else {
			// The new list is stored before any deletion runs, so the entry exists even if a later
			// step throws, and every add below writes into the map's list directly.
			linkDataReturn.put("deletedConnections",  actuallyDeletedLinksPIDs);
		}

        // A PID with no '|' names a stored connection; a PID containing '|' is a built key of the
        // form type|instancePID|paths handled in the last branch.
        if (!pid.contains("|")) {
            // Standard connection;
            log.println("RelationAuthUtilLWC.deleteLinkInternal Real PID");

            INavBusObject connectionNavBusObj = null;
            // A failed lookup is only logged; a null result is taken to mean the connection has no
            // business object and is handled as an alternate relationship below.
            try {
            	connectionNavBusObj = NavBusUtil.getNavBusObjectFromPID(wsContext, pid);
            } catch (Exception e) {
                log.println("Exception cougth in deleteLinkInternal (NavBusUtil.getNavBusObjectFromPID)");

            }

            // Only the MfgProcessAlternate relationship is deleted here, and only through its
            // connection form, because no business object could be resolved for the PID.
            if (connectionNavBusObj == null) {
                // if there is no BusObject associated to the link, this link is of type
                // "MfgProcessAlternate"
                String connectionType = "MfgProcessAlternate";
                log.println(">>>>> connectionType: " + connectionType);

                INavBusConnection navBusConnection = NavBusUtil.getNavBusConnectionFromPID(wsContext, pid);
                LinkOutputAndErrorInfo outputInfo = MBOMAlternateRelProvider.getAlternateRelAuthNavItf()
                        .deleteMfgProcessAlternateRelationship(context, navBusConnection);
                checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, outputInfo);
                
                // Each branch adds the PID only after the deletion output has been checked, so a
                // failing deletion never reports the link as deleted.
                actuallyDeletedLinksPIDs.add(pid);
            	

            } else {
            	
                // Standard Business Connection Object
                String connectionType = NavBusUtil.getTypeFromNavBus(connectionNavBusObj);

                log.println(">>>>> connectionType: " + connectionType);
                if (connectionType.equals("DELAsmProcessCanUseCnx")) {
                    LinkOutputAndErrorInfo outputInfo = null;
                    String systemSourcePID = null;
                    String resourcePID = null;
                    List<List<INavBusObject>> resourceList = null;

                    // The source is read before anything is deleted, because the source type
                    // decides which service deletes the link and the link is gone afterwards.
                    INavBusObject navBus = getSourceFromCapableResourceConnection(wsContext, connectionNavBusObj);

                    // The pointed resource is read now, while the link still exists; it is needed
                    // later to build the business-logic update for the deletion.
                    if (RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx,
                            RelationAuthBLUtil.LinkEvent.Delete)) {
 
                        // All three flags false asks the navigation service for references only,
                        // with no extra occurrence information.
                        boolean[] whatInformation = { false, false, false };
                        List<INavBusObject> cnxList = new ArrayList<INavBusObject>(1);
                        cnxList.add(connectionNavBusObj);
                        List<LinkRelationInformation> responseList = CapableAllocatedProvider.getCapableAndAllocatedResourceNavigationItf().getResourceRefORPathofInstList(context,
                                cnxList, whatInformation);
                        LinkRelationInformation linkRelationInformationObj = responseList.get(0);
                        resourceList = linkRelationInformationObj.getPointedObjects();
                        // The first pointed entry with exactly one element is taken as the system
                        // source; entries with longer paths are skipped, and the PID stays null if
                        // none matches.
                        for (List<INavBusObject> resourceList1 : resourceList) {
                            if (resourceList1 != null && resourceList1.size() == 1) {
                                systemSourcePID = NavBusUtil.getPIDFromNavBus(resourceList1.get(0));
                                break;
                            }
                        }
                        resourcePID = NavBusUtil.getPIDFromNavBus(navBus);
                    }

                    // Secondary capable resource links hanging on the deleted link, if any.
                    List<List<INavBusObject>> navBusObjectListList = null;
                    Map<String, Object> attrsValuesMap = null;
                    String instanceSourceType = null;
                    instanceSourceType = NavBusUtil.getTypeFromNavBus(navBus);

                    // The whole delete, preferred-link reassignment, business-logic update and
                    // commit run under a class-wide lock, so two requests in this JVM never
                    // interleave these steps.
                    synchronized (RelationAuthUtilLWC.class) {
                        if (TypesUtil.isProcessReferenceType(wsContext, instanceSourceType)) {
                        	outputInfo = MBOMCapableResourceProvider.getMBOMCapableResourceAuthItf()
                                    .deleteCapableResourceLink(context, connectionNavBusObj);
                        } else if (TypesUtil.isSystemReferenceType(wsContext, instanceSourceType)
                                || TypesUtil.isOperationReferenceType(wsContext, instanceSourceType)) {
                            // Secondary capable resource links are listed and the attributes read
                            // before deletion, because both the PIDs and the V_IsPreferred value
                            // are needed after the link is removed.
                            navBusObjectListList = CapableAllocatedProvider
                                    .getCapableAndAllocatedResourceNavigationItf()
                                    .getSecondaryCapableResLinkList(context,
                                            Arrays.asList(connectionNavBusObj));
                            attrsValuesMap = AttributesUtilLWC.getAttributesByINavBus(wsContext,
                                    connectionNavBusObj, null);
                            outputInfo = CapableAllocatedProvider
                                    .getCapableAndAllocatedResourceAuthItf()
                                    .deleteCapableOrAllocatedResourceLink(context, connectionNavBusObj);
                        } else {
                            log.println("Unknown source type " + instanceSourceType 
                                            + " for capable resource link");
                            // An unknown source type stops the request here, before any deletion
                            // service is called.
                            ExceptionUtil.ThrowWebApplicationException(wsContext, 500,
                                    "Unknown source type " + instanceSourceType 
                                            + " for capable resource link");
                        }
                        checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, outputInfo);
                        
                        actuallyDeletedLinksPIDs.add(pid);

                        if (navBusObjectListList != null && !navBusObjectListList.isEmpty()) {
                            List<INavBusObject> secondaryLinks = navBusObjectListList.get(0);
                            if (secondaryLinks != null && !secondaryLinks.isEmpty()) {
                                // The secondary capable resource links are reported as deleted too.
                                actuallyDeletedLinksPIDs.addAll(NavBusUtil.getPIDsFromListOfNavBus(secondaryLinks));
                                
                            }
                        }

                        // When the opening check is off, the resource PID was not read above and
                        // is filled in here from the same source object.
                        if (resourcePID == null) {
                            resourcePID = NavBusUtil.getPIDFromNavBus(navBus);
                        }

                        INavBusObject primaryResourceNavBus = NavBusUtil
                                .getNavBusObjectFromPID(wsContext, resourcePID);
                        
                        // Preferred-link reassignment applies only when the source is an operation
                        // or system reference, matching the branch that captured the attributes.
                        if (TypesUtil.isOperationReferenceType(wsContext, primaryResourceNavBus) ||
                                TypesUtil.isSystemReferenceType(wsContext, primaryResourceNavBus)) {
                            String isPreferred = null;
                            if (attrsValuesMap != null)
                                isPreferred = (String) ((Map) attrsValuesMap.get("attributesValue"))
                                        .get("DELAsmProcessCanUseCnx.V_IsPreferred");

                            // attrsValuesMap is only filled for system or operation sources, so
                            // for a process source isPreferred stays null and no reassignment
                            // happens.
                            if (isPreferred != null && isPreferred.equals("TRUE")) {
                                // The deleted link was the preferred one: the first remaining
                                // capable resource link becomes the preferred one.
                                List<INavBusObject> secondaryCandidateRscLinkNavBusObjectList = RelationNavUtilLWC
                                        .getCapableRscLinkNavBusObjectForSystemOrOperation(wsContext,
                                                primaryResourceNavBus);
                                log.println("Primary Capable Rsc Link Count:"
                                        + secondaryCandidateRscLinkNavBusObjectList.size());
                                // When no capable resource link remains, no link is made preferred
                                // and "preferred" is not added to the returned data.
                                if (!secondaryCandidateRscLinkNavBusObjectList.isEmpty()) {
                                    CapableAllocatedProvider.getCapableAndAllocatedResourceAuthItf()
                                            .setPreferredForProcessCanUseCnx(wsContext.getContext(),
                                                    secondaryCandidateRscLinkNavBusObjectList.get(0));
                                    // The PID of the newly preferred link is returned under
                                    // "preferred" so the caller can refresh that link.
                                    linkDataReturn.put("preferred", 
                                           NavBusUtil.getPIDFromNavBus(
                                     secondaryCandidateRscLinkNavBusObjectList.get(0)));
                                }
                            }
                        }


                        if (RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx,
                                RelationAuthBLUtil.LinkEvent.Delete)) {
                            // Both PIDs are needed to compute the update actions; if either could
                            // not be read while the link existed, the request fails with 500 even
                            // though the link has already been deleted.
                            if (resourcePID != null && systemSourcePID != null) {
                                RelationAuthBLUtil util = new RelationAuthBLUtil(wsContext,
                                        RelationAuthBLUtil.Link.DELAsmProcessCanUseCnx,
                                        RelationAuthBLUtil.LinkEvent.Delete, systemSourcePID, null,
                                        resourcePID, null);
                                List updateList = util.computeUpdateActions();
                                executeUpdateActions(wsContext, updateList, linkDataReturn);
                            } else {
                                log.println(
                                        "Unable to retrieve resource for capable resource link");
                                ExceptionUtil.ThrowWebApplicationException(wsContext, 500,
                                        "Unable to retrieve resource for capable resource link");
                            }
                        }

                        // The transaction is committed inside the lock, so the deletion and the
                        // business-logic updates become visible together.
                        AuthenticateUtil.commitContext(wsContext);
                    }
                    // After the commit, a new transaction is started if none is active, so later
                    // work in this request still runs inside a transaction.
                    if (!wsContext.getContext().isTransactionActive())
                        wsContext.getContext().start(true);
                } else if (connectionType.equals("SecondaryCandidateResourceLink")) {

                    LinkOutputAndErrorInfo navBusObjectList = CapableAllocatedProvider
                            .getCapableAndAllocatedResourceAuthItf()
                            .deleteCapableOrAllocatedResourceLink(context, connectionNavBusObj);

                    checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, navBusObjectList);
                    
                    actuallyDeletedLinksPIDs.add(pid);
                    
                }  else if (connectionType.equals("HistorizationLinkRefRef")) {
                    IMBOMHistorizationLinkNavItf mbomHistorizationNav = MBOMHistorizationLinkProvider
                            .getMBOMHistorizationLinknavItf();
                    // Only the first information flag is set for the historization source and
                    // target queries.
                    boolean[] whatInformation = { true, false, false };

                    List<INavBusObject> listOfConnection = Arrays.asList(connectionNavBusObj);
                    List<LinkRelationInformation> listOfSourcesrelationInformation = mbomHistorizationNav
                            .getSourceReferencesFromListOfHistorizationLinks(context, listOfConnection,
                                    whatInformation);
                    List<LinkRelationInformation> listOfTargetsrelationInformation = mbomHistorizationNav
                            .getTargetReferencesFromListOfHistorizationLinks(context, listOfConnection,
                                    whatInformation);

                    String sourceType = null;

                    List listOfSources = NavBusUtil
                            .getLinkedObjects(listOfSourcesrelationInformation);
                    // The historization link is expected to join exactly one source and one
                    // target; only the first of each is used.
                    INavBusObject source = (INavBusObject) listOfSources.get(0);

                    List listOfTargets = NavBusUtil.getLinkedObjects(listOfTargetsrelationInformation);
                    INavBusObject target = (INavBusObject) listOfTargets.get(0);

                    sourceType = NavBusUtil.getTypeFromNavBus(source);
                    // The source type picks the service: process references use the MBOM
                    // historization service, system or operation references use the process
                    // historization service, and anything else is handled as a generic/asset
                    // resource association.
                    if (TypesUtil.isProcessReferenceType(wsContext, sourceType)) {
                        IMBOMHistorizationLinkAuthItf auth = MBOMHistorizationLinkProvider
                                .getMBOMHistorizationLinkAuthItf();
                        log.println(
                                "RelationAuthUtilLWC.deleteLinkInternal =>"
                                        + " IMBOMHistorizationLinkAuthItf.deleteHistorizationLink MBOM");
                        ScopeLinkOutputInfo result = auth.deleteHistorizationLink(context, source, target);
                        if (result == null || result
                                .getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
                            ExceptionUtil.ThrowWebApplicationException(wsContext, 400,
                                    "The historization link cannot be deleted");
                        }
                    } else if (TypesUtil.isSystemReferenceType(wsContext, sourceType)
                            || TypesUtil.isOperationReferenceType(wsContext, sourceType)) {
                        log.println("RelationAuthUtilLWC.deleteLinkInternal" +
                                " => IMBOMHistorizationLinkAuthItf.deleteHistorizationLink " +
                                "ROUTING");
                        ScopeLinkOutputInfo result = ProcessHistorizationLinkProvider
                                .getProcessHistorizationLinkAuthItf()
                                .deleteHistorizationLink(context, source, target);
                        if (result == null || result
                                .getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
                            ExceptionUtil.ThrowWebApplicationException(wsContext, 400,
                                    "The historization link cannot be deleted");
                        }
                    } else {
                        log.println(
                                "RelationAuthUtilLWC.deleteLinkInternal =>"
                                        + " IMBOMHistorizationLinkAuthItf.deleteHistorizationLink RESOURCE");

                        // For resources the call takes the target as the generic resource and the
                        // source as its single asset resource, one inner list per target.
                        List<List<INavBusObject>> listOfListOfAssetResources = Arrays
                                .asList(Arrays.asList(source));
                        List<List<ScopeLinkOutputInfo>> listOfResultBySourceBySource = VPLMGenericAndAssetResourceServicesProvider
                                .getGenericAndAssetResourceAuthoringFactory()
                                .dissociateAssetResourceFromGenericResource(context, Arrays.asList(target),
                                        listOfListOfAssetResources);
                        // A null or empty result is treated as a failure, so an unreported outcome
                        // never counts as a deletion.
                        if (listOfResultBySourceBySource != null
                                && !listOfResultBySourceBySource.isEmpty()) {
                            ScopeLinkOutputInfo outputInfo = listOfResultBySourceBySource
                                    .get(0).get(0);
                            if (outputInfo == null
                                    || outputInfo
                                            .getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
                                ExceptionUtil.ThrowWebApplicationException(wsContext, 400,
                                        "The historization link cannot be deleted");
                            }
                        } else {
                            ExceptionUtil.ThrowWebApplicationException(wsContext, 400,
                                    "The historization link cannot be deleted");
                        }
                    }
                    actuallyDeletedLinksPIDs.add(pid);

                } else if (connectionType.equals("DELLmiProductionSystemOutputCnxToMBOM")) {
                    LinkOutputAndErrorInfo outputInfo = ProcessMBOMOrProductProvider
                                .getProcessMBOMOrProductOutputCnxAuthItf()
                                .removeOutputCnxToMBOM(context, connectionNavBusObj);
                    checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, outputInfo);
                    
                    actuallyDeletedLinksPIDs.add(pid);
                    

                } else if (connectionType.equals("PLMReqSpecifyHowToCnx")) {
                	log.println("Entered Requirement Link deletion block");
                	IMBOMHowToCnxAuthItf mbomHowToCnxAuthService  = MBOMServicesProvider.getMBOMHowToCnxAuthItf();
                	ArrayList<INavBusObject> connectionObjects = new ArrayList<INavBusObject>();
                	connectionObjects.add(connectionNavBusObj);
					// One connection is passed, so only the first output entry is read.
					ScopeLinkOutputInfo outputInfo = (ScopeLinkOutputInfo) mbomHowToCnxAuthService.deleteGlobalHowToOrHowToLinks(context,
							connectionObjects).get(0);
					// On failure the message from the business logic is passed to the localized
					// error "RequirementLinkDeletionFailed".
					if(outputInfo.getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok){
						ExceptionUtil.ThrowWebApplicationException(wsContext, "RequirementLinkDeletionFailed",
                                new String[] { outputInfo.getMessageFromBL() });
					}
					log.println("The Requirement link with PID" + pid + "has been deleted");
					actuallyDeletedLinksPIDs.add(pid);
                	
                } else if (connectionType.equals("MfgProductionPlanning")) {
                    // Only the first information flag is set when reading implementing and
                    // implemented sides of the implement link.
                    boolean[] whatInformationNeeded = {true, false, false};
                    List<INavBusObject> listOfInputConnections = Arrays.asList(connectionNavBusObj);
                    ICommonImplementLinkNavigationItf navigationService =
                            CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
                    List<LinkRelationInformation> implementingInfo =
                            navigationService.getImplementingFromListOfLinks(wsContext.getContext(),
                            listOfInputConnections, whatInformationNeeded);
                    List<LinkRelationInformation> implementedInfo =
                            navigationService.getImplementedFromListOfLinks(wsContext.getContext(),
                                    listOfInputConnections, whatInformationNeeded);
                    LinkRelationInformation implementing = implementingInfo.get(0);
                    LinkRelationInformation implemented = implementedInfo.get(0);
                    List<List<INavBusObject>> listOfImplementings = implementing.getPointedObjects();
                    List<List<INavBusObject>> listOfImplementeds = implemented.getPointedObjects();
                    List<INavBusObject> firstListOfImplementings = listOfImplementings.get(0);
                    List<INavBusObject> firstListOfImplementeds = listOfImplementeds.get(0);
                    // Get the last object of the implementing instance list
                    List<String> implementingInstancePIDs = NavBusUtil.getPIDsFromListOfNavBus(firstListOfImplementings);
                    // Get last instance type:
                    BaseKind implementingType = NavBusUtil.getKindFromPID(
                            wsContext, implementingInstancePIDs.get(
                            implementingInstancePIDs.size() -1 ));
                    List<INavBusConnection> inputImplementingConnectionInstances = new ArrayList<INavBusConnection>();
                    List<List<INavBusConnection>> implementingConnectionInstances = new ArrayList<List<INavBusConnection>>();
                    List<INavBusObject> implementingObjectInstances = new ArrayList<INavBusObject>();
                    // Only one of the two implementing lists is filled; the other stays empty, so
                    // both can later be merged without duplicates.
                    if (implementingType == BaseKind.connection) {
                        inputImplementingConnectionInstances =
                                NavBusUtil.getListOfNavBusConnectionsFromPIDs(wsContext, implementingInstancePIDs);
                        implementingConnectionInstances = new ArrayList<List<INavBusConnection>>();
                        implementingConnectionInstances.add(inputImplementingConnectionInstances);
                    } else {
                        implementingObjectInstances = NavBusUtil
                                .getListOfNavBusObjectsFromPIDs(wsContext, implementingInstancePIDs);
                    }
                    List<INavBusConnection> firstImplementedInstances = new ArrayList<INavBusConnection>();
                    List<String> implementedInstancePIDs = NavBusUtil.getPIDsFromListOfNavBus(firstListOfImplementeds);
                    firstImplementedInstances =
                            NavBusUtil.getListOfNavBusConnectionsFromPIDs(wsContext, implementedInstancePIDs);
                    List<List<INavBusConnection>> implementedConnectionInstances = new ArrayList<List<INavBusConnection>>();
                    implementedConnectionInstances.add(firstImplementedInstances);
                    // Then we delete this implement link occurence
                    IDelImplementLinkAuthoringItf delService =
                            DelImplLinkProvider.getDelImplLinkAuthItf();
                    List<String> implementedTypes = new ArrayList<String>();
                    List<LinkOutputAndErrorInfo> outputInfoList = new ArrayList<LinkOutputAndErrorInfo>();
                    if (implementingType == BaseKind.connection) {
                        outputInfoList = delService.deleteImplementLinks(wsContext.getContext(),
                                implementingConnectionInstances, implementedConnectionInstances);
                    } else {
                        outputInfoList = delService.deleteImplementLinksOnHeaderOperations(wsContext.getContext(),
                                implementingObjectInstances, implementedConnectionInstances);
                    }
                    log.println("delete ProcessImplementLinkOcc : outputInfoList size=" + outputInfoList.size());
                    log.println("delete ProcessImplementLinkOcc : outputInfoList=" + outputInfoList);

                    // Any output entry that did not succeed fails the request with 500, before the
                    // PID is reported as deleted.
                    for (LinkOutputAndErrorInfo info : outputInfoList) {
                        if (info.getStatusValue() != LinkOutputAndErrorInfo.status.succeeded) {
                            ExceptionUtil.ThrowWebApplicationException(
                                wsContext, 500, "implement link delete failed");
                        }
                    }
                    
                    actuallyDeletedLinksPIDs.add(pid);
                    
                    // Run the business logic for the deleted implement link occurrence.
                    List<INavBus> firstListOfImplementingsAndConnections = new ArrayList<INavBus>();
                    firstListOfImplementingsAndConnections.addAll(inputImplementingConnectionInstances);
                    firstListOfImplementingsAndConnections.addAll(implementingObjectInstances);
                    blForProcessImplementLinkOcc(wsContext, firstListOfImplementingsAndConnections, firstImplementedInstances,linkDataReturn);
                } else if (connectionType.equals("DELLmiTimeConstraintCnx")) {
                	INavBusObject busObject = NavBusUtil.getNavBusObjectFromPID(wsContext, pid);
                	List<INavBusObject> busObjectList =  new ArrayList<INavBusObject>(1);
                	busObjectList.add(busObject);
                	
                	String[] peIDofConstrainingTasks = null;
            		String[] peIDofConstrainedTasks = null;
            		// The constraining and constrained task paths are read before deletion,
            		// because they cannot be navigated once the connection is removed.
            		if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Delete) ){
            			
            			// Both flags false asks for the occurrence path as PIDs only.
            			boolean[] getPointedOccurence = {false,false};
                        IVPLMTimeConstraintLinkNav timeConstraintLinkNav = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkNavItf();
            			List<LinkRelationInformation> constrainingTasks = timeConstraintLinkNav.getConstrainingFromListOfConnection(context, busObjectList, getPointedOccurence);
            			@SuppressWarnings("unchecked")
						List<List<String>> resourceRefORPathofInstances = NavBusUtil.getPointedOccurrences(constrainingTasks.get(0)); // Only one result
            			List<String> resourceRefORPathofInstance = resourceRefORPathofInstances.get(0);
            			
            			peIDofConstrainingTasks = new String[resourceRefORPathofInstance.size()];
            			for(int i = 0 ; i < resourceRefORPathofInstance.size() ; i++ ){
            				peIDofConstrainingTasks[i] = resourceRefORPathofInstance.get(i);
            			}
                		
            			List<LinkRelationInformation> constrainedTasks = timeConstraintLinkNav.getConstrainedFromListOfConnection(context, busObjectList, getPointedOccurence);
            			resourceRefORPathofInstances = NavBusUtil.getPointedOccurrences(constrainedTasks.get(0)); // Only one result
            			resourceRefORPathofInstance = resourceRefORPathofInstances.get(0);
            			
            			peIDofConstrainedTasks = new String[resourceRefORPathofInstance.size()];
            			for(int i = 0 ; i < resourceRefORPathofInstance.size() ; i++ ){
            				peIDofConstrainedTasks[i] = resourceRefORPathofInstance.get(i);
            			}
            			
            		}
            		

                    List<LinkOutputAndErrorInfo> AddTimeConstraintOutputInfoList = IVPLMTimeConstraintLinkProvider
                            .getTimeConstraintLinkAuthoringItf().deleteTimeConstraints(context, busObjectList);
                    
                    // Every output entry is checked, so one failed deletion in the list fails the
                    // whole request.
                    for (LinkOutputAndErrorInfo info : AddTimeConstraintOutputInfoList) {
                    	checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, info);
                    }
                    
            		actuallyDeletedLinksPIDs.add(pid);
                	
            		if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Delete) ){
            			
            			// The arrays are only filled when the opening was active at read time; if
            			// the opening check differs now, no update runs.
            			if( peIDofConstrainingTasks != null && peIDofConstrainedTasks != null ){
            				
            				
                			// The last element of each path is the connection whose target object
                			// is the task used by the business logic.
                			String externalIDofSourceConstrainingTask = peIDofConstrainingTasks[peIDofConstrainingTasks.length - 1]; 
                			INavBusConnection sourceConstraintLink = NavBusUtil.getNavBusConnectionFromPID(wsContext , externalIDofSourceConstrainingTask);
                			INavBusObject sourceConstTaskNavBusObj = sourceConstraintLink.getTo();
                    		String sourceConstTaskPID = NavBusUtil.getPIDFromNavBus(sourceConstTaskNavBusObj);
                    		
                    		String externalIDofSourceConstrainedTask = peIDofConstrainedTasks[peIDofConstrainedTasks.length - 1];
                			INavBusConnection sourceConstraintTo = NavBusUtil.getNavBusConnectionFromPID(wsContext , externalIDofSourceConstrainedTask);
                			INavBusObject sourceConstTaskTo = sourceConstraintTo.getTo();
                			String sourceConstToPID = NavBusUtil.getPIDFromNavBus(sourceConstTaskTo);
                			
                			// The constrained side is passed as the first pair and the
                			// constraining side as the second pair.
                			RelationAuthBLUtil util =  new RelationAuthBLUtil(wsContext,
                                    RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Delete, sourceConstToPID,
                                    externalIDofSourceConstrainedTask, sourceConstTaskPID,
                                    externalIDofSourceConstrainingTask);
                			
                			List updateList = util.computeUpdateActions();
                            executeUpdateActions(wsContext, updateList, linkDataReturn);
                			
            				
            			}
            		}
            		
                	
                } else if (connectionType.equals("DELLmiMaterialPathCnxCust")) {
                	INavBusObject busObject = NavBusUtil.getNavBusObjectFromPID(wsContext, pid);
                	List<INavBusObject> busObjectList =  new ArrayList<INavBusObject>(1);
                	busObjectList.add(busObject);
                	
                	String[] peIDofConstrainingTasks = null;
            		String[] peIDofConstrainedTasks = null;
            		if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELLmiMaterialPathCnxCust, RelationAuthBLUtil.LinkEvent.Delete) ){
            			
            			boolean[] getPointedOccurence = {false,false};
                        IVPLMProductFlowLinkMngt ProductFlowLinkMngt = IVPLMProductFlowLinkMngtProvider.getVPLMProductFlowLinkMngtItf();
            			List<LinkRelationInformation> constrainingTasks = ProductFlowLinkMngt.getConstrainingFromListOfConnection(context, busObjectList, getPointedOccurence);
            			@SuppressWarnings("unchecked")
						List<List<String>> resourceRefORPathofInstances = NavBusUtil.getPointedOccurrences(constrainingTasks.get(0)); // Only one result
            			List<String> resourceRefORPathofInstance = resourceRefORPathofInstances.get(0);
            			
            			peIDofConstrainingTasks = new String[resourceRefORPathofInstance.size()];
            			for(int i = 0 ; i < resourceRefORPathofInstance.size() ; i++ ){
            				peIDofConstrainingTasks[i] = resourceRefORPathofInstance.get(i);
            			}
                		
                		List<LinkRelationInformation> constrainedTasks = ProductFlowLinkMngt.getConstrainedFromListOfConnection(context, busObjectList, getPointedOccurence);
            			resourceRefORPathofInstances = NavBusUtil.getPointedOccurrences(constrainedTasks.get(0)); // Only one result
            			resourceRefORPathofInstance = resourceRefORPathofInstances.get(0);
            			
            			peIDofConstrainedTasks = new String[resourceRefORPathofInstance.size()];
            			for(int i = 0 ; i < resourceRefORPathofInstance.size() ; i++ ){
            				peIDofConstrainedTasks[i] = resourceRefORPathofInstance.get(i);
            			}
            			
            		}
            		

            		// This link type is removed directly through the business object rather than
            		// through a link service, so no output status is checked.
            		BusinessObject busObj =new BusinessObject(pid);
            		busObj.remove(context);
            		
            		actuallyDeletedLinksPIDs.add(pid);
                	
            		if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELLmiMaterialPathCnxCust, RelationAuthBLUtil.LinkEvent.Delete) ){
            			
            			if( peIDofConstrainingTasks != null && peIDofConstrainedTasks != null ){
            				
            				
                			String externalIDofSourceConstrainingTask = peIDofConstrainingTasks[peIDofConstrainingTasks.length - 1]; 
                			INavBusConnection sourceConstraintLink = NavBusUtil.getNavBusConnectionFromPID(wsContext , externalIDofSourceConstrainingTask);
                			INavBusObject sourceConstTaskNavBusObj = sourceConstraintLink.getTo();
                    		String sourceConstTaskPID = NavBusUtil.getPIDFromNavBus(sourceConstTaskNavBusObj);
                    		
                    		String externalIDofSourceConstrainedTask = peIDofConstrainedTasks[peIDofConstrainedTasks.length - 1];
                			INavBusConnection sourceConstraintTo = NavBusUtil.getNavBusConnectionFromPID(wsContext , externalIDofSourceConstrainedTask);
                			INavBusObject sourceConstTaskTo = sourceConstraintTo.getTo();
                			String sourceConstToPID = NavBusUtil.getPIDFromNavBus(sourceConstTaskTo);
                			
                			// The update actions are computed with the time-constraint link kind,
                			// even though the opening checked above is the material-path one.
                			RelationAuthBLUtil util =  new RelationAuthBLUtil(wsContext,
                                    RelationAuthBLUtil.Link.DELLmiTimeConstraintCnx, RelationAuthBLUtil.LinkEvent.Delete, sourceConstToPID,
                                    externalIDofSourceConstrainedTask, sourceConstTaskPID,
                                    externalIDofSourceConstrainingTask);
                			
                			List updateList = util.computeUpdateActions();
                            executeUpdateActions(wsContext, updateList, linkDataReturn);
                			
            				
            			}
            		}
            		
                	
                } else if (connectionType.equals("DELMfgResponsibilityCnx")) {
                    INavBusObject busObject = NavBusUtil.getNavBusObjectFromPID(wsContext, pid);
                    List<INavBusObject> busObjectList = new ArrayList<INavBusObject>(1);
                    busObjectList.add(busObject);

                    String instanceSourcePID = null;
                    String resourcePID = null;
                    boolean[] getPointedOccurence = {false,false};
                    IMBOMResponsibilityAuthAndNavItf responsibilityServices  = MBOMServicesProvider.getMBOMResponsibilityServices();
                    if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELMfgResponsibilityCnx, RelationAuthBLUtil.LinkEvent.Delete) ){
                    	
                        // The responsibility source and target are read before removal, since they
                        // cannot be navigated once the connection is gone.
                        INavBus sourceTypeBusObject = (INavBus) responsibilityServices.getSourcesFromResponsibilityCnxs(context, busObjectList).get(0);
                        instanceSourcePID = NavBusUtil.getPIDFromNavBus(sourceTypeBusObject);
                        LinkRelationInformation targetsFromResponsibilityCnx = (LinkRelationInformation) responsibilityServices.getTargetsFromResponsibilityCnxs(context, busObjectList, getPointedOccurence).get(0);
                        List<List<INavBusObject>> pointedObjects = targetsFromResponsibilityCnx.getPointedObjects();
                        // The first pointed entry with exactly one element is taken as the
                        // resource; if none matches, resourcePID stays null and no business-logic
                        // update runs.
                        for (List<INavBusObject> resourceRefORPathofInstance : pointedObjects) {
                            if (resourceRefORPathofInstance != null && resourceRefORPathofInstance.size() == 1) {
                                resourcePID = NavBusUtil.getPIDFromNavBus(resourceRefORPathofInstance.get(0));
                                break;
                            }
                        }
                    }

                    LinkOutputAndErrorInfo removeMfgResponsibilityCnxObj = responsibilityServices.removeMfgResponsibilityCnx(context, busObject);
                    
                    checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, removeMfgResponsibilityCnxObj);
                    
            		actuallyDeletedLinksPIDs.add(pid);
                    if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELMfgResponsibilityCnx, RelationAuthBLUtil.LinkEvent.Delete) ){
                    	
                        // A missing source or resource silently skips the update, unlike the
                        // capable resource branch which fails the request.
                        if( resourcePID != null && instanceSourcePID != null  ){

                            RelationAuthBLUtil util =  new RelationAuthBLUtil(wsContext , RelationAuthBLUtil.Link.DELMfgResponsibilityCnx, RelationAuthBLUtil.LinkEvent.Delete, resourcePID ,null, instanceSourcePID, null);
                            List updateList = util.computeUpdateActions();
                            executeUpdateActions(wsContext, updateList, linkDataReturn);

                        }

                    }

                } else if (connectionType.equals("DELFmiMfgSubstituteCnx")) {
                	INavBusObject busObject = NavBusUtil.getNavBusObjectFromPID(wsContext, pid);
                	List<INavBusObject> busObjectList =  new ArrayList<INavBusObject>(1);
                	busObjectList.add(busObject);
                	String instanceSourcePID = null;
                	String instanceTargetPID = null;
                	IMBOMSubstitutesAuthItf substituteAuthService = MBOMServicesProvider.getMBOMSubstitutesAuthItf();
                    IMBOMSubstitutesNavItf substituteNavServices = MBOMServicesProvider.getSubstituteNavServices();
                	if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELFmiMfgSubstituteCnx, RelationAuthBLUtil.LinkEvent.Delete) ){
                		
                		boolean[] whatInformation = { false, false};
                		List<LinkRelationInformation> sourceTypeBusObject = substituteNavServices.getSubstituteSourceFromListOfLinks(context,  busObjectList, whatInformation);
                		List<List<INavBusObject>> pointedObjects = sourceTypeBusObject.get(0).getPointedObjects();
                        
                		// The first single-element pointed entry on each side gives the substitute
                		// source and target PIDs.
                		for (List<INavBusObject> resourceRefORPathofInstance : pointedObjects) {
                            if (resourceRefORPathofInstance != null && resourceRefORPathofInstance.size() == 1) {
                            	instanceSourcePID = NavBusUtil.getPIDFromNavBus(resourceRefORPathofInstance.get(0));
                                break;
                            }
                        }
                		List<LinkRelationInformation> targetTypeBusObject = substituteNavServices.getSubstituteTargetFromListOfLinks(context,  busObjectList, whatInformation);
                		List<List<INavBusObject>> pointedObjectsForTargets = targetTypeBusObject.get(0).getPointedObjects();
                		for (List<INavBusObject> resourceRefORPathofInstance : pointedObjectsForTargets) {
                            if (resourceRefORPathofInstance != null && resourceRefORPathofInstance.size() == 1) {
                            	instanceTargetPID = NavBusUtil.getPIDFromNavBus(resourceRefORPathofInstance.get(0));
                            	break;
                            }
                        }
                		
                		
                		
                	}
                	
                	
                	
                	// One link is passed, so only the first output entry is checked.
                	LinkOutputAndErrorInfo removeSubstituteCnxObj = (LinkOutputAndErrorInfo) substituteAuthService.deleteSubstitueLinks(context, busObjectList).get(0);
                	checkLinkOutputAndErrorInfoForLinkDeletion(wsContext, removeSubstituteCnxObj);
                    
            		actuallyDeletedLinksPIDs.add(pid);
                    if( RelationAuthBLUtil.hasOpening(wsContext, RelationAuthBLUtil.Link.DELFmiMfgSubstituteCnx, RelationAuthBLUtil.LinkEvent.Delete) ){
                    	
                    	if( instanceSourcePID != null && instanceTargetPID != null  ){

                            // Source and target go in the second and third positions; the first
                            // and fourth stay null for this link kind.
                            RelationAuthBLUtil util =  new RelationAuthBLUtil(wsContext , RelationAuthBLUtil.Link.DELFmiMfgSubstituteCnx, RelationAuthBLUtil.LinkEvent.Delete, null ,instanceSourcePID, instanceTargetPID, null);
                            List updateList = util.computeUpdateActions();
                            executeUpdateActions(wsContext, updateList, linkDataReturn);

                        }
                    }
                }
                else {
                    ExceptionUtil.ThrowWebApplicationException(wsContext, 400,
                            "Can't delete connection type " + connectionType);
                }

            }

        } else {
            // Built PID: type|instancePID|paths
            log.println("RelationAuthUtilLWC.deleteLinkInternal Fake PID");

            // The built PID is split at its first two '|' characters; the remainder, which may
            // itself contain '|', is kept whole as the paths part.
            String type = pid.substring(0, pid.indexOf('|'));
            log.println(">>>>> connectionType: " + type);

            String piecePID = pid.substring(pid.indexOf('|') + 1);
            String instancePID = piecePID.substring(0, piecePID.indexOf('|'));
            String pathToDecode = piecePID.substring(piecePID.indexOf('|') + 1);
            // The paths part is used as it stands, with no decoding.
            String decodedPaths = pathToDecode;

            String systemInstance = null;
            if (type.equals("ProcessImplementLink")
                    || type.equals("PartialProcessImplementLink")) {
                String fromInstancePID = null;
                Map<String, String> additionalParams = new HashMap<String, String>();

              //Support of Fake PIDs in which an associated type is specified
			    INavBus navBusElement = NavBusUtil.getNavBusFromPID(wsContext, decodedPaths);
    		    String navBusType = null;
    		
    		
    		    if(navBusElement != null){
    			    navBusType = NavBusUtil.getTypeFromNavBus(navBusElement);

    		    }
			     // When the paths part is a DELFmiFunctionIdentifiedInstance, it is kept as the
			     // system instance and the implemented side is the PID it points to; otherwise the
			     // paths part is the implemented instance itself.
			     if(navBusType != null && navBusType.equals("DELFmiFunctionIdentifiedInstance")){
    			     systemInstance = decodedPaths;
    			     fromInstancePID = NavBusUtil.getToPIDFromInstancePID(wsContext, decodedPaths);
    		     }else{
    			     fromInstancePID = decodedPaths;
    		     }
            	additionalParams.put("Implementing", instancePID);
                additionalParams.put("Implemented", fromInstancePID);
                additionalParams.put("instancePID",systemInstance);
                additionalParams.put("ScopeLinkType",type);

                Map<String, Object> additionalReturnData = new HashMap<String, Object>();

                boolean isSuccess = deleteScopeLink(wsContext, additionalParams, linkDataReturn,
                        additionalReturnData);
                // A failed scope-link deletion stops the request with 500 before any PID is
                // reported.
                if (!isSuccess) {
                    ExceptionUtil.ThrowWebApplicationException(wsContext, 500,
                            "The scope link cannot be deleted");
                }
                ScopeLinkOutputInfo scopeLinkOutputInfo = (ScopeLinkOutputInfo) additionalReturnData
                        .get("DeletedLinkInfo");
                List<LinkImpactDiagnosis> diagnosisList = scopeLinkOutputInfo.getImpactDiagnosisList();
                // Only implement links the diagnosis marks as deleted are reported, and the
                // business logic runs once for each of them.
                for (LinkImpactDiagnosis diagnosis : diagnosisList) {
                    if (diagnosis.getImpactStatusValue().equals(LinkImpactDiagnosis.impactStatus.deleted)) {
                    	actuallyDeletedLinksPIDs.add(NavBusUtil.getPIDFromNavBus(
                                diagnosis.getImpactedILInfo().getConnection()));
                        
        				List<INavBus> impactedlinkserverInstanceList = diagnosis.getImplementingInstancePath();
        				List<INavBus> impactedlinkclientInstanceList = diagnosis.getImplementedInstancePath();
        				List<INavBus> inputImplementingInstances = new ArrayList<INavBus>(); 
                        List<INavBusConnection> firstImplementedInstances = new ArrayList<INavBusConnection>();
                        for( INavBus implementingInstance : impactedlinkserverInstanceList){
                        	inputImplementingInstances.add(implementingInstance);
                        }
                        for( INavBus implementedInstance : impactedlinkclientInstanceList){
                        	// Every implemented path element is cast to a connection, so the
                        	// diagnosis must return connections on the implemented side.
                        	firstImplementedInstances.add((INavBusConnection) implementedInstance);
                        }
                        blForProcessImplementLinkOcc(wsContext, inputImplementingInstances, firstImplementedInstances,linkDataReturn);
                    }
                }
                

            } else if (type.equals("ProductImplementLink")) {
            	log.println(">>>>> RelationAuthUtilLWC.deleteLinkInternal:ProductImplementLink");
                // The whole built PID is reported as deleted, not the instance PID the deletion
                // used.
                deleteProcessProductScopeInternal(wsContext, instancePID,
                		linkDataReturn);
                actuallyDeletedLinksPIDs.add(pid);

            } else if (type.equals("ProductImplementLinkOcc")) {
                // The paths part is read as a JSON list of path strings; it becomes the single
                // path list for the single instance PID.
                List decodedPathsList = JsonUtil.jsonToList(decodedPaths);

                List<String> pidPIECEList = Arrays.asList(instancePID);

                List<List<String>> pathsLists = new ArrayList<List<String>>();
                List<String> paths = new ArrayList<String>();
                for (int i = 0; i < decodedPathsList.size(); i++) {
                    paths.add((String) decodedPathsList.get(i));
                }
                pathsLists.add(paths);

                // The bulk deletion receives the return map and no PID is added here.
                deleteProcessProductImplementLinksBulkInternal(wsContext,
                        pidPIECEList, pathsLists, linkDataReturn);

            } else if (type.equals("HistorizationLinkRefRef")) {
                INavBusObject historizationLinkNavBusObject = null;

                // In a built historization PID the instance part is the source and the paths part
                // is the target.
                INavBusObject sourceNavBus = NavBusUtil.getNavBusObjectFromPID(wsContext,
                        instancePID);
                INavBusObject targetNavBus = NavBusUtil.getNavBusObjectFromPID(wsContext,
                        decodedPaths);

                String sourceType = NavBusUtil.getTypeFromNavBus(sourceNavBus);
                if (TypesUtil.isProcessReferenceType(wsContext, sourceType)) {
                    IMBOMHistorizationLinkAuthItf auth = MBOMHistorizationLinkProvider
                            .getMBOMHistorizationLinkAuthItf();
                    log.println(
                            "RelationAuthUtilLWC.deleteLinkInternal =>"
                                    + " IMBOMHistorizationLinkAuthItf.deleteHistorizationLink");
                    ScopeLinkOutputInfo result = auth.deleteHistorizationLink(context, sourceNavBus,
                            targetNavBus);
                    if (result == null || result
                            .getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
                        ExceptionUtil.ThrowWebApplicationException(wsContext, 400,
                                "The historization link cannot be deleted");
                    }
                } else if (TypesUtil.isSystemReferenceType(wsContext, sourceType)
                        || TypesUtil.isOperationReferenceType(wsContext, sourceType)) {
                    ScopeLinkOutputInfo result = ProcessHistorizationLinkProvider
                            .getProcessHistorizationLinkAuthItf()
                            .deleteHistorizationLink(context, sourceNavBus, targetNavBus);
                    if (result == null || result
                            .getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok) {
                        ExceptionUtil.ThrowWebApplicationException(wsContext, 400,
                                "The historization link cannot be deleted");
                    }
                } else {
                    // Here the source is passed as the generic resource and the target as its
                    // asset, and the result of the call is not checked.
                    List<List<INavBusObject>> listOfListOfAssetResources = Arrays
                            .asList(Arrays.asList(targetNavBus));
                    VPLMGenericAndAssetResourceServicesProvider.getGenericAndAssetResourceAuthoringFactory()
                            .dissociateAssetResourceFromGenericResource(context,
                            Arrays.asList(sourceNavBus), listOfListOfAssetResources);

                }
                actuallyDeletedLinksPIDs.add(pid);

            } else if (type.equals("ResultingProductLink")) {
                // The two fresh lists are passed empty and not read afterward.
                deleteProcessResultingProductInternal(wsContext, instancePID, linkDataReturn,
                        new ArrayList<>(), new ArrayList<>());

            } else if (type.equals("DELAssetsStructureLink")) {
                INavBusObject connectionNavBusObj =
                        NavBusUtil.getNavBusObjectFromPID(wsContext, instancePID);
                deleteCapableResourceAssetsStructureLinkInternal(
                        wsContext, connectionNavBusObj, linkDataReturn);
                actuallyDeletedLinksPIDs.add(pid);

            } else {
                ExceptionUtil.ThrowWebApplicationException(wsContext, 400,
                        "Can't delete connection type " + type);
            }

        }

        // The same map that was passed in is returned, with "deletedConnections" and any
        // business-logic data added to it.
        return linkDataReturn;
    }



}
