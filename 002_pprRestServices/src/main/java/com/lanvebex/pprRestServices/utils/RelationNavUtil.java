/*
 * Builds the list of links of a PLM object for a REST call. getLinks resolves the given reference,
 * instance and instance-list IDs to opened entities. getLinksInternal then hands them to at most
 * one connection gatherer, chosen by the object's type: process, system, operation, resource,
 * product or part. That gatherer runs one navigation query for each requested or default link
 * name. Most query results go through a fillArray* helper, which turns each related object into an
 * attribute map with a composite "PID" of link name, source and target, appended to one shared
 * list that is serialized to JSON. getAssignmentFiltersFromList is a separate entry point that
 * maps MBOM assignment filters to nested lists of PIDs.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.mbom.services.MBOMServicesProvider;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.vplm.IResourceDataAccess;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTimeConstraintLinkNav;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMTimeConstraintLinkProvider;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.fctProcessAdvNav.interfaces.IVPLMFctProcessAdvNav;
import com.lanvebex.vplm.fctProcessNav.interfaces.IVPLMFctProcessImplementLinkNav;
import com.lanvebex.vplm.fctProcessNav.interfaces.IVPLMFctProcessNav;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxSemanticRelation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import matrix.db.Relationship;

/**
 * Has only static methods and no fields, so calls share nothing but the WebServiceContext passed
 * in, whose session, database context and log are used by the navigation calls.
 */
public class RelationNavUtil {
	
	/**
	 * Collects the links of a production system; entity is the opened reference and instanceEntity
	 * the opened instance, and either may be null. Reference links need entity and the
	 * material-flow links need instanceEntity, so a requested name whose source object is null is
	 * skipped without error. The result order follows the order of the blocks below, not the order
	 * of requestedLinks, and duplicate names have no effect because only contains is used.
	 */
	private static List<Object> getSystemConnections(WebServiceContext context, PLMxReferenceEntity entity, PLMxRefInstanceEntity instanceEntity, Collection requestedLinks) throws Exception  {
		context.println("Entering getSystemConnections ...");
		String HistorizationLinkRefRef        = "HistorizationLinkRefRef";
		String HistorizationLinkRefRef_inv    = "HistorizationLinkRefRef_inverse";
		String DELAsmProcessCanUseCnx         = "DELAsmProcessCanUseCnx";
		String ProcessImplementLink           = "ProcessImplementLink";
		String SystemImplementLink_inv        = "SystemImplementLink_inverse";
		String DELLmiProductionSystemOutputCnxToMBOM       = "DELLmiProductionSystemOutputCnxToMBOM";      
		String DELLmiMaterialPathCnxCust      = "DELLmiMaterialPathCnxCust";                                                //next
		String DELLmiMaterialPathCnxCust_inv  = "DELLmiMaterialPathCnxCust_inverse";                                        //previous
		String TimeConstraint                 = "DELLmiTimeConstraintCnx";
		String TimeConstraint_inv             = "DELLmiTimeConstraintCnx_inverse";
		
		// A non-empty requestedLinks is used as it is. Only when it is empty is a default set
		// built, and that set only names links whose source object was given; for example, a call
		// with only instId defaults to the two material-path names.
		Collection linkNames = new ArrayList();
		if (!requestedLinks.isEmpty()) {
			linkNames = requestedLinks;
		} else {
			if (entity != null) {
				linkNames.add(HistorizationLinkRefRef);
				linkNames.add(HistorizationLinkRefRef_inv);
				linkNames.add(DELAsmProcessCanUseCnx);
				linkNames.add(ProcessImplementLink);
				linkNames.add(SystemImplementLink_inv);
				linkNames.add(DELLmiProductionSystemOutputCnxToMBOM);
				linkNames.add(TimeConstraint);
				linkNames.add(TimeConstraint_inv);
			}
			if (instanceEntity != null) {
				linkNames.add(DELLmiMaterialPathCnxCust);
				linkNames.add(DELLmiMaterialPathCnxCust_inv);
			}
			
		}
		
	
		List connections = new ArrayList();
		IVPLMProductionSystemNav systemNavModeler = ModelerUtil.getSystemNavModeler(context.getSession());
		
		//CapableResources
		if ((linkNames.contains(DELAsmProcessCanUseCnx)) && (entity != null)) {
			// This overload reads each row of the modeler result for its reference and its
			// connection; to=true makes entity the source and each capable resource the target.
			connections = fillArrayConnections(context, connections, true, entity, systemNavModeler.getCapableResourcesAndCnx(entity));
		}
		
		//HistorizationLinkRefRef
		if ((linkNames.contains(HistorizationLinkRefRef)) && (entity != null)) {
			connections = fillArrayConnections(context, connections, true, entity, systemNavModeler.getAllObjectsAndHistorizationLinks(entity));
		}
		if ((linkNames.contains(HistorizationLinkRefRef_inv)) && (entity != null)) {
			// to=false puts entity on the target side, so each originated object becomes the
			// source of its historization entry.
			connections = fillArrayConnections(context, connections, false, entity, systemNavModeler.getAllOriginatedObjectsAndHistorizationLinks(entity));
		}
		
		//DELLmiProductionSystemOutputCnxToMBOM
		if ((linkNames.contains(DELLmiProductionSystemOutputCnxToMBOM)) && (entity != null)) {
			connections = fillArrayConnections(context, connections, true, entity, systemNavModeler.getOutputsAndCnx(entity));
		}
	
		// Next Material Flow
		if ((linkNames.contains(DELLmiMaterialPathCnxCust)) && (instanceEntity != null)) { 
			// Material-flow neighbours are instances, so they are turned into PLM identifiers and
			// passed to the ID-list overload, which reopens them all in one call; null slots in
			// the array are dropped first.
			PLMxRefInstanceEntity[] buds = systemNavModeler.getMaterialFlowNextBrothers(instanceEntity);
			if (buds != null && buds.length > 0){
				List pids = new ArrayList();
				for (PLMxEntityDef entity2 : buds) {
					if (entity2 != null) {
						pids.add(entity2.getPLMIdentifier());
					}
				}
				connections = fillArrayConnections(context, connections, DELLmiMaterialPathCnxCust, true, instanceEntity, pids);
			}
		}
		// Previous Material Flow
		if ((linkNames.contains(DELLmiMaterialPathCnxCust_inv)) && (instanceEntity != null)) { 
			PLMxRefInstanceEntity[] buds = systemNavModeler.getMaterialFlowPreviousBrothers(instanceEntity);
			if (buds != null && buds.length > 0){
				List pids = new ArrayList();
				for (PLMxEntityDef entity2 : buds) {
					if (entity2 != null) {
						pids.add(entity2.getPLMIdentifier());
					}
				}
				// Previous neighbours reuse the base link name with to=false, so the PID reads
				// link|previous instance|this instance rather than carrying an _inverse name.
				connections = fillArrayConnections(context, connections, DELLmiMaterialPathCnxCust, false, instanceEntity, pids);
			}
		}
		
		//IVPLMFctProcessNav
		if ((linkNames.contains(ProcessImplementLink)) && (entity != null)) {
			// Implemented objects use entity as the source; only non-null identifiers go into the
			// list, and the helper leaves connections unchanged if the list ends up empty.
			PLMxReferenceEntity[] implementedObjects =  systemNavModeler.getImplementedObjects(entity);
			if (implementedObjects != null && implementedObjects.length > 0) {
				List pids = new ArrayList();
				for (PLMxReferenceEntity entity2 : implementedObjects) {
					if (entity2 != null) {
						pids.add(entity2.getPLMIdentifier());
					}
				}
				connections = fillArrayConnections(context, connections, ProcessImplementLink, true, entity, pids);
			}
		}
		
		//returns the list of resources associated to the input system.
		if ((linkNames.contains(SystemImplementLink_inv)) && (entity != null)) {
			// Scope resources come back as identifier strings, the form the ID-list overload
			// takes. to=false turns SystemImplementLink_inverse into SystemImplementLink, with
			// each resource as the source and entity as the target.
			IResourceDataAccess resourceDataNavModeler = ModelerUtil.getResourceNavModeler(context.getSession());
			String[] scoResources = resourceDataNavModeler.getScopeResources(entity.getPLMIdentifier());
			if (scoResources != null && scoResources.length > 0) {
				List pids = new ArrayList();
				for (String entity2 : scoResources) {
					pids.add(entity2);
				}
				connections = fillArrayConnections(context, connections, SystemImplementLink_inv, false, entity, pids);
			}
		}
		//Time constraint connections with a material need
		if ((linkNames.contains(TimeConstraint) || linkNames.contains(TimeConstraint_inv)) && (entity != null)) {
			// Either time-constraint name triggers this same lookup, and no direction filter is
			// applied, so both names give the same entries. The reference is found as a nav bus
			// object by its physical ID and wrapped in a one-element list for the aggregated
			// query.
			INavBusObject navBusObject = NavBusUtil.getNavBusObjectFromPID(context,PLMIDAnalyser.getPhysicalID(entity.getPLMIdentifier()));
			List pids = new ArrayList();
			pids.add(navBusObject);
			IVPLMTimeConstraintLinkNav timeConstraintLinkNavItf = IVPLMTimeConstraintLinkProvider.getTimeConstraintLinkNavItf();
			// The result is a list of groups; each group is a list of nav bus objects, and the
			// from and to lists fetched for that group are read by the same index.
			List list = timeConstraintLinkNavItf.getAllAggregatedTimeConstraintConnections(context.getContext(), pids);
			
			if ((list != null) && (list.size() > 0)) {
				Iterator it_lst = list.iterator();
				while (it_lst.hasNext()) {
					List lst = (List) it_lst.next();
					if ((lst != null)) {
						boolean[] connectionFilter = { false, false };
						List listOfConnectionFrom = timeConstraintLinkNavItf.getConstrainingFromListOfConnection(context.getContext(), lst, connectionFilter);
						List listOfConnectionTo = timeConstraintLinkNavItf.getConstrainedFromListOfConnection(context.getContext(), lst, connectionFilter);
						// For position ii, listOfConnectionFrom.get(ii) and
						// listOfConnectionTo.get(ii) are taken as the constraining and constrained
						// sides of lst.get(ii), so the three lists are walked in step.
						for (int ii=0; ii < lst.size(); ii++) {
							INavBusObject navBus = (INavBusObject) lst.get(ii);
							if (navBus != null) {
								// The object is reopened from its own PID before its attributes
								// are read. Its map holds an "attributesValue" sub-map, and only
								// objects whose V_MaterialNeed equals the string "TRUE" are kept,
								// with the from and to connection attributes merged onto that same
								// map.
								INavBusObject tObj = NavBusUtil.getNavBusObjectFromPID(context, NavBusUtil.getPIDFromNavBus(navBus));
								Map temp = AttributesUtilLWC.getAttributesByINavBus(context, tObj, null);
								Map att = (Map) temp.get("attributesValue");
								if ((att.get("V_MaterialNeed")).equals("TRUE")) {
									temp.putAll(AttributesUtilLWC.getConnectionAttributesFromLinkRelINfo(context, (LinkRelationInformation) listOfConnectionFrom.get(ii), "from"));
									temp.putAll(AttributesUtilLWC.getConnectionAttributesFromLinkRelINfo(context, (LinkRelationInformation) listOfConnectionTo.get(ii), "to"));
									connections.add(temp);
								}
							}
						}
					}
				}
			}
		}
		
		return connections;
	}

	/**
	 * Collects the links of an operation. entity is the reference, instanceEntity a single
	 * instance and instanceEntities an optional batch of instances. Implemented manufacturing
	 * items are looked up for the single instance and for the batch in separate passes, and each
	 * name only yields entries when its source object is non-null.
	 */
	private static List<Object> getOperationConnections(WebServiceContext context, PLMxReferenceEntity entity, PLMxRefInstanceEntity instanceEntity,PLMxRefInstanceEntity[] instanceEntities, Collection requestedLinks) throws Exception  {
		context.println("Entering getOperationConnections ...");
		String HistorizationLinkRefRef        = "HistorizationLinkRefRef";
		String HistorizationLinkRefRef_inv    = "HistorizationLinkRefRef_inverse";
		String DELAsmProcessCanUseCnx         = "DELAsmProcessCanUseCnx";
		String DELLmiProductionSystemOutputCnxToMBOM       = "DELLmiProductionSystemOutputCnxToMBOM";      
		String DELLmiTimeConstraintCnx        = "DELLmiTimeConstraintCnx";
		String DELLmiTimeConstraintCnx_inverse = "DELLmiTimeConstraintCnx_inverse";
		String ProcessImplementLinkOcc        = "ProcessImplementLinkOcc";
		
		// Default names depend on what was given: the reference links when entity is set, and
		// ProcessImplementLinkOcc only when instanceEntity is set. A batch alone with empty
		// requestedLinks therefore yields an empty list.
		Collection linkNames = new ArrayList();
		if (!requestedLinks.isEmpty()) {
			linkNames = requestedLinks;
		} else {
			if (entity != null) {
				linkNames.add(HistorizationLinkRefRef);
				linkNames.add(HistorizationLinkRefRef_inv);
				linkNames.add(DELAsmProcessCanUseCnx);
				linkNames.add(DELLmiTimeConstraintCnx);
				linkNames.add(DELLmiTimeConstraintCnx_inverse);
				linkNames.add(DELLmiProductionSystemOutputCnxToMBOM);
			}
			if (instanceEntity != null) {
				linkNames.add(ProcessImplementLinkOcc);
			}
		}	
	
		List connections = new ArrayList();
		IVPLMProductionSystemNav systemNavModeler = ModelerUtil.getSystemNavModeler(context.getSession());
		//CapableResources
		if ((linkNames.contains(DELAsmProcessCanUseCnx)) && (entity != null)) {
			connections = fillArrayConnections(context, connections, true, entity, systemNavModeler.getCapableResourcesAndCnx(entity));
		}
		//DELLmiProductionSystemOutputCnxToMBOM
		if ((linkNames.contains(DELLmiProductionSystemOutputCnxToMBOM)) && (entity != null)) {
			connections = fillArrayConnections(context, connections, true, entity, systemNavModeler.getOutputsAndCnx(entity));
		}

		//HistorizationLinkRefRef
		if ((linkNames.contains(HistorizationLinkRefRef)) && (entity != null)) {
			connections = fillArrayConnections(context, connections, true, entity, systemNavModeler.getAllObjectsAndHistorizationLinks(entity));
		}
		if ((linkNames.contains(HistorizationLinkRefRef_inv)) && (entity != null)) {
			connections = fillArrayConnections(context, connections, false, entity, systemNavModeler.getAllOriginatedObjectsAndHistorizationLinks(entity));
		}
		//DELLmiTimeConstraintCnx
		if ((linkNames.contains(DELLmiTimeConstraintCnx) || linkNames.contains(DELLmiTimeConstraintCnx_inverse)) && (entity != null)) {
			// Here time constraints are read as connection entities. One is kept only when
			// V_MaterialNeed is "TRUE" and one of its semantic relations matches a requested
			// direction: DEL_LinkToConstrainingObject for the forward name,
			// DEL_LinkToConstrainedObject for the inverse.
			PLMxConnectionEntity[] tCArray = systemNavModeler.getTimeConstraintConnections(entity);
			List tv_connections = new ArrayList();
			if (tCArray != null && tCArray.length > 0) {
				for (PLMxConnectionEntity tCnx : tCArray) {
					Map attributes = tCnx.getAttributes();
					if((attributes.get("V_MaterialNeed")).equals("TRUE")) {
						PLMxSemanticRelation [] srs = systemNavModeler.getSRsFromEntity(tCnx.getPLMIdentifier());
						for (PLMxSemanticRelation sr : srs) {
							if ((linkNames.contains(DELLmiTimeConstraintCnx) && sr.getRole().equals("DEL_LinkToConstrainingObject")) || 
								(linkNames.contains(DELLmiTimeConstraintCnx_inverse) && sr.getRole().equals("DEL_LinkToConstrainedObject"))) {
								connections.add(AttributesUtil.getConnectionAttributesWithReferenceAttributesBySR(context, tCnx.getPLMIdentifier()));
								// Stopping at the first matching relation adds each connection at
								// most once, even when both names are requested and both roles are
								// present.
								break;
							}
						}
					}
				}
			}
		}
		
		//Implemented manufacturing items
		if ((linkNames.contains(ProcessImplementLinkOcc)) && (null != instanceEntity)) {
			// Each row of the returned array is a path that fillArrayConnectionsOccV2 reads from
			// its end: first the instances, then a connection, then the parent reference.
			PLMxEntityDef implementingObject[][] = getImplementedMfgItemsForOperation(context, instanceEntity, null);
			if (implementingObject!=null) {
				connections = fillArrayConnectionsOccV2(context, connections, ProcessImplementLinkOcc, true, instanceEntity, implementingObject, true);
			}
		}
		// The single-instance and multiple-instance lookups run independently. When both instId
		// and instIds are given, results from both are added. When the single instanceEntity is
		// null, the last of instanceEntities is passed as cnx.
		if ((linkNames.contains(ProcessImplementLinkOcc)) && (null != instanceEntities)) {
			PLMxEntityDef implementingObject[][] = getImplementedMfgItemsForOperation(context, null, instanceEntities);
			if (implementingObject!=null) {
				connections = fillArrayConnectionsOccV2(context, connections, ProcessImplementLinkOcc, true, (null != instanceEntity || instanceEntities.length == 0) ? instanceEntity : instanceEntities[instanceEntities.length - 1], implementingObject, true);
			}
			
		}
		return connections;
	}

	
	/**
	 * Returns the implemented objects of one operation instance, looked up by its PLM identifier,
	 * or of a batch when the single instance is null. If both are given, only the single instance
	 * is used; if both are null, the result is null, which callers treat as nothing found.
	 */
	public static PLMxEntityDef[][] getImplementedMfgItemsForOperation(WebServiceContext context, 
			PLMxRefInstanceEntity tv_inputOperation,PLMxRefInstanceEntity[] tv_inputOperations) throws Exception {
		
		PLMxEntityDef[][] tv_implementedObject = null;
		IVPLMProductionSystemNav systemNavModeler = ModelerUtil.getSystemNavModeler(context.getSession());
		if (null != tv_inputOperation) {
			tv_implementedObject = systemNavModeler.getImplementedObjects(tv_inputOperation.getPLMIdentifier());
		} else if(null != tv_inputOperations){	
			tv_implementedObject = systemNavModeler.getImplementedObjects(tv_inputOperations);
		}
	return tv_implementedObject;
	}
	//****************************************************************************************************************************
	// Get links for a reference or an instance.
	//****************************************************************************************************************************
	public static <T> List<T> getLinksInternal(WebServiceContext context, String refId, String instId, String instIds[], List<String> linkNames) throws Exception {
		// Each non-null ID is converted to a PLM identifier through the session and opened as an
		// entity. refPLMID and instPLMID stay empty strings when their ID is absent, and they only
		// appear in the unknown-type error message.
		List result = null;
		
		PLMxReferenceEntity entity = null;
		PLMxRefInstanceEntity instanceEntity = null;
		PLMxRefInstanceEntity[] instanceEntities = null;
		String refPLMID = "";
		String instPLMID = "";
		
		if(refId != null){
		refPLMID = PLMIDUtil.getPLMID(context.getSession(), refId);
		entity = (PLMxReferenceEntity) EntityNavUtil.openEntity(context,refPLMID);
		}
		
		if(instId != null){
		instPLMID = PLMIDUtil.getPLMID(context.getSession(), instId);
		instanceEntity = (PLMxRefInstanceEntity) EntityNavUtil.openEntity(context, instPLMID);
		}
		
		if(null != instIds){
			// The batch array has one slot per given ID, in the same order, and each entity is
			// opened by a separate call.
			instanceEntities = new PLMxRefInstanceEntity[instIds.length];
			for (int i = 0; i < instIds.length; i++) {
				String pid = PLMIDUtil.getPLMID(context.getSession(), instIds[i]);
				instanceEntities[i] = (PLMxRefInstanceEntity) EntityNavUtil.openEntity(context, pid);
			}
			
		}

		
		// Type tests run in a fixed order and the first match wins. Process is checked on refId,
		// on instId and on the whole instIds array, ahead of system, operation, resource, product
		// and part. When only instId matches and it is a product or part instance, the result is
		// an empty list. Otherwise ExceptionUtil is called with status 500 and a message naming
		// both PLM identifiers.
		if (TypesUtil.isPROCESS(context,refId) || TypesUtil.isPROCESS(context,instId) || TypesUtil.isPROCESS(context,instIds)) {
			result = getProcessConnections(context, entity, instanceEntity,instanceEntities, linkNames);
		} else if (TypesUtil.isPROCESS(context,instId)) {
			result = new ArrayList();
		} else if (TypesUtil.isSYSTEM(context,refId) || TypesUtil.isSYSTEM(context,instId)) {
			result = getSystemConnections(context, entity, instanceEntity, linkNames);
		} else if (TypesUtil.isOPERATION(context,refId) || TypesUtil.isOPERATION(context,instId)) {
			result = getOperationConnections(context, entity, instanceEntity,instanceEntities, linkNames);
		} else if (TypesUtil.isRefAResource(context,refId)) {
			result = getResourceConnections(context, entity, linkNames);
		} else if (TypesUtil.isPRODUCT(context,refId)) {
			result = getProductConnections(context, entity, linkNames);
		} else if (TypesUtil.isPART(context,refId)) {
			result = getProductConnections(context, entity, linkNames);
		} else if ((TypesUtil.isPRODUCT(context,instId)) || (TypesUtil.isPARTInstance(context,instId))) {
			result = new ArrayList();
		} else {
			ExceptionUtil.ThrowWebApplicationException(context, 500, "Unknown type for " + refPLMID + "/" + instPLMID);
		}
		
		return result;
	}

	//****************************************************************************************************************************
	// Method executed by WebService
	//****************************************************************************************************************************
	public static Response getLinks(WebServiceContext context, String refId, String instId, String instIds[], List<String> linkNames) throws WebApplicationException {

		// Logs the input IDs, delegates to getLinksInternal and wraps the JSON text in a 200
		// response. A WebApplicationException returns its own response, and any other exception
		// becomes a response through ExceptionUtil.printException. The session is closed in
		// finally on every path, including the error ones.
		context.println("Entering getLinks ...");
		context.println("referencePID: " + refId);
		context.println("instancePID: " + instId);
		try {

			List result = getLinksInternal(context, refId, instId, instIds, linkNames);
			return Response.ok(JsonUtil.convertToJsonString(result)).build();
		} catch (WebApplicationException e) {

			return e.getResponse();
		}catch(Exception e){
			
			return ExceptionUtil.printException(e, context.getLogContext());
		}finally{
			
			AuthenticateUtil.closeSession(context);
		}
		
	
	}

	private static void getRefNInstPIDsFromDescArray(List<Object> desc, List<String> refs, List<String> insts) {
		for (int ii = 0; ii < desc.size(); ii++) {
			Map attValues = (Map) ((Map) desc.get(ii)).get("attributesValue");
			if (attValues.containsKey("isInstanceOf")) {
				insts.add((String) attValues.get("PID"));
			} else {
				refs.add((String) attValues.get("PID"));
			}
		}
	}

	//**************************************************************************************************************
	// Occurence Array(Implemented By) #3 in case of list of instances
	//**************************************************************************************************************
	private static List<Object> fillArrayConnectionsOcc(WebServiceContext context, List<Object> connArray, String linkName, boolean to, PLMxEntityDef cnx, PLMxEntityDef[] entityDef, boolean implementedBy) throws Exception{
		// Folds all implementing objects into a single entry. The physical IDs of every element go
		// into one list, while the other-side attributes are read from the last element only. An
		// empty array or a null first element leaves connArray unchanged.
		if(1>entityDef.length){
			return connArray;
		}
		if(null==entityDef[0]){
			return connArray;
		}
		String my = "";
		String other = "";
		
		// to picks the direction in every fillArray helper. With true, cnx is the source and its
		// attributes are read under role "from", while the related objects are read under "to".
		// With false the roles are swapped.
		if (to) {
			my = "from"; // The _my attributes
			other = "to"; // The _other attributes
		} else {
			my = "to"; // The _my attributes
			other = "from"; // The _other attributes
			linkName = linkName.replace("_inverse", ""); // Remove "_inverse" and make it with _inverse explicit
		}
		
		Map my_attributes = AttributesUtil.getAttributesByEntity(context, cnx, my); // Gets the attributes of the cnx
		List<String> instanceList = new ArrayList<String>();
		Map other_attributes = null;
		// The list keeps the order of entityDef and is stored under the other role's .PID key, so
		// the entry carries every ID even though its other attributes describe one object.
		for(int i = 0; i < entityDef.length;i++){
			String otherObjId= PLMIDAnalyser.getPhysicalID(entityDef[i].getPLMIdentifier());
			instanceList.add(otherObjId);
		}
			
		other_attributes = AttributesUtil.getAttributesByEntity(context, entityDef[entityDef.length -1], other);// Gets the attributes of the other object
		String objFrom= "";
		String objTo= "";
		
		if (to){ //If this is the direct association at entity level, the "to" will be a list of pids.
				objFrom = cnx.getPLMIdentifier();
				// With to=true and two objects A and B, the PID is link|physical ID of cnx|JSON
				// text of the list [A, B].
				objTo = JsonUtil.convertToJsonString(instanceList);
				other_attributes.put(other+".PID",instanceList);
			}else{ //If this is the inverse, "from" will be a list of pids.
				objFrom = JsonUtil.convertToJsonString(instanceList);
				objTo = cnx.getPLMIdentifier();
				my_attributes.put(my+".PID",instanceList);
		}
		
		// my_attributes is merged last, so on a key present in both maps the value from the cnx
		// side wins.
		other_attributes.putAll(my_attributes);
		other_attributes.put("PID", linkName + "|" + PLMIDAnalyser.getPhysicalID(objFrom)+"|"+objTo);
		connArray.add(other_attributes);
		return connArray;
	}
	
	//**************************************************************************************************************
	// Occurence Array(Implemented By)
	//**************************************************************************************************************
	private static List<Object> fillArrayConnectionsOcc(WebServiceContext context, List<Object> connArray, String linkName, boolean to, PLMxEntityDef cnx, PLMxEntityDef[][] entityDef, boolean implementedBy) throws Exception{
		String my = "";
		String other = "";
		
		if (to) {
			my = "from"; // The _my attributes
			other = "to"; // The _other attributes
		} else {
			my = "to"; // The _my attributes
			other = "from"; // The _other attributes
			linkName = linkName.replace("_inverse", ""); // Remove "_inverse" and make it with _inverse explicit
		}
		Map my_attributes = AttributesUtil.getAttributesByEntity(context, cnx, my); // Gets the attributes of the cnx
		List<String> instanceList = new ArrayList<String>();

		for (PLMxEntityDef[] sE : entityDef) { 
			for(int i = 0; i < sE.length;i++){
				String otherObjId= PLMIDAnalyser.getPhysicalID(sE[i].getPLMIdentifier());
				instanceList.add(otherObjId);
			}
			
		}
		Map other_attributes = null;
		other_attributes = AttributesUtil.getAttributesByEntity(context, entityDef[entityDef.length -1][0], other);// Gets the attributes of the other object
		String objFrom= "";
		String objTo= "";
		if (to){ //If this is the direct association at entity level, the "to" will be a list of pids.
			 objFrom = cnx.getPLMIdentifier();
			 objTo = JsonUtil.convertToJsonString(instanceList);
			 other_attributes.put(other+".PID",instanceList);
		}else{ //If this is the inverse, "from" will be a list of pids.
			 objFrom = JsonUtil.convertToJsonString(instanceList);
			 objTo = cnx.getPLMIdentifier();
			 my_attributes.put(my+".PID",instanceList);
		}
		
		other_attributes.putAll(my_attributes);
		other_attributes.put("PID", linkName + "|" + PLMIDAnalyser.getPhysicalID(objFrom)+"|"+objTo);
		connArray.add(other_attributes);
		return connArray;
	}
	
	//**************************************************************************************************************
	// Occurence Array(Implemented By) with chaining
	//**************************************************************************************************************
	private static List<Object> fillArrayConnectionsOccV2(WebServiceContext context, List<Object> connArray, String linkName, boolean to, PLMxEntityDef cnx, PLMxEntityDef[][] entityDef, boolean implementedBy) throws Exception{
		// Adds entries for each path in entityDef, read as instances followed by a connection and
		// a parent reference. A row of length n is only acted on at index n-3: the first n-2
		// instances are collected, the parent's implementing objects for them are fetched, and the
		// index loop stops. Rows shorter than three add nothing. For example, the row [i0, i1, i2,
		// cnx, parent] gives an instance list of the physical IDs of i0, i1 and i2.
		String my = "";
		String other = "";
		
		if (to) {
			my = "from"; // The _my attributes
			other = "to"; // The _other attributes
		} else {
			my = "to"; // The _my attributes
			other = "from"; // The _other attributes
			linkName = linkName.replace("_inverse", ""); // Remove "_inverse" and make it with _inverse explicit
		}
		
		Map my_attributes = AttributesUtil.getAttributesByEntity(context, cnx, my); // Gets the attributes of the cnx
		IVPLMProductionSystemNav systemNavModeler = ModelerUtil.getSystemNavModeler(context.getSession());
		
		for (PLMxEntityDef[] sE : entityDef) { 
			// Both lists start fresh for each path: instanceList holds physical IDs for the PID
			// text, and tempInstList holds the full PLM identifiers used to reopen the instances.
			List<String> instanceList = new ArrayList<String>();
			List<String> tempInstList = new ArrayList<String>();
			for (int i = 0; i < sE.length; i++) {
				String otherObjId= PLMIDAnalyser.getPhysicalID(sE[i].getPLMIdentifier());
				String objFrom= otherObjId;
				String objTo= "";
				
				tempInstList.add(sE[i].getPLMIdentifier());
				
				instanceList.add(otherObjId);
				Map other_attributes = null;
				 
				// The path ends with the last instance, the connection and the parent reference
				if(i==sE.length-3) {
					// other_attributes is only read here, from the last instance of the path, so
					// both branches below work on the map built for this path.
					other_attributes = AttributesUtil.getAttributesByEntity(context, sE[i], other);
				
			PLMxEntityDef parent = sE[i+2];
			PLMxEntityDef materialConnection = sE[i+1];
			
			String parentID = parent.getPLMIdentifier();
			String matID = materialConnection.getPLMIdentifier();
			PLMxRefInstanceEntity[] entities = new PLMxRefInstanceEntity[tempInstList.size()];

			for (int k = 0; k < tempInstList.size(); k++) {
				
			// Each collected instance is reopened as a PLMxRefInstanceEntity before the
			// implementing objects are queried against the parent reference.
			entities[k] = (PLMxRefInstanceEntity) EntityNavUtil.openEntity(context,tempInstList.get(k));
			}
			
			PLMxRefInstanceEntity[][] implementingObject = systemNavModeler.getImplementingObjects((PLMxReferenceEntity) parent, entities);
			if (implementingObject!=null) {
				for (PLMxRefInstanceEntity[] iE : implementingObject) { 
					List<String> tempList = new ArrayList<String>();
					for(int t=0; t < iE.length;t++){
						String otherId = PLMIDAnalyser.getPhysicalID(((PLMxEntityDef) iE[t]).getPLMIdentifier());
						tempList.add(otherId);
					}
					
					if (to){
						// Unlike the other helpers, this PID uses the lists' toString form, e.g.
						// link|[p, q]|[a, b, c] for two implementing objects and three instances.
						// The physical IDs are taken per element, not on the joined text.
						objFrom = tempList.toString();
						objTo = instanceList.toString();
						my_attributes.put(my+".PID",tempList);
						// other_attributes is the same map on every pass of this loop. A copy of it
						// is added to connArray once per implementing row, so each added entry
						// keeps the values of its own row.
						other_attributes.put(other+".PID",instanceList);
					}else{
						objFrom = instanceList.toString();
						objTo = tempList.toString();
						my_attributes.put(my+".PID",instanceList);
						other_attributes.put(other+".PID",tempList);
					}
					// my_attributes is one map shared by every row and path; its .PID value is
					// overwritten on each pass before its entries are copied in.
					other_attributes.putAll(my_attributes);
					other_attributes.put("PID", linkName + "|" + objFrom+"|"+objTo);
					connArray.add(new HashMap(other_attributes));
				}
			} else {
				// With no implementing objects, the path still yields one entry that links the
				// physical ID of cnx to the instance list; this map is added without a copy.
				String objFromFinal = "";
				String objToFinal = "";
				if (to){
					objFromFinal = PLMIDAnalyser.getPhysicalID(cnx.getPLMIdentifier());
					objToFinal = instanceList.toString();
					other_attributes.put(other+".PID",instanceList);
				}else{
					objFromFinal = instanceList.toString();
					objToFinal = PLMIDAnalyser.getPhysicalID(cnx.getPLMIdentifier());
					my_attributes.put(my+".PID",instanceList);	
				}
			other_attributes.putAll(my_attributes);
			other_attributes.put("PID", linkName + "|" + objFromFinal+"|"+objToFinal);
			connArray.add(other_attributes);
			}
				
			// Leaves the index loop once the path has been handled, so the remaining indices of
			// the row are not visited.
			break;
			} 
			}
		}
		return connArray;
	}
	
	
	/**
	 * Turns rows of entity and Relationship pairs into connection entries. Element 0 of a row is
	 * cast to the related entity and element 1 to the relationship, whose PID is read through the
	 * database context. to=true makes cnx the source and the related entity the destination, and
	 * to=false swaps them.
	 */
	private static List<Object> fillArrayRelationships(WebServiceContext context, List<Object> connArray, String linkName, boolean to, PLMxEntityDef cnx, Object[][] entityDef) throws Exception {
		String my = "";
		String other = "";

		if (to) {
			my = "from"; // The _my attributes
		} else {
			my = "to"; // The _my attributes
			linkName = linkName.replace("_inverse", ""); // Remove "_inverse" and make it with _inverse explicit
		}

		for (Object[] oE : entityDef) {

			Relationship relationship = (Relationship) oE[1];
			PLMxEntityDef src = null;
			PLMxEntityDef dst = null;
			if (to) {
				src = cnx;
				dst = (PLMxEntityDef) oE[0];
			} else {
				src = (PLMxEntityDef) oE[0];
				dst = cnx;
			}

			connArray.add(AttributesUtil.getConnectionAttributesWithEntityAttributesByEntity(context, PLMIDUtil.getPID(context.getContext(), relationship), src, dst));
		}
		return connArray;
	}

	
	//**************************************************************************************************************
	// Standard Array
	//**************************************************************************************************************
	private static List<Object> fillArrayConnections(WebServiceContext context, List<Object> connArray, String linkName, boolean to, PLMxEntityDef cnx, PLMxEntityDef[][] entityDef) throws Exception{
		// Adds one entry per element of every row, flattening the 2D result; for example, rows of
		// two and one elements give three entries. Each entry holds that element's attributes for
		// the other role with cnx's attributes merged over them, and a PID of link|physical ID of
		// source|physical ID of target.
		String my = "";
		String other = "";
		
		if (to) {
			my = "from"; // The _my attributes
			other = "to"; // The _other attributes
		} else {
			my = "to"; // The _my attributes
			other = "from"; // The _other attributes
			linkName = linkName.replace("_inverse", ""); // Remove "_inverse" and make it with _inverse explicit
		}
		

		Map my_attributes = AttributesUtil.getAttributesByEntity(context, cnx, my); // Gets the attributes of the cnx
		
		for (PLMxEntityDef[] sE : entityDef) {
					
			for(PLMxEntityDef pE : sE) {

				Map other_attributes = AttributesUtil.getAttributesByEntity(context, pE, other);
				other_attributes.putAll(my_attributes);
				String objFrom= "";
				String objTo= "";
				if (to){
					objFrom = cnx.getPLMIdentifier();
					objTo = pE.getPLMIdentifier();
				}else{
					objFrom = pE.getPLMIdentifier();
					objTo = cnx.getPLMIdentifier();	
				}
				other_attributes.put("PID", linkName + "|" + PLMIDAnalyser.getPhysicalID(objFrom)+"|"+PLMIDAnalyser.getPhysicalID(objTo));
				connArray.add(other_attributes);
			}	
		} 
		return connArray;
	}
	
	private static List<Object> fillArrayConnections(WebServiceContext context, List<Object> connArray, String linkName, boolean to, PLMxEntityDef manage, List<String> entityListInput) throws Exception {
		// Passes the PLM identifier of the given entity as the ID on the connection side.
		return fillArrayConnections(context, connArray, linkName, to, manage.getPLMIdentifier(), entityListInput);
	}

	private static List<Object> fillArrayConnections(WebServiceContext context, List<Object> connArray, String linkName, boolean to, String cnxId, List<String> entityListInput) throws Exception {
		// A null or empty ID list returns connArray untouched, before any session call.
		if ((entityListInput == null) || (entityListInput.size() <= 0)) {
			return connArray;
		}
		
		String my = "";
		String other = "";
		
		if (to) {
			my = "from"; // The _my attributes
			other = "to"; // The _other attributes
		} else {
			my = "to"; // The _my attributes
			other = "from"; // The _other attributes
			linkName = linkName.replace("_inverse", ""); // Remove "_inverse" and make it with _inverse explicit
		}
		// The incoming ID is converted through PLMIDUtil before its attributes are read and before
		// it is used as either end of the PID.
		cnxId = PLMIDUtil.getPLMID(context.getSession(), cnxId);// PLMID
		Map my_attributes = AttributesUtil.getAttributesByPLMID(context, cnxId, my); // Gets the attributes of the cnx

		// The returned map is looked up by the input IDs. An ID with no entry is skipped, so the
		// output can be shorter than the input but keeps its order, and a repeated ID gives a
		// repeated entry.
		Map entityList = EntityNavUtil.openEntities(context, entityListInput); // Opens all entities in one call

		for (String ID : entityListInput) {
			Map other_attributes = null;
			PLMxEntityDef entity = (PLMxEntityDef) entityList.get(ID);
			if (entity == null){
				continue;
			}
			
			other_attributes = AttributesUtil.getAttributesByEntity(context, entity, other);
			other_attributes.putAll(my_attributes);
			String objFrom= "";
			String objTo= "";
			if (to){
				objFrom = cnxId;
				objTo = entity.getPLMIdentifier();
			}else{
				objFrom = entity.getPLMIdentifier();
				objTo = cnxId;	
			}
			
			// For example, ProcessImplementLink_inverse with to=false gives
			// ProcessImplementLink|implementing system|process, using physical IDs at both ends.
			other_attributes.put("PID", linkName + "|" + PLMIDAnalyser.getPhysicalID(objFrom)+"|"+PLMIDAnalyser.getPhysicalID(objTo));
			connArray.add(other_attributes);
		}

		return connArray;
	}

	
	//**************************************************************************************************************
	// CONNECTION ARRAY(Implemented By)
	//**************************************************************************************************************
	private static List<Object> fillArrayConnections(WebServiceContext context, List<Object> connArray, boolean to, PLMxReferenceEntity entity, PLMxEntityDef[][] entityDef) throws Exception{
		// Handles results where each row pairs a related reference with the connection entity that
		// joins it to entity. src and dst are declared outside the row loop: one side stays fixed
		// as entity, and the other is replaced by each row's reference. A row without a reference
		// adds nothing. If a row holds several references, the last one opened is used; if it
		// holds no connection, a null connection ID is passed on.
		if (null != entityDef && entityDef.length > 0) {
			PLMxReferenceEntity src = null;
			PLMxReferenceEntity dst = null;
			if (to) {
				src = entity;
			} else {
				dst = entity;
			}
			IVPLMProductionSystemNav systemNavModeler = ModelerUtil.getSystemNavModeler(context.getSession());
			for (PLMxEntityDef[] ent : entityDef) {
				String connenId = null;
				PLMxReferenceEntity reference = null;
				for (PLMxEntityDef en : ent) {
					if (en instanceof PLMxReferenceEntity) {
						reference = (PLMxReferenceEntity) EntityNavUtil.openEntity(context, en.getPLMIdentifier());
					} else if (en instanceof PLMxConnectionEntity) {
						connenId = en.getPLMIdentifier();
					} else if(null != en){
						context.println("WARNING: Unknown entity: " + en.getPLMIdentifier());
					} else {
						context.println("WARNING: null entity!!!");
					}
				}
				if (to) {
					if (null != reference) {
						dst = reference;
					}
				} else {
					if (null != reference) {
						src = reference;
					}
				}
				if (null != reference) {
					// Connection attributes are read together with those of both ends; for a
					// capable-resource row with to=true, src is entity and dst is that resource.
					connArray.add(AttributesUtil.getConnectionAttributesWithEntityAttributesByEntity(context, connenId, src, dst));
				}
			}
		}
		return connArray;
	}

	/**
	 * Collects the links of a manufacturing process reference or its instances. The default set
	 * always lists the reference links, whether or not entity is null, and each block still checks
	 * its own source object. ProductOutputLink is not in the default set and is only gathered when
	 * asked for by name.
	 */
	private static List<Object> getProcessConnections(WebServiceContext context, PLMxReferenceEntity entity, PLMxRefInstanceEntity instanceEntity,PLMxRefInstanceEntity[] instanceEntities, Collection requestedLinks) throws Exception {
		context.println("Entering getProcessConnections ...");
		String ProductImplementLink             = "ProductImplementLink";
		String ProcessImplementLink_Inv     = "ProcessImplementLink_inverse";
		String ProductImplementLinkOcc            = "ProductImplementLinkOcc";
		String DELLmiProductionSystemOutputCnxToMBOM_Inv    = "DELLmiProductionSystemOutputCnxToMBOM_inverse";
		String DELAsmProcessCanUseCnx       =   "DELAsmProcessCanUseCnx";
		String HistorizationLinkRefRef      =   "HistorizationLinkRefRef";
		String HistorizationLinkRefRef_Inv  =   "HistorizationLinkRefRef_inverse";
		String MfgProcessAlternate          =   "MfgProcessAlternate";
		String MfgProcessAlternate_Inv      =   "MfgProcessAlternate_inverse";
		String ProductOutputLink            =   "ProductOutputLink";
		String ProcessImplementLinkOcc_Inv  =   "ProcessImplementLinkOcc_inverse";
		
		Collection linkNames = new ArrayList();
		if (!requestedLinks.isEmpty()) {
			linkNames = requestedLinks;
		} else {
				linkNames.add(ProductImplementLink);
				linkNames.add(ProcessImplementLink_Inv);
				linkNames.add(ProductImplementLinkOcc);
				linkNames.add(DELLmiProductionSystemOutputCnxToMBOM_Inv);
				linkNames.add(DELAsmProcessCanUseCnx);
				linkNames.add(HistorizationLinkRefRef);
				linkNames.add(HistorizationLinkRefRef_Inv);
				linkNames.add(MfgProcessAlternate);
				linkNames.add(MfgProcessAlternate_Inv); 
			if (null != instanceEntity) {
				linkNames.add(ProcessImplementLinkOcc_Inv);
			}
		}
		
		List connections = new ArrayList();
		// Each modeler is fetched from the context's session and serves some of the link blocks
		// below.
		IVPLMFctProcessNav processNavModeler = ModelerUtil.getProcessNavModeler(context.getSession());
		IVPLMProductionSystemNav systemNavModeler = ModelerUtil.getSystemNavModeler(context.getSession());		
		IVPLMFctProcessAdvNav processAdvNavModeler = ModelerUtil.getProcessAdvNavModeler(context.getSession());
		
		IVPLMFctProcessImplementLinkNav processImplementLinkNav= ModelerUtil.getProcessImplementLinkNav(context.getSession());

		//Relation MfgProcessAlternate
		if ((linkNames.contains(MfgProcessAlternate)) && (null != entity)) {
			// Alternates come back as rows of alternate entity and relationship, the shape
			// fillArrayRelationships reads. The inverse block below uses the same helper with
			// to=false, making entity the target.
			Object[][] tv_mfgProcessAlternates = processAdvNavModeler.getAlternatesAndRelationships(entity);
			if (tv_mfgProcessAlternates != null) {
				connections = fillArrayRelationships(context, connections, MfgProcessAlternate, true, entity, tv_mfgProcessAlternates);
			}
		}
		//Relation Inverse MfgProcessAlternate
		if ((linkNames.contains(MfgProcessAlternate_Inv)) && (null != entity)) {
			Object[][] tv_mfgProcessAlternates = processAdvNavModeler.getRelatedProcessAndRelationshipsFromAlternate(entity);
			if (tv_mfgProcessAlternates != null) {
				connections = fillArrayRelationships(context, connections, MfgProcessAlternate_Inv, false, entity, tv_mfgProcessAlternates);
			}
		}
		
		//Relation Implementing Object by Occurence.
		// Object related vith Process
		if ((linkNames.contains(ProductImplementLinkOcc)) && (null != instanceEntity)) {
			// The single instance is wrapped in a one-element array, and the result is folded by
			// the one-dimensional fillArrayConnectionsOcc into a single entry that lists every
			// implemented object.
			PLMxEntityDef[] implementingObject = processNavModeler.getImplementedObject(new PLMxRefInstanceEntity[]{instanceEntity},true);
			if (implementingObject!=null) {
				connections = fillArrayConnectionsOcc(context, connections, ProductImplementLinkOcc, true, instanceEntity, implementingObject, true);
			}
		}
		
		//Relation Implementing Object by Occurence.
		// Object related vith Process
		if ((linkNames.contains(ProductImplementLinkOcc)) && (null != instanceEntities)) {
			PLMxEntityDef[] implementingObject = processNavModeler.getImplementedObject(instanceEntities,true);
			if (implementingObject!=null) {
				// The results come from instanceEntities. When the single instanceEntity is null, the
				// last of instanceEntities is passed as cnx and the "my" attributes come from it.
				connections = fillArrayConnectionsOcc(context, connections, ProductImplementLinkOcc, true, (null != instanceEntity || instanceEntities.length == 0) ? instanceEntity : instanceEntities[instanceEntities.length - 1], implementingObject, true);
			}
			
		}
		
		//Relation ProductImplementLink
		if (linkNames.contains(ProductImplementLink) && null != entity) {
			 PLMxEntityDef[] fl = {entity};
			 // Leaf mode is passed with entity as the only input, and each element of each
			 // returned row becomes its own entry through the standard-array helper.
			 PLMxEntityDef[][] implementing = processImplementLinkNav.getImplemented(IVPLMFctProcessImplementLinkNav.implLinkNavPathMode.leaf, fl);
			 if (implementing!=null) {
				connections = fillArrayConnections(context, connections, ProductImplementLink, true, entity, implementing);
			 }
		} 
	
		// Relation Product Output
		if ((linkNames.contains(ProductOutputLink)) && (null != entity)) {
			PLMxEntityDef[] fl = {
					entity
			};
			// The single output array is wrapped as a one-row 2D array so the standard-array
			// helper can be reused, giving one entry per output object.
			PLMxEntityDef aResult[] = processAdvNavModeler.getOutputMaterializedObject(entity, true, true);
			if (aResult != null) {
				connections = fillArrayConnections(context, connections, ProductOutputLink, true, entity, new PLMxEntityDef[][] {
					aResult
				});
			}
		}

		
		//Relation Inv ProcessImplementLink
		if ((linkNames.contains(ProcessImplementLink_Inv)) && (null != entity)) {
			// Implementing systems are turned into identifiers and written with to=false, so each
			// system is the source of a ProcessImplementLink entry and entity is the target.
			PLMxReferenceEntity[] implementingSystems = systemNavModeler.getImplementingSystems(entity);
			if ((implementingSystems != null) &&(implementingSystems.length > 0)) {
				List pids = new ArrayList();
				for (PLMxReferenceEntity entity2 : implementingSystems) {
					if (entity2 != null) {
						pids.add(entity2.getPLMIdentifier());
					}
				}
				connections = fillArrayConnections(context, connections, ProcessImplementLink_Inv, false, entity, pids);
			}
		}

		// CapableResources
		if ((linkNames.contains(DELAsmProcessCanUseCnx)) && (null != entity)) {
			connections = fillArrayConnections(context, connections, true, entity, processAdvNavModeler.getCapableResourcesAndCnx(entity));
		}

		//HistorizedObjectPredecessor
		if ((linkNames.contains(HistorizationLinkRefRef)) && (null != entity)) {
			connections = fillArrayConnections(context, connections, true, entity, processAdvNavModeler.getAllObjectsAndHistorizationLinks(entity));
		}

		//OriginatorScope
		if ((linkNames.contains(HistorizationLinkRefRef_Inv)) && (null != entity)) {
			connections = fillArrayConnections(context, connections, false, entity, processAdvNavModeler.getAllOriginatedObjectsAndHistorizationLinks(entity));
		}

		//DELLmiProductionSystemOutputCnxToMBOM Inputs
		if ((linkNames.contains(DELLmiProductionSystemOutputCnxToMBOM_Inv)) && (null != entity)) {
			// Inputs are read with to=false, making each input reference the source and entity the
			// target of its connection entry.
			connections = fillArrayConnections(context, connections, false, entity, processNavModeler.getInputsAndCnx(entity));
		}
		
		return connections;
	}

	private static List<Object> fillArrayConnections(WebServiceContext context, List<Object> connArray, String linkName, boolean to, PLMxReferenceEntity[] prdsScope, List<String> list, boolean isProcess) {
		return null;
	}

	/**
	 * Collects the links of a resource reference: the scoping systems as SystemImplementLink
	 * entries with the resource as the source, and historization links in both directions.
	 */
	private static List<Object> getResourceConnections(WebServiceContext context, PLMxReferenceEntity entity, Collection requestedLinks) throws Exception {
		context.println("Entering getResourceConnections ...");
		String DELAsmProcessCanUseCnx_Inv   ="DELAsmProcessCanUseCnx_inverse";
		String SystemImplementLink          = "SystemImplementLink";
		String HistorizationLinkRefRef      =   "HistorizationLinkRefRef";
		String HistorizationLinkRefRef_Inv  =   "HistorizationLinkRefRef_inverse";
		Collection linkNames = new ArrayList();
		if (!requestedLinks.isEmpty()) {
			linkNames = requestedLinks;
		} else {
			    linkNames.add(DELAsmProcessCanUseCnx_Inv);
				linkNames.add(SystemImplementLink);
				linkNames.add(HistorizationLinkRefRef);
				linkNames.add(HistorizationLinkRefRef_Inv);
		}
		
		List connections = new ArrayList();
		IResourceDataAccess resourceDataNavModeler = ModelerUtil.getResourceNavModeler(context.getSession());
		
		//System Implement Link
		if ((linkNames.contains(SystemImplementLink))) {
			PLMxReferenceEntity[] sysScopes = resourceDataNavModeler.getSystemScopes(entity);
			if (sysScopes != null && sysScopes.length > 0){
				List pids = new ArrayList();
				for (PLMxReferenceEntity entity2 : sysScopes) {
					if (entity2 != null) {
						pids.add(entity2.getPLMIdentifier());
					}
				}
				connections = fillArrayConnections(context, connections, SystemImplementLink, true, entity, pids);
			}
		} 
		
		//HistorizedObjectPredecessor
		if ((linkNames.contains(HistorizationLinkRefRef)) && (entity != null)) {
			connections = fillArrayConnections(context, connections, true, entity, resourceDataNavModeler.getAllObjectsAndHistorizationLinks(entity));
		}

		//OriginatorScope
		if ((linkNames.contains(HistorizationLinkRefRef_Inv)) && (entity != null)) {
			connections = fillArrayConnections(context, connections, false, entity, resourceDataNavModeler.getAllOriginatedObjectsAndHistorizationLinks(entity));
		}
		
		return connections;
	}

	/**
	 * Collects the objects that implement a product or part. Only the first element of each row
	 * from getImplementing is used, and null first elements are skipped. With to=false, the
	 * entries are named ProductImplementLink and read implementing object|product. The time spent
	 * on the query and on building the entries is logged separately through the log context.
	 */
	private static List<Object> getProductConnections(WebServiceContext context, PLMxReferenceEntity entity, Collection requestedLinks) throws Exception  {
		LogContext myLog = context.getLogContext();
		myLog.println("Entering getProductConnections ...");
		String ProductImplementLink_Inv   ="ProductImplementLink_inverse";
		
		Collection linkNames = new ArrayList();
		if (!requestedLinks.isEmpty()) {
			linkNames = requestedLinks;
		} else {
			linkNames.add(ProductImplementLink_Inv);
		}
		List connections = new ArrayList();
		
		//ProductImplementLink
		if ((linkNames.contains(ProductImplementLink_Inv))) {
			IVPLMFctProcessNav processNavModeler = ModelerUtil.getProcessNavModeler(context.getSession());
			long start = System.nanoTime();
			PLMxEntityDef[][] implementing = processNavModeler.getImplementing(entity);
			myLog.logTimeReqdForOperation("RelationNavUtil.getImplementing", start, System.nanoTime());
			if (implementing != null) {
				start = System.nanoTime();
				List pids = new ArrayList();
				for(int i =0;i < implementing.length;i++) {
					if(implementing[i][0] != null){
						pids.add(implementing[i][0].getPLMIdentifier());
					}
				}
				connections = fillArrayConnections(context, connections, ProductImplementLink_Inv, false, entity, pids);
				myLog.logTimeReqdForOperation("RelationNavUtil.fillArrayConnsForPrdScopeLinks", start, System.nanoTime());
			}
		}
		return connections;
	}

	/**
	 * Resolves each PID to a nav bus object in input order and asks the MBOM navigation service
	 * for assignment filters, with all five flags off. Each returned relation becomes one element
	 * of the result: a list of lists of PIDs that mirrors the nesting of its pointed objects. A
	 * null answer from the service gives an empty list.
	 */
	public static List<List<List<String>>> getAssignmentFiltersFromList(WebServiceContext context, List<String> pids) throws Exception {
		List<List<List<String>>> result = new ArrayList();
		List<INavBus> listOfInput = new ArrayList(pids.size());

		for (String pid : pids) {
			listOfInput.add(NavBusUtil.getNavBusObjectFromPID(context, pid));
		}

		IMBOMNavigationServices mbomNavService = MBOMServicesProvider.getNavigationServices();
		boolean filter[] = { false, false, false, false, false };
		List<LinkRelationInformation> listOfRelationship = mbomNavService.getAssignmentFiltersFromList(context.getContext(), listOfInput, filter);
		if (listOfRelationship != null) {
			for (LinkRelationInformation lr : listOfRelationship) {
				List<List<INavBus>> listOfNavFilters = lr.getPointedObjects();
				List<List<String>> filters = new ArrayList();
				for (List<INavBus> navList : listOfNavFilters) {
					List<String> nav = new ArrayList();
					for (INavBus n : navList) {
						nav.add(NavBusUtil.getPIDFromNavBus(n));
					}
					filters.add(nav);
				}
				result.add(filters);
			}
		}
		return result;
	}
}
