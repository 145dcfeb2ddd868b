package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMAuthoringServices;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.vplm.ProcessImplLink.services.DelImplLinkProvider;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IDelImplementLinkAuthoringItf;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import matrix.db.Context;

public class RelationAuthUtilLWC extends RelationAuthUtilBase {

	/**
	 * Creates product implement links between process paths and product paths paired by index.
	 * Each inner list is a PID path whose last element is the concrete object, so no inner list
	 * may be empty.
	 */
	public static void createProcessProductImplementLinksBulkInternal(WebServiceContext context, List<List<String>> listOfPIDsFrom, List<List<String>> listOfPIDsTo, Map<String, Object> updateState) throws Exception {
		List<List<INavBusConnection>> listOfListOfNavBusConnectionsTo = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, listOfPIDsTo);
		IMBOMAuthoringServices mbomauthservices = MBOMServicesProvider.getAuthoringServices();
		List<String> listOfPIDsToFinalConcrete = new ArrayList<String>(listOfPIDsFrom.size());
		for (List<String> plCandi : listOfPIDsFrom) {
			// Only the last PID of each source path is kept; it is the concrete element used as
			// the link source in the result and in authorization.
			listOfPIDsToFinalConcrete.add(plCandi.get(plCandi.size() - 1));
		}
		List<List<INavBusConnection>> listOfListOfNavBusPLPOC = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, listOfPIDsFrom);

		List<INavBusConnection> listOfNavBusTuplesFinal = new ArrayList<INavBusConnection>(listOfListOfNavBusPLPOC.size());
		for (List<INavBusConnection> listOfNavBusIOFinal : listOfListOfNavBusPLPOC) {
			// The last connection of each path is paired with the PID above by index, so both
			// lists must stay aligned with listOfPIDsFrom.
			listOfNavBusTuplesFinal.add( listOfNavBusIOFinal.get(listOfNavBusIOFinal.size()-1) );
		}
		// The service returns a raw list, which is cast to the element type; the results are then
		// checked in turn and the first failing link throws.
		List<LinkOutputAndErrorInfo> listOfTupleCreated = (List<LinkOutputAndErrorInfo>) (List) mbomauthservices.createMBOMImplementLinks(context.getContext(), listOfListOfNavBusPLPOC, listOfListOfNavBusConnectionsTo);
		for (LinkOutputAndErrorInfo itemLinkOutputCur : listOfTupleCreated) {
			checkLinkOutputAndErrorInfoForLinkCreation(context, itemLinkOutputCur, false);
		}

		List<Map<String, Object>> listOfLinksCreated = new ArrayList<Map<String, Object>>();
		// Results are appended to a "connections" list already in updateState when one exists, so
		// bulk callers can collect all links in one report; with a null updateState the list is
		// local and discarded.
		if (updateState != null) {
			if (updateState.containsKey("connections")) {
				listOfLinksCreated = (ArrayList<Map<String, Object>>) updateState.get("connections");
			} else {
				updateState.put("connections", listOfLinksCreated);
			}
		}

		// Build resultset list
		for (int itemIndex = 0; itemIndex < listOfPIDsToFinalConcrete.size(); itemIndex++) {
			String pidCur = listOfPIDsToFinalConcrete.get(itemIndex);
			INavBusConnection navbusPRCCur = listOfNavBusTuplesFinal.get(itemIndex);
			List<String> plConcreteCur = listOfPIDsTo.get(itemIndex);
			List<INavBusConnection> listOfNavBusPlCandi = listOfListOfNavBusConnectionsTo.get(itemIndex);

			// The authorization rules run only when an opening is defined for creating this link
			// type; the result entry is added either way.
			if (RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Create)) {
				String fromPidToSearch = pidCur;
				String fromObjPIDSearch = NavBusUtil.getPIDFromNavBus(navbusPRCCur.getTo()); 

				String toPidToSearch = plConcreteCur.get(plConcreteCur.size()-1);
				String toObjPIDSearch = NavBusUtil.getPIDFromNavBus(listOfNavBusPlCandi.get(listOfNavBusPlCandi.size()-1).getTo()); 

				RelationAuthBLUtil linkAuth = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.ProductImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Create, toObjPIDSearch, toPidToSearch, fromObjPIDSearch, fromPidToSearch);
				Map<String, Map<String, Object>> linkUpdateActions = linkAuth.computeUpdateActions();
				RelationAuthUtilLWC.executeUpdateActions(context, linkUpdateActions, updateState);
			} 

			HashMap<String, Object> updateStateForCurrentLink = new HashMap<>();
			getConnectionAttributesForImplementLink(context, pidCur, plConcreteCur, updateStateForCurrentLink);
			listOfLinksCreated.add(updateStateForCurrentLink);
		}
	}

	public static Response createProcessProductImplement(WebServiceContext context, String processPID, String[] productPIDs) throws WebApplicationException {
		String methodName = "createProcessProductImplement (LWC)";
		context.getLogContext().println("Entering " + methodName + " ...");
		String URISuffix = null;
		ExceptionUtil.checkInputPID (context, "processID", processPID);
		ExceptionUtil.checkInputPID (context, "productID", productPIDs);

		Map<String, Object> updateState = createResultReport();

		try {
			createProcessProductImplementInternal(context, processPID, productPIDs, updateState);
			AuthenticateUtilLWC.commitContext(context);
			ArrayList<Map<String, Object>> attDataBTN = (ArrayList<Map<String, Object>>)updateState.get("connections");
			// The Location header points to the PID of the last link reported, so an empty
			// connection list throws IndexOutOfBoundsException and is answered through the generic
			// exception handler.
			Response resp = Response.created(context.getURI((String) attDataBTN.get(attDataBTN.size()-1).get("PID")))
					.entity(JsonUtil.convertToJsonString(updateState)).build();
			return resp;
		} catch (WebApplicationException serviceException) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(serviceException));
			return serviceException.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			// The session is closed on every path, including after a failure response, so the
			// commit above must happen inside the try block.
			AuthenticateUtilLWC.closeSession(context);
		}
	}

	/**
	 * Wraps one process and its product path into single-entry batches, so the bulk method creates
	 * exactly one link.
	 */
	public static void createProcessProductImplementInternal(WebServiceContext context, String processPIDDecoded, String[] productPIDsDecoded, Map<String, Object> updateState) throws Exception{
		List<String> listOfTupleDomain = new ArrayList<String>(1);
		listOfTupleDomain.add(processPIDDecoded);
		List<List<String>> listOfTuplesFrom  = new ArrayList<List<String>>(1);
		List<String> listOfTupleRange = Arrays.asList(productPIDsDecoded);
		listOfTuplesFrom.add(listOfTupleRange);
		createProcessProductImplementLinksBulkInternal(context, Arrays.asList(listOfTupleDomain), listOfTuplesFrom, updateState);
	}

	private static void getConnectionAttributesForImplementLink(WebServiceContext context, String fromObjPID, List<String> listConcreteFrom, Map<String, Object> connectionAttributes) throws Exception {
		
		// The target PID list is written as JSON
		String PIDForLPC = JsonUtil.convertToJsonString(listConcreteFrom);
		// Make a proper PID from the link type, the source PID and the target PIDs
		PIDForLPC = "ProductImplementLinkOcc|" + fromObjPID + "|" + PIDForLPC;
		
		// A null map is replaced by a local one, so the caller never sees the values written
		// below.
		if (connectionAttributes == null) {
			connectionAttributes = new HashMap<String, Object>();
		}

		connectionAttributes.put("PID", PIDForLPC);
		connectionAttributes.put("from.PID", fromObjPID);
		connectionAttributes.put("to.PID", listConcreteFrom);

		INavBusConnection navbusLPC = NavBusUtil.getNavBusConnectionFromPID(context, fromObjPID);
		// Add attributes to result map
		connectionAttributes.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navbusLPC, "from"));
		// The "to" attributes are read from the last PID of the target path only.
		INavBusConnection navbusLPClastConnection = NavBusUtil.getNavBusConnectionFromPID(context, listConcreteFrom.get(listConcreteFrom.size()-1));
		// Add attributes to result map
		connectionAttributes.putAll(AttributesUtilLWC.getAttributesByINavBus(context, navbusLPClastConnection, "to"));
		
	}

	/**
	 * Inserts an object as a predecessor
	 * @param context
	 * @param businessObjectFrom
	 * @param predecessor
	 * @return the created connection, or null when the insertion did not succeed
	 */
	public static INavBusConnection insertInstallAsPredecessors(WebServiceContext context,
			INavBusObject businessObjectFrom,INavBusObject predecessor)  {
		String methodName = "insertInstallAsPredecessors (LWC)";
		context.getLogContext().println("Entering " + methodName + " ...");
		INavBusConnection navBusObject =null;
		try {

			List<INavBusObject> predecessors = new ArrayList<>();
			predecessors.add(predecessor);
			IMBOMAuthoringServices authoringServices = MBOMServicesProvider.getAuthoringServices();
			List<LinkOutputAndErrorInfo> navBusObjectsLinks = authoringServices.insertMBOMPredecessors(context.getContext(), businessObjectFrom, predecessors ,null);
			if(!navBusObjectsLinks.isEmpty()) {
				LinkOutputAndErrorInfo linkInfo = navBusObjectsLinks.get(0);
				// Only the status named "succeeded" yields a connection, and only the first
				// predecessor of the first result is returned. Any exception is printed and turns
				// into a null return.
				if(linkInfo.getStatusValue().name().equals("succeeded")) {
					navBusObject = (INavBusConnection) linkInfo.getPredecessor().get(0);  
				}
			} 
		} catch (Exception e) { 
			e.printStackTrace();

		}
		return navBusObject;
	}



	/**
	 * Creates an explicit DR link by inserting a connection as a predecessor
	 * @param context
	 * @param businessObject
	 * @param resource
	 * @return the created connection, or null when the insertion did not succeed
	 */
	public static INavBusConnection createExplicitDRLink(WebServiceContext context,
			INavBusConnection businessObject,INavBusConnection resource)  {
		String methodName = "createExplicitDRLink (LWC)";
		context.getLogContext().println("Entering " + methodName + " ...");
		INavBusConnection navBusObject =null;
		try {

			List<INavBusObject> predecessors = new ArrayList<>();
			predecessors.add(resource);
			IMBOMAuthoringServices authoringServices = MBOMServicesProvider.getAuthoringServices();
			List<LinkOutputAndErrorInfo> navBusObjectsLinks = authoringServices.insertMBOMPredecessors(context.getContext(), businessObject, predecessors ,null);
			if(!navBusObjectsLinks.isEmpty()) {
				LinkOutputAndErrorInfo linkInfo = navBusObjectsLinks.get(0);
				if(linkInfo.getStatusValue().name().equals("succeeded")) {
					navBusObject = (INavBusConnection) linkInfo.getPredecessor().get(0);  
				}
			} 
		} catch (Exception e) { 
			e.printStackTrace();

		}
		return navBusObject;
	}

	/**
	 * Deletes an Explicit DR Link.
	 *
	 * @param context         the context
	 * @param explicitDRLink  the explicit DR link
	 * @throws Exception
	 */
	public static void deleteExplicitDRLink(WebServiceContext context, INavBusConnection explicitDRLink) throws Exception 
	{
		String methodName = "deleteExplicitDRLink (LWC)";
		context.getLogContext().println("Entering " + methodName + " ...");

		List<Oxid> tuplePredecessors = MBOMServicesProvider.getNavigationServices().getPredecessors(context.getContext(), NavBusUtil.getOxid(explicitDRLink));
		// Only a link with a predecessor is deleted
		if (!tuplePredecessors.isEmpty() && tuplePredecessors.size() != 0) {
			INavBusConnection navBusTupleParent = NavBusUtil.getNavBusConnectionFromOxid(context, tuplePredecessors.get(0));
			MBOMServicesProvider.getAuthoringServices().DeleteExplicitDRBetweenSucessorAndPredecessor(context.getContext(), explicitDRLink, navBusTupleParent);
		}
		context.getLogContext().println("Leaving "+ methodName + " ... Explicit DR Link deleted Succesfully");
	}

	public static Response createOperationProcessImplement(WebServiceContext context, String[] processPIDs, String[] operationPIDs, Map<String, Object> updateStateData) throws WebApplicationException {
		String methodName = "createOperationProcessImplement (LWC)";
		context.getLogContext().println("Entering " + methodName + " ...");
		String URISuffix = null;

		String roleOnImplLink = null;
		String rootIdAttr = null;

		try {
			Map<String, Object> updateState = createResultReport();
			if(updateStateData != null) {
				if (updateStateData.containsKey("roleOnImplementLink")) {
					roleOnImplLink = (String) updateStateData.get("roleOnImplementLink");
				}
				// The rootIdAttr value passed on comes from the "roleootb" key of the request
				// data.
				if (updateStateData.containsKey("roleootb")) {
					rootIdAttr = (String) updateStateData.get("roleootb");
				}
			}
			// The process PIDs are passed as the concrete source path and the operation PIDs as
			// the target path.
			createOperationProcessImplementInternal(context, Arrays.asList(processPIDs), Arrays.asList(operationPIDs), roleOnImplLink, rootIdAttr, null,null, updateState);
			AuthenticateUtilLWC.commitContext(context);
			ArrayList<Map<String, Object>> attDataBTN = (ArrayList<Map<String, Object>>)updateState.get("connections");
			Response resp = Response.created(context.getURI((String) attDataBTN.get(attDataBTN.size()-1).get("PID")))
					.entity(JsonUtil.convertToJsonString(updateState)).build();
			return resp;
		} catch (WebApplicationException serviceException) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(serviceException));
			return serviceException.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
	}
	
	/**
	 * Builds single-entry lists so the bulk method handles exactly one link. Null role, quantity
	 * or unit entries skip those updates there.
	 */
	public static void createOperationProcessImplementInternal(WebServiceContext context, List<String> listConcreteFrom, List<String> processPIDs, String roleOnImplLink, String rootIdAttr, Double numConsumedPart, String UoMOnImplLink, Map<String, Object> updateState) throws Exception {
		List<List<String>> listOfTuplesFrom = new ArrayList<List<String>> (1);
		listOfTuplesFrom.add(listConcreteFrom);
		List<List<String>> listOfTuplesTo = new ArrayList<List<String>> (1);
		listOfTuplesTo.add(processPIDs);
		List<String> rolesOnLink = new ArrayList<String> (1);
		rolesOnLink.add(roleOnImplLink);
		List<String> roles = new ArrayList<String> (1);
		roles.add(rootIdAttr);
		List<Double> quantities = new ArrayList<Double> (1);
		quantities.add(numConsumedPart);
		List<String> unitsOfMeasure = new ArrayList<String> (1);
		unitsOfMeasure.add(UoMOnImplLink);
		createOperationProcessImplementLinksBulkInternal(context, listOfTuplesFrom, listOfTuplesTo, rolesOnLink, roles, quantities, unitsOfMeasure, updateState);
	}
	
	public static void createOperationProcessImplementLinksBulkInternal(WebServiceContext context, List<List<String>> listOfConcreteInputs, List<List<String>> listOfProcessPIDs, List<String> listOfRolesOnLink, List<String> listOfRoles, List<Double> listOfQuantities, List<String> listOfUoM, Map<String, Object> updateState) throws Exception {
		List<String> listOfBIHO = new ArrayList<String> ();
		List<List<INavBusConnection>> listOfBONavBusHead = new ArrayList<List<INavBusConnection>> ();
		List<List<INavBusConnection>> listOfBONavBusOperation = new ArrayList<List<INavBusConnection>> ();
		List<List<String>> composeList = new ArrayList<List<String>> ();
		List<List<INavBusConnection>> composeListNavBus = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, listOfProcessPIDs);
		IDelImplementLinkAuthoringItf implLink = DelImplLinkProvider.getDelImplLinkAuthItf();
		
		List<LinkOutputAndErrorInfo> listOfImplementLinkInput = new ArrayList<LinkOutputAndErrorInfo>();
		
		//Split the concretes
		for (int i=0; i<composeListNavBus.size(); ++i) {
			List<String> fromConcrete = listOfConcreteInputs.get(i);
			List<INavBusConnection> navBusList = composeListNavBus.get(i);
			// A single business object PID is a header operation
			if (fromConcrete.size() == 1 && NavBusUtil.getKindFromPID(context, fromConcrete.get(0)) == BaseKind.businessobject){
				listOfBIHO.add(fromConcrete.get(0));
				listOfBONavBusHead.add(navBusList);
			}
			else {
				composeList.add(fromConcrete);
				listOfBONavBusOperation.add(navBusList);
			}
		}
		
		List<List<INavBusConnection>> listOfReps = new ArrayList<List<INavBusConnection>> ();
		// The size check keeps the input paths and their target paths paired one to one, as the
		// creation call consumes them pairwise.
		if (composeList.size() > 0 && listOfBONavBusOperation.size() == composeList.size()) {
			listOfReps = NavBusUtil.getListOfListOfNavBusConnectionsFromPIDs(context, composeList);
			listOfImplementLinkInput.addAll(implLink.createImplementLinks(context.getContext(), listOfReps, listOfBONavBusOperation));
		}
		//Create what needs to be created
		List<INavBusObject> listOfReps2 = new ArrayList<> ();
		if (listOfBIHO.size() > 0 && listOfBONavBusHead.size() == listOfBIHO.size()) {
			listOfReps2 = NavBusUtil.getListOfNavBusObjectsFromPIDs(context, listOfBIHO);
			listOfImplementLinkInput.addAll(implLink.createImplementLinksOnHeaderOperations(context.getContext(), listOfReps2, listOfBONavBusHead));
		}
		
		// Creation results are checked before any role, quantity or result data is written, so a
		// failed link stops the whole batch before later updates run.
		for (LinkOutputAndErrorInfo itemLinkOutputAndErrorInfo : listOfImplementLinkInput)
			checkLinkOutputAndErrorInfoForLinkCreation(context, itemLinkOutputAndErrorInfo, true);
		
		if (listOfRolesOnLink != null && listOfRoles != null) {
			Context c = context.getContext();
			// Roles and quantities are indexed by the merged result position, not by input
			// position, and a list shorter than the results throws IndexOutOfBoundsException.
			for (int itemIndex = 0; itemIndex < listOfImplementLinkInput.size(); itemIndex++) {
				INavBusObject navBIO = listOfImplementLinkInput.get(itemIndex).getConnection();
				String roleAttr = listOfRolesOnLink.get(itemIndex);
				String roleOnLink = listOfRoles.get(itemIndex);
				// Both role values must be non-empty; otherwise the link keeps its current role.
				if (roleAttr != null && !roleAttr.isEmpty() && roleOnLink != null && !roleOnLink.isEmpty()) {
					EntityAuthUtilLWC.updateRoleOnImplementLinkInternal(c, navBIO, roleAttr, roleOnLink);
				}
			}
		}
		
		if (listOfUoM != null && listOfQuantities != null) {
			Context c = context.getContext();
			for (int itemIndex = 0; itemIndex < listOfImplementLinkInput.size(); itemIndex++) {
				INavBusObject navBIO = listOfImplementLinkInput.get(itemIndex).getConnection();
				Double consumedPart = listOfQuantities.get(itemIndex);
				String UoMOnImplLink = listOfUoM.get(itemIndex);
				// A quantity is written only when a unit is given too; a null or empty unit leaves
				// the quantity unset even if a value is present.
				if (UoMOnImplLink != null && !UoMOnImplLink.isEmpty() && consumedPart != null) {
					EntityAuthUtilLWC.updateQuantityOnImplementLinkInternal(c, navBIO, UoMOnImplLink, consumedPart);
				}
			}
		}
		
		// This list must already be in updateState, as createResultReport is expected to provide
		// it; unlike the product variant, nothing is created here when it is missing.
		List<Map<String, Object>> listOfLinksCreated = (ArrayList<Map<String, Object>>) updateState.get("connections");
		
		//creation in listOfImplementLinkInput will be merge list so we need to build back the origin.
		for (int itemIndex=0; itemIndex<listOfConcreteInputs.size(); ++itemIndex) {
			
			// An input counts as a header operation exactly when it was not placed in composeList
			// during the split above, so the two tests must stay consistent.
			Boolean isDirectBO = !composeList.contains(listOfConcreteInputs.get(itemIndex));
			// Inputs that were split into composeList are found again by list equality, header
			// ones by their single PID, so two equal inputs resolve to the first match and share
			// its result and authorization data.
			int indexPC = isDirectBO ? listOfBIHO.indexOf(listOfConcreteInputs.get(itemIndex).get(0)) : composeList.indexOf(listOfConcreteInputs.get(itemIndex));
			List<INavBusConnection> listOfNavBusPOC = isDirectBO ? null : listOfReps.get(indexPC);
			INavBusObject navbusHead = isDirectBO ? listOfReps2.get(indexPC) : null;
			List<INavBusConnection> listOfNavBusIC = composeListNavBus.get(itemIndex);
			
			
			// Build resultset list
			INavBusObject navBIO = listOfImplementLinkInput.get(itemIndex).getConnection();
			List<String> listOfPcInput = listOfConcreteInputs.get(itemIndex);
			List<String> listOfPcProcess = listOfProcessPIDs.get(itemIndex);

			if (RelationAuthBLUtil.hasOpening(context, RelationAuthBLUtil.Link.ProcessImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Create)) {  
				String fromObjPIDSearch = listOfPcInput.get(listOfPcInput.size()-1);
				INavBusConnection navbusPOC = listOfNavBusPOC != null ? listOfNavBusPOC.get(listOfNavBusPOC.size()-1) : null;
				// The target PID comes from the last connection of the occurrence path, or from
				// the header object when there is no path, and stays null when neither exists.
				String pidToSearchTo = navbusPOC != null ? NavBusUtil.getPIDFromNavBus(navbusPOC.getTo()) : navbusHead != null ? NavBusUtil.getPIDFromNavBus(navbusHead) : null;	
				String pidFromSearchTo = listOfPcProcess.get(listOfPcProcess.size()-1);
				String FirstPidToSearchFrom = NavBusUtil.getPIDFromNavBus(listOfNavBusIC.get(listOfNavBusIC.size()-1).getTo());	
				
				RelationAuthBLUtil linkAuth = new RelationAuthBLUtil(context, RelationAuthBLUtil.Link.ProcessImplementLinkOcc, RelationAuthBLUtil.LinkEvent.Create, FirstPidToSearchFrom, pidFromSearchTo, pidToSearchTo, fromObjPIDSearch);
				Map<String, Map<String, Object>> linkUpdateActions = linkAuth.computeUpdateActions();
				RelationAuthUtilLWC.executeUpdateActions(context, linkUpdateActions, updateState);
			} 

			Map<String, Object> updateStateForCurrentLink = AttributesUtilLWC.getAttributesByINavBus(context, navBIO, null);
			Map<String, Object> attr2 = null;
			// Internal and public REST callers get the attribute map under different keys, and the
			// link type is added to whichever map was returned.
			if ( (String) context.getCustomData("publicRESTservice") == null ) {
				attr2 = (Map<String, Object>) updateStateForCurrentLink.get("attributesValue");
			} else {
				attr2 = (Map<String, Object>) updateStateForCurrentLink.get("attributes");
			}
			
			attr2.put("type", "ProcessImplementLinkOcc");
			INavBusObject from = null;
			INavBusConnection navBusObj = listOfNavBusIC.get(listOfNavBusIC.size()-1);
			
			Map<String, Object> attributesByINavBus;
			
			if (!isDirectBO) {
				attributesByINavBus = AttributesUtilLWC.getAttributesByINavBus(context, listOfNavBusPOC.get(listOfNavBusPOC.size()-1), "from");
			}else {
				attributesByINavBus = AttributesUtilLWC.getAttributesByINavBus(context, navbusHead, "from");
			}
			
			updateStateForCurrentLink.putAll(attributesByINavBus);
			attributesByINavBus = AttributesUtilLWC.getAttributesByINavBus(context, navBusObj, "to");
			updateStateForCurrentLink.putAll(attributesByINavBus);
			updateStateForCurrentLink.put("PID", NavBusUtil.getPIDFromNavBus(navBIO)); 
			updateStateForCurrentLink.put("from.PID", listOfConcreteInputs.get(itemIndex));
			updateStateForCurrentLink.put("to.PID", listOfProcessPIDs.get(itemIndex));
			
			listOfLinksCreated.add(updateStateForCurrentLink);
		}
	}

	public static Response createTimeConstraintForOperations(WebServiceContext context, String operationIDFrom, String operationIDTo, int timeTo, boolean timeConstraint) {
		String methodName = "createTimeConstraint (LWC)";
		context.getLogContext().println("Entering " + methodName + " ...");
		String URISuffix = null;

		ExceptionUtil.checkInputPID (context, "operationIDFrom", operationIDFrom);
		ExceptionUtil.checkInputPID (context, "operationIDTo", operationIDTo);

		try {
			// Comma-separated IDs are split into one path each for the source and the target
			// operation.
			List<String> operationIDFromList = Arrays.asList(operationIDFrom.split(","));
			List<String> operationIDToList = Arrays.asList(operationIDTo.split(","));
			Map<String, Object> updateState = createResultReport();
			createTimeConstraintForOperationsInternal(context, operationIDFromList, operationIDToList, timeTo, timeConstraint, updateState);
			AuthenticateUtilLWC.commitContext(context);
			ArrayList<Map<String, Object>> attDataBTN = (ArrayList<Map<String, Object>>)updateState.get("connections");
			Response resp = Response.created(context.getURI((String) attDataBTN.get(attDataBTN.size()-1).get("PID")))
					.entity(JsonUtil.convertToJsonString(updateState)).build();
			return resp;
		} catch (WebApplicationException serviceException) {
			context.getLogContext().println(ExceptionUtil.getStackTrace(serviceException));
			return serviceException.getResponse();
		} catch (Exception e) {
			return ExceptionUtil.printException(e, context.getLogContext());
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
	}


	public static void createTimeConstraintForOperationsInternal(WebServiceContext context, List<String> operationIDFrom, List<String> operationIDTo, int timeTo, boolean timeConstraint, Map<String, Object> updateState) throws WebApplicationException, Exception {
		List<List<String>> operationIDFromList = new ArrayList<List<String>> (1);
		operationIDFromList.add(operationIDFrom);
		List<List<String>> operationIDToList = new ArrayList<List<String>> (1);
		operationIDToList.add(operationIDTo);
		createTimeConstraintsForOperationsBulkInternal(context, operationIDFromList, operationIDToList, timeTo, timeConstraint, updateState);
	}

}
