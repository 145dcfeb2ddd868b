package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkAuthoringItf;
import com.lanvebex.vplm.ImplLinkManagementItf.interfaces.ICommonImplementLinkNavigationItf;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;
import com.lanvebex.vplm.ProcessHowToCnx.services.ProcessHowToCnxProvider;
import com.lanvebex.vplm.ProcessImplLink.services.DelImplLinkProvider;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IDelImplementLinkAuthoringItf;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import matrix.db.Context;

/**********************************************************************
 * <b>Description</b> :
 * <dl>
 * <dt>  </dt>
 * <dd> Homogeneous connections authoring util methods
 * </dd>
 * </dl>
 **********************************************************************/
public class RelationAuthUtilLWC extends RelationAuthUtilBase{
	/**
	 * Delete Implement connections
	 * @param context webservice context
	 * @param pidPaths Paths to Implementing where the connection PIDs are found
	 * @param deletedPIDs PIDs of the deleted connections
	 * @throws Exception
	 */
	public static void deleteImplementConnections(WebServiceContext context, List<List<String>> pidPaths,  List<String> deletedPIDs) throws Exception {
		context.getLogContext().println("Entering deleteImplementConnections ...");
		// The output list is emptied first, so on return it holds only the connections deleted by
		// this call.
		deletedPIDs.clear();
		// The MfgProductionPlanning dictionary class is passed to the link navigation so that only
		// implement links of that class are returned.
		IPLMDictionaryPublicClassItf mfgPPClassItf = new IPLMDictionaryPublicFactory().getDictionary().getClass(context.getContext(), "MfgProductionPlanning");
		ICommonImplementLinkNavigationItf commonImplementLinkNavigationItf = CommonImplementLinkProvider.getCommonImplementLinkNavigationItf();
		ICommonImplementLinkAuthoringItf commonImplementLinkAuthoringItf = CommonImplementLinkProvider.getCommonImplementLinkAuthoringItf();
		
		// Get Impl Links
		List listOfListOfNavBusConnection=NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, pidPaths);
		// Each inner list holds the implement links for one entry of pidPaths, in the same order,
		// so the outer index i walks the requested paths.
		List<List<INavBusObject>> listOfImplLinks = commonImplementLinkNavigationItf.getImplLinksFromPathsOfInstancesImplementing(context.getContext(), mfgPPClassItf, listOfListOfNavBusConnection);
		
		// The loop runs only when the first entry is non-null; null entries after the first are
		// passed on to the navigation calls unchanged.
		if(null != listOfImplLinks && !(listOfImplLinks.isEmpty()) && !(listOfImplLinks.isEmpty()) && listOfImplLinks.get(0) != null) {
			for(int i=0; i<listOfImplLinks.size();i++) {
				// All three selector flags are off, so the link information is fetched without any
				// of the optional extra data the selector can request.
				boolean[] booleanSelector={false,false,false};
				List<LinkRelationInformation> listOfImplementing=commonImplementLinkNavigationItf.getImplementingFromListOfLinks(context.getContext(), listOfImplLinks.get(i), booleanSelector);
				List<LinkRelationInformation> listOfImplemented=commonImplementLinkNavigationItf.getImplementedFromListOfLinks(context.getContext(), listOfImplLinks.get(i), booleanSelector);
				// Implementing and implemented information are paired by index j, so they are used
				// only when both lists have the same size and at least one entry. Otherwise
				// nothing is deleted for this path.
				if( null != listOfImplemented && null != listOfImplementing && !listOfImplemented.isEmpty() && listOfImplemented.size()==listOfImplementing.size()) {
					int smallestSize=listOfImplementing.size();
					for (int j = 0; j < smallestSize; j++) {
						LinkRelationInformation li2 = listOfImplementing.get(j);
						LinkRelationInformation li3 = listOfImplemented.get(j);

						if(null != li2 && null != li3) {
							List<List<INavBus>> listOfImplementingPaths=li2.getPointedObjects();
							List<List<INavBus>> listOfImplementedPaths=li3.getPointedObjects();

							if(null != listOfImplementingPaths && null != listOfImplementedPaths && !listOfImplementingPaths.isEmpty() && !listOfImplementedPaths.isEmpty()) {
								// Only the first pointed path of each side is examined, and its
								// last element is the pointed object itself. For a path of 3
								// elements, index 2 is read.
								int implementingPathSize = listOfImplementingPaths.get(0).size();
								int implementedPathSize = listOfImplementedPaths.get(0).size();
								INavBus content1 = listOfImplementingPaths.get(0).get(implementingPathSize - 1);
								INavBus content2 = listOfImplementedPaths.get(0).get(implementedPathSize - 1);
								// A connection is deleted only when the implementing end still
								// resolves and the implemented end does not, meaning the
								// implemented side is gone. Connections with both ends present, or
								// with both ends missing, are kept.
								if ((content1 != null) && (content2 == null)) {
									// Index j into the link list relies on the link information
									// being returned in the same order as the links of
									// listOfImplLinks.get(i).
									INavBusObject implLinkConnection = listOfImplLinks.get(i).get(j);
									if (implLinkConnection != null) {
										LinkOutputAndErrorInfo createImplementConnectionOutputInfo = commonImplementLinkAuthoringItf.deleteImplementConnection(context.getContext(), implLinkConnection);
										// Only connections whose deletion reports success are
										// recorded. Failures are skipped silently and do not stop
										// the loop.
										if (createImplementConnectionOutputInfo.getStatusValue().equals(LinkOutputAndErrorInfo.status.succeeded)) {
											deletedPIDs.add(NavBusUtil.getPIDFromNavBus(implLinkConnection));
										}
									}
								}
							}
						}
					}
				}				
			}	
		} 	
	}
	
	/**
	 * Delete Implement connections from list of PIDs
	 * @param context webservice context
	 * @param pids list of PIDs to delete 
	 * @param deletedPIDs returned list of deleted PIDs contained in pids
	 * @throws Exception
	 */

	public static void deleteImplementConnectionsByPID(WebServiceContext context, List<String> pids, List<String> deletedPIDs) throws Exception {
		context.getLogContext().println("Entering deleteImplementConnections ...");
		ICommonImplementLinkAuthoringItf commonImplementLinkAuthoringItf = CommonImplementLinkProvider.getCommonImplementLinkAuthoringItf();
		// Each PID is handled on its own. An exception for one PID is logged and the loop goes on,
		// so a bad PID never blocks the rest.
		for (String pid : pids) {
			try {
				INavBusObject navObj = NavBusUtil.getNavBusObjectFromPID(context, pid);
				LinkOutputAndErrorInfo status = commonImplementLinkAuthoringItf.deleteImplementConnection(context.getContext(), navObj);
				
				// deletedPIDs is not cleared here, so PIDs are appended to whatever the caller
				// already put in the list.
				if (status.getStatusValue().equals(LinkOutputAndErrorInfo.status.succeeded))
					deletedPIDs.add(pid);
			} catch (Exception e) {
				ExceptionUtil.printException(e, context.getLogContext());
			}
		}
	}
	/**
	 * Delete Scope links that were broken
	 * @param context webservice context
	 * @param pids list of PIDs of reference occurrence
	 * @param deletedPIDs PIDs of the deleted connections
	 * @throws Exception
	 */
	public static void deleteBrokenScopeLinks(WebServiceContext context, List<String> pids, List<String> deletedPIDs)
			throws Exception {
		context.getLogContext().println("Entering deleteBrokenScopeLinks ...");
		// The PIDs are resolved before deletedPIDs is cleared, so a resolution failure leaves the
		// caller's list untouched.
		List<INavBusObject> navBusListBroken = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, pids);

		deletedPIDs.clear();
		IPLMDictionaryPublicClassItf mfgPPClassItf = new IPLMDictionaryPublicFactory().getDictionary().getClass(context.getContext(),
																				   "MfgProductionPlanning");
		ICommonImplementLinkNavigationItf commonImplementLinkNavigationItf = CommonImplementLinkProvider
				.getCommonImplementLinkNavigationItf();
		ICommonImplementLinkAuthoringItf commonImplementLinkAuthoringItf = CommonImplementLinkProvider
				.getCommonImplementLinkAuthoringItf();

		// Obtain the entire link
		List<List<INavBusObject>> listOfListsOfImplementConnections = commonImplementLinkNavigationItf
				.getImplLinksFromImplementingReference(context.getContext(), mfgPPClassItf, navBusListBroken);
		// There is one inner list per reference occurrence in pids, in the same order.
		int implementConnectionsListSize = listOfListsOfImplementConnections.size();
		for(int i = 0; i < implementConnectionsListSize; i++) {
			List<INavBusObject> implLinkConnection = listOfListsOfImplementConnections.get(i);
			if(null != implLinkConnection && !implLinkConnection.isEmpty()) {
				// The element at the same index i as the outer list is taken. If the inner list is
				// shorter than i+1, get throws IndexOutOfBoundsException and the method ends
				// early.
				INavBusObject implLinkConnectionBroken = implLinkConnection.get(i);
				if (implLinkConnectionBroken != null) {
					LinkOutputAndErrorInfo createImplementConnectionOutputInfo = commonImplementLinkAuthoringItf
							.deleteImplementConnection(context.getContext(), implLinkConnectionBroken);
					if (createImplementConnectionOutputInfo.getStatusValue()
							.equals(LinkOutputAndErrorInfo.status.succeeded)){
						deletedPIDs.add(NavBusUtil.getPIDFromNavBus(implLinkConnectionBroken));
					}
				}
			}
		}
	}

	/**
	 * Check if broken scope to a deleted/peeled off Product
	 * @param context web service context
	 * @param pid PID of reference occurrence
	 * @param link name of scope link
	 * @return true if a scope link exists and its pointed object was deleted
	 */
	private static boolean ifProductImplementLinkExistsAndProductIsDeleted(WebServiceContext context, String pid, RelationAuthBLUtil.Link link){
		boolean isOrphanScope=false;
		String pidPointedObject = null;

		try {
			INavBusObject navBusDocumentOccProduct = NavBusUtil.getNavBusObjectFromPID(context, pid);
			IMBOMNavigationServices navMBOM = MBOMServicesProvider.getNavigationServices();
			List<INavBusObject> navBusList = Collections.singletonList(navBusDocumentOccProduct);
			// Only the first selector flag is set for the scoped-reference query.
			boolean[] boolSelectors = { true, false, false };
			LinkRelationInformation pptProductImplLinkInfo = null;
			if (link.equals(RelationAuthBLUtil.Link.ProductImplementLink)) {
				// The singleton input list yields one result, so index 0 is the answer for pid.
				// When there is no full scope, partial scopes are tried next.
				pptProductImplLinkInfo = navMBOM.getScopedReferencesFromList(context.getContext(), navBusList, boolSelectors).get(0);
				if(null == pptProductImplLinkInfo)
					pptProductImplLinkInfo = navMBOM.getPartialScopedReferencesFromList(context.getContext(), navBusList, boolSelectors).get(0);
			}

			if(null != pptProductImplLinkInfo)
				pidPointedObject = pptProductImplLinkInfo.getPIDOfDeletedPointedObject(0, 0);


			// The result is true only when a scope link was found and its target was deleted. Any
			// exception also yields false, so callers cannot tell an error apart from an intact
			// scope.
			isOrphanScope=pptProductImplLinkInfo != null && pidPointedObject != null ;
		}catch(Exception e) {
			ExceptionUtil.printException(e, context.getLogContext(),"Error validating if a broken scope link exists");
		}

		return isOrphanScope;
	}
	
	/**
	 * Check if broken scope to a Product is deleted
	 * @param context webservice context
	 * @param processID PID of reference occurrence
	 * @param productID product to validate against the reference
	 * @return isScopeLinkBroken Boolean value wether the scope link is broken because the product was deleted
	 * @throws WebApplicationException
	 */
	public static Response validateBrokenScope(WebServiceContext context, String processID, String productID)
			throws WebApplicationException {
		Response response = null;
		// Both inputs are validated before the try block, so a failed check is thrown to the
		// caller instead of being turned into a response. productID is only validated and plays no
		// part in the check.
		ExceptionUtil.checkInputPID(context, "processID", processID);
		ExceptionUtil.checkInputPID(context, "productID", productID);
		try {
			Map<String, Object> outputMap = new HashMap<>();
			boolean isScopeLinkBroken = ifProductImplementLinkExistsAndProductIsDeleted(context, processID, RelationAuthBLUtil.Link.ProductImplementLink);
			outputMap.put("isScopeLinkBroken",isScopeLinkBroken);
			response = Response.ok(JsonUtil.convertToJsonString(outputMap)).build();
		} catch (Exception e) {
			response = ExceptionUtil.printException(e, context.getLogContext());
		}
		return response;

	}
	
	/**
	 * Delete a scope link
	 * @param context webservice context
	 * @param deleteScopeLinkParams input parameters
	 * @param outputMapMigrated old output response for deletion
	 * @param outputMapLWC output response for deletion
	 * @return boolean value if scope link was deleted
	 * @throws Exception
	 */
	public static boolean deleteScopeLink(WebServiceContext context, Map<String, String> deleteScopeLinkParams, Map<String, Object> outputMapMigrated, Map<String, Object> outputMapLWC) throws Exception {
		boolean isDeleted=false;
		Context contextMQL = context.getContext();
		// This cast assumes the caller already put a mutable "deletedConnections" list into
		// outputMapMigrated. If the key is missing, a successful deletion ends in a
		// NullPointerException at the add below.
		List<String> deletedConnectionsList = (List) outputMapMigrated.get("deletedConnections");

		String implementingPID = deleteScopeLinkParams.get("linkPID");
		String scopelinkType = deleteScopeLinkParams.get("ScopeLinkType");
		String implementingPPRPID = deleteScopeLinkParams.get("Implementing");
		String implementedPPRPID = deleteScopeLinkParams.get("Implemented");
		String instancePID = deleteScopeLinkParams.get("instancePID");
		String isImpactedILsToBeDeleted = deleteScopeLinkParams.get("isImpactedILsToBeDeleted");

		// Only the exact string "FALSE" selects deletion of a single connection. A null value or
		// any other value deletes the whole scope link.
		if (isImpactedILsToBeDeleted != null && isImpactedILsToBeDeleted.equals("FALSE")) { //Deletion of a connection
			if (implementingPID != null) {
				INavBusObject connectionToDelete = NavBusUtil.getNavBusObjectFromPID(context, implementingPID);
				ICommonImplementLinkAuthoringItf commonImplementLinkAuthoringItf = CommonImplementLinkProvider.getCommonImplementLinkAuthoringItf();
				LinkOutputAndErrorInfo createImplementConnectionOutputInfo = commonImplementLinkAuthoringItf.deleteImplementConnection(contextMQL, connectionToDelete);

				if (createImplementConnectionOutputInfo.getStatusValue().equals(LinkOutputAndErrorInfo.status.succeeded))
					isDeleted = true;
			}

		} else {//Deletion of a scope link as a whole

			IDelImplementLinkAuthoringItf delImplementLinkAuthoringItf = DelImplLinkProvider.getDelImplLinkAuthItf();

			INavBusObject implementingNavBus = NavBusUtil.getNavBusObjectFromPID(context, implementingPPRPID);
			ScopeLinkOutputInfo deletedLink = null;
			INavBusObject implementedNavBus = null;

			// When the implemented object still exists as a business object, the regular
			// scope-link deletion is used. Otherwise it is treated as broken and handed over by
			// PID.
			if (NavBusUtil.isValidPID(context, implementedPPRPID , BaseKind.businessobject)) {
				implementedNavBus = NavBusUtil.getNavBusObjectFromPID(context, implementedPPRPID);

				deletedLink = delImplementLinkAuthoringItf.deleteScopeLink(contextMQL, implementingNavBus, implementedNavBus,
						instancePID != null ? NavBusUtil.getNavBusConnectionFromPID(context, instancePID) : null);
			} else {
				deletedLink = delImplementLinkAuthoringItf.deleteBrokenScopeLink(contextMQL, implementingNavBus, implementedPPRPID, instancePID);
			}

			if (deletedLink.getErrorStatusValue().equals(ScopeLinkOutputInfo.errorStatus.ok)) {
				isDeleted = true;
			}

			if(outputMapLWC != null) {
				// The deletion output is reported even when the deletion failed, so callers must
				// check the error status themselves.
				outputMapLWC.put("DeletedLinkInfo", deletedLink);
			}
		}
		if(isDeleted)
			deletedConnectionsList.add(scopelinkType + "|"+ implementingPPRPID + "|" + ((instancePID != null) ? instancePID : implementedPPRPID));
		
		return isDeleted;
	}
	
	/**
	 * Reroute a scope link of Manufactured Part
	 * @param context webservice context
	 * @param referenceDocumentOccurrence reference document occurence
	 * @param workAreaProduct comma separated PIDs of the product path, the last one being the target object
	 * @param temp result report receiving the rerouted connection
	 * @return true if the scope link was rerouted
	 * @throws Exception 
	 */
	public static boolean reroutMfgPartScopeLinkInternal(WebServiceContext context, String referenceDocumentOccurrence, String workAreaProduct, Map<String, Object> temp) throws Exception{
		boolean reroutedJustCreatedConnection = false;
		List<String> connectionsToDelete = new ArrayList<String>();
		String connectionToDeletePID = workAreaProduct;
		// The last comma-separated PID is the target. The PIDs before it are the path connections;
		// for "a,b,c" the target is "c" and the path is [a,b]. Without a comma the path list stays
		// empty.
		int lastSeparatorIndex = workAreaProduct.lastIndexOf(',');
		if(lastSeparatorIndex != -1) {
			connectionToDeletePID = workAreaProduct.substring(lastSeparatorIndex + 1);
			// The target is removed by text replacement, which drops every occurrence of ",c" and
			// not only the trailing one.
			connectionsToDelete = Arrays.asList(workAreaProduct.replace("," + connectionToDeletePID ,"").split(","));
		}

		List navBusToDeleteConnections = NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, connectionsToDelete);
		INavBusObject connectionToDelete = NavBusUtil.getNavBusObjectFromPID(context, connectionToDeletePID);
		INavBusObject docOccNavBusObject = NavBusUtil.getNavBusObjectFromPID(context, referenceDocumentOccurrence);

		List listToReroute = new ArrayList();
		listToReroute.addAll(navBusToDeleteConnections);
		// The full path is the connections followed by the target, and it is wrapped as a single
		// path for the single document occurrence.
		listToReroute.add(connectionToDelete);

		List<INavBusObject> navBusList = Arrays.asList(docOccNavBusObject);
		List connectionsListToDelete = Arrays.asList(listToReroute);
		List<ScopeLinkOutputInfo> rerouteScopeLinkOnManufacturedPartOutputsList = MBOMServicesProvider.getAuthoringServices().rerouteScopeLinkOnManufacturedPart(context.getContext(), navBusList, connectionsListToDelete);
		ScopeLinkOutputInfo rerouteScopeLinkOnManufacturedPartsOutputs = rerouteScopeLinkOnManufacturedPartOutputsList.get(0);

		if(rerouteScopeLinkOnManufacturedPartsOutputs != null) {
			if(rerouteScopeLinkOnManufacturedPartsOutputs.getErrorStatusValue() ==  ScopeLinkOutputInfo.errorStatus.ok) {
				reroutedJustCreatedConnection=true;
				// The result is added only when the caller's report already has a "connections"
				// list. This guard makes the later else branch unreachable.
				if(null!=temp && temp.containsKey("connections")) {
					Map encodedPID =  new HashMap<>();
					// The PID encodes the link type, the reference occurrence and a JSON array of
					// the full product path.
					encodedPID.put("PID", "ProductImplementLink" + '|'+ referenceDocumentOccurrence + '|'+JsonUtil.convertToJsonString(Arrays.asList(workAreaProduct.split(","))));
					Map<String, Object> sourceAttrs = AttributesUtilLWC.getAttributesByINavBus(context, docOccNavBusObject, "from");
					Map<String, Object> destinationAttrs = AttributesUtilLWC.getAttributesByINavBus(context, connectionToDelete, "to");
					encodedPID.putAll(sourceAttrs);
					encodedPID.putAll(destinationAttrs);
					ArrayList<Map> connections= null;
					if(temp.containsKey("connections")){
						connections=(ArrayList<Map>)temp.get("connections");
					}else{
						connections=new ArrayList<Map>();
					}

					connections.add(encodedPID);
				}
			}
		}
		return reroutedJustCreatedConnection;
	}
	/**
	 * Create Requirement link
	 * @param context webservice context
	 * @param sourceID source PID
	 * @param requirementID PID of requirement context
	 * @return Response or exception/error if no link was created
	 */
	public static Response createRequirementHowToLink(WebServiceContext context, String sourceID, String requirementID) {
		LogContext logs = context.getLogContext();
		logs.println("Entering createRequirementLink (LWC) ...");

		Response responseObject = null;
		ExceptionUtil.checkInputPID(context, "requirementID", requirementID);
		ExceptionUtil.checkInputPID(context, "sourceID", sourceID);
		
		try {
			Map<String, Object> report = createResultReport();
			createRequirementHowToLinkInternal(context, sourceID, requirementID, report);

			// The commit happens before the report is read, so the link stays created even if
			// building the response throws afterwards.
			AuthenticateUtilLWC.commitContext(context);

			List<Map> connectionsList = (List<Map>) report.get("connections");
			// The last entry of "connections" is taken as the new link, which assumes the report
			// listed no connections added after it.
			Map<String, Object> createdConnection = (Map<String, Object>) connectionsList.get(connectionsList.size() - 1 );
			String connectionPID = (String)((Map) createdConnection.get("attributesValue")).get("PID");
			responseObject = Response.created(context.getURI(connectionPID)).entity(
					JsonUtil.convertToJsonString(report)).build();

		} catch( WebApplicationException wapExcep)  {
			logs.println(ExceptionUtil.getStackTrace(wapExcep));
			responseObject = wapExcep.getResponse();
		} catch ( Exception e) {
			logs.println(ExceptionUtil.getStackTrace(e));
			responseObject= ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		return responseObject;
	}
	/**
	 * Create a requirement how-to link and add the created connection to the report.
	 * @param context webservice context
	 * @param processID source PID
	 * @param requirementID PID of requirement context
	 * @param report result report; the created connections are added to its "connections" list
	 * @throws WebApplicationException
	 * @throws Exception
	 */
	public static void createRequirementHowToLinkInternal(WebServiceContext context, String processID,
			String requirementID, Map<String, Object> report) throws WebApplicationException, Exception {
		// The single-item call goes through the bulk path using one-element lists.
		List<String> processIDAsList = new ArrayList<String>(1);
		processIDAsList.add(processID);
		List<String> requirementIDAsList = new ArrayList<String>(1);
		requirementIDAsList.add(requirementID);
		createRequiremenHowTotLinkBulkInternal(context, processIDAsList, requirementIDAsList, report);
	}
	/**
	 * Create requirement how-to links and add the created connections to the report.
	 * The links created are in order according to their respective sourceIDs and requirementIDs
	 * @param context webservice context
	 * @param sourceIDs source PIDs
	 * @param requirementIDs PIDs of requirement context 
	 * @param report result report; the created connections are added to its "connections" list
	 * @throws WebApplicationException
	 * @throws Exception
	 */
	public static void createRequiremenHowTotLinkBulkInternal(WebServiceContext context, List<String> sourceIDs, List<String> requirementIDs,
			Map<String, Object> report) throws WebApplicationException, Exception {

		List<ScopeLinkOutputInfo> createGlobalRequirmentOutput = null;
		LogContext logs = context.getLogContext();
		List<INavBusObject> sourcesAsNavBusList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, sourceIDs);	
		List<INavBusObject> requirementsAsNavBusList = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, requirementIDs);
		IPLMDictionaryPublicFactory pLMDictionaryPublicFactory = new IPLMDictionaryPublicFactory();
		IPLMDictionaryPublicClassItf vpmReqSpecifyHowToCnxItf =  pLMDictionaryPublicFactory.getDictionary().getClass(context.getContext(), "PLMReqSpecifyHowToCnx");

		//Get source type
		INavBusObject inavBusObj = sourcesAsNavBusList.get(0);
		String type = NavBusUtil.getTypeFromNavBus(inavBusObj);

		if(TypesUtil.isProcessReferenceType(context, type) || TypesUtil.isServicesReferenceType(context, type)) { 
			//MSO Type
			createGlobalRequirmentOutput = MBOMServicesProvider.getMBOMHowToCnxAuthItf().createGlobalHowToOrHowToLinks(context.getContext(),vpmReqSpecifyHowToCnxItf, sourcesAsNavBusList, requirementsAsNavBusList);
		}else if (TypesUtil.isOperationReferenceType(context, type) || TypesUtil.isSystemReferenceType(context, type)) {
			// For a source type outside these four kinds, no service is called and the output
			// stays null, so the get below throws NullPointerException.
			createGlobalRequirmentOutput = ProcessHowToCnxProvider.getProcessHowToCnxAuthItf().createGlobalHowToOrHowToLinks(context.getContext(),vpmReqSpecifyHowToCnxItf, sourcesAsNavBusList, requirementsAsNavBusList);
		}


		// Only the first output status is checked. Later entries in a bulk call are assumed to
		// have succeeded.
		ScopeLinkOutputInfo status = createGlobalRequirmentOutput.get(0);

		if (status.getErrorStatusValue() != ScopeLinkOutputInfo.errorStatus.ok){
			if(status.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.SLAlreadyExistingSolved || status.getErrorStatusValue() == ScopeLinkOutputInfo.errorStatus.SLAlreadyExistingBroken){
				// An existing link, whether resolved or broken, is reported as LinkAlreadyExists;
				// every other non-ok status becomes a 500 error.
				ExceptionUtil.ThrowWebApplicationException(context, "LinkAlreadyExists");
			}else{
				ExceptionUtil.ThrowWebApplicationException(context, 500, "The link cannot be created, status is " + status.getErrorStatusValue());
			}
		}
		logs.println(String.format("Creation of requirement link betweeen %s and %s succeded", sourceIDs.get(0), requirementIDs.get(0)));

		//Succeeded, add information
		if(null != report && report.containsKey("connections")){
			List<Map> connections = (List)report.get("connections");
			// Outputs are matched by index to sources and requirements, so all three lists must
			// have the same length and order.
			for (int i = 0; i < createGlobalRequirmentOutput.size(); i++) {
				Map<String, Object> connectionsAttributes = AttributesUtilLWC.getAttributesByINavBus(context, createGlobalRequirmentOutput.get(i).getConnection(), null);
				Map<String, Object> sourceAttr = AttributesUtilLWC.getAttributesByINavBus(context, sourcesAsNavBusList.get(i), "from");
				Map<String, Object> toAttr = AttributesUtilLWC.getAttributesByINavBus(context, requirementsAsNavBusList.get(i), "to");			
				//Rename attributes for compatibility
				Map<String, Object> toAttributesValues = (Map<String, Object>)toAttr.get("to.attributesValue");
				// For PPR requirements, the name and description are copied from the type-specific
				// Title and description attributes into the PLMEntity keys that clients read.
				if(toAttributesValues.containsKey("PPRTYPE") && toAttributesValues.get("PPRTYPE").equals("REQUIREMENT")){ //If a PPRReq, use RMB attributes
					String typeInternalName = (String)toAttributesValues.get("type");
					toAttributesValues.put("PLMEntity.V_Name", toAttributesValues.get(typeInternalName + ".Title"));
					toAttributesValues.put("PLMEntity.V_description", toAttributesValues.get(typeInternalName + ".description"));
				}
				
				connectionsAttributes.putAll(sourceAttr);
				connectionsAttributes.putAll(toAttr);
				connections.add(connectionsAttributes);
			}
		}
	}
	
	/**
	 * Create a Assets structure link as the CapableResourceAssetsStructure for system
	 * @param context webservice context
	 * @param systemID system PID
	 * @param resourceID PID of resource
	 * @return Response or exception/error if no link was created
	 */
	public static Response createCapableResourceAssetsStructureLinkForSystem(WebServiceContext context, String systemID, String resourceID) {

		LogContext logs = context.getLogContext();
		logs.println("Entering createCapableResourceAssetsStructureLinkForSystem ...");

		Response responseObject = null;
		
		ExceptionUtil.checkInputPID(context, "systemID", systemID);
		ExceptionUtil.checkInputPID(context, "resourceID", resourceID);
		
		try {
			Map<String, Object> report = createResultReport();
			List<String> systemIDAsList = new ArrayList<String>(1);
			systemIDAsList.add(systemID);
			List<String> resourceIDAsList = new ArrayList<String>(1);
			resourceIDAsList.add(resourceID);
			// Delete if exists
			String linkPID = getExistingAssetsStructureLinkPID(context,NavBusUtil.getNavBusObjectFromPID(context, systemID),"DELAssetsStructureLink");
			// An existing assets-structure link on the system is deleted first, so the system ends
			// up with only the newly created link.
			if(!linkPID.isEmpty()) {
				deleteLinkInternal(context, linkPID, report);
			}
			createCapableResourceAssetsStructureLinkBulkInternal(context, systemIDAsList, resourceIDAsList, report);
			
			List<Map<String, Object>> connectionsList = (List<Map<String, Object>>) report.get("connections");
			Map<String, Object> createdConnection = (Map<String, Object>) connectionsList.get(connectionsList.size() - 1);
			String connectionPID = (String) createdConnection.get("PID");
			responseObject = Response.created(context.getURI(connectionPID)).entity(JsonUtil.convertToJsonString(report)).build();
			// Here the commit comes after the response is built, so any failure while building it
			// leaves nothing committed.
			AuthenticateUtilLWC.commitContext(context);

		} catch( WebApplicationException wapExcep)  {
			logs.println(ExceptionUtil.getStackTrace(wapExcep));
			responseObject = wapExcep.getResponse();
		} catch ( Exception e) {
			responseObject= ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		return responseObject;
	}
}
