/*
 * Creates, moves and reorders instances under parent references in a PLM model, and returns JAX-RS
 * responses whose bodies are JSON. Each public Response method validates its input and opens
 * entities through the session's navigation modeler. It then does the work, commits the session,
 * reads attributes back for the reply, and closes the session in a finally block. The internal
 * helpers throw instead of building responses, and they never close the session.
 * createInstInternal is shared by insert, insert-existing and move-by-copy: it picks an authoring
 * modeler from the instance type, then persists the father's child order with the new instance
 * placed last.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.fctProcessAdvNav.interfaces.IVPLMFctProcessAdvNav;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import org.slf4j.ext.XLogger;

/**
 * Stateless holder of static methods; all state travels in the WebServiceContext argument, which
 * carries the session, the logger and the URI builder.
 */
public class InstanceAuthUtil {

	/**
	 * Insert a reference
	 * 
	 * @param context
	 * @param typeName
	 *            Type of the object to create.
	 * @param typeRef
	 *            Nature type of the new instance: Composite or Intern.
	 * @param attributesMap
	 *            Attributes of the new reference.
	 * @param fatherId
	 *            pid of the father of the new instance.
	 * @param size
	 *            Quantity of the instances to create.
	 * @return the created instance.
	 * @throws WebApplicationException
	 *             if an error occurs.
	 */
	public static Response insertRef(WebServiceContext context, String typeName, String typeRef, Map<String, Object> attributesMap, String fatherId, int size) throws WebApplicationException
	{
		context.println("Entering insertRef ...");
		PLMxRefInstanceEntity resultEntity = null;
		Response responseInsertRef = null;
		Map<String, Object> insertedInstance = null;
		context.println("type : " +  typeName);
		// These checks run before the try, so anything they throw skips the catch blocks below and
		// the closeSession in finally.
		ExceptionUtil.checkInput(context, "type", typeName);
		ExceptionUtil.checkInput(context, "fatherId", fatherId);
		context.println("pprType : " + typeRef);

		try {

			// If the father cannot be opened, this returns null and the getPLMIdentifier call
			// below raises a NullPointerException, which the generic Exception handler turns into
			// the response.
			resultEntity = InstanceAuthUtil.insertRefInternal(context, typeName, typeRef, attributesMap, fatherId, size);

			// get attributes
			AuthenticateUtil.commitSession(context);

			// The commit above comes first, so if reading attributes fails the new references and
			// instances stay committed; this read adds the reference's attributes to the
			// instance's own.
			insertedInstance = AttributesUtil.getInstanceAttributesWithReferenceAttributes(context, resultEntity.getPLMIdentifier());
			// The Location URI is built from the PID inside the nested "attributesValue" map, and
			// the same map is serialized as the body.
			responseInsertRef = Response.created(
					context.getURI((String) ((Map<String,Object>)insertedInstance.get("attributesValue")).get("PID"))).entity(JsonUtil.convertToJsonString(insertedInstance)).build();

			// check
			if(responseInsertRef == null)
				ExceptionUtil.ThrowWebApplicationException(context, 500, "The new reference cannot be created");
			if(responseInsertRef == null)
				ExceptionUtil.ThrowWebApplicationException(context, 500, "Cannot retrieve the father reference");

		} catch (WebApplicationException ex) {
			// Each handler returns a response instead of rethrowing, and the finally block still
			// closes the session before the method returns.
			return ex.getResponse();
		} catch (PLMxModelerException modEx) {
			return ExceptionUtil.printModelerException(modEx, context);
		} catch (Exception ex) {
			return ExceptionUtil.printException(ex, context.getLogContext());
		} finally {

			AuthenticateUtil.closeSession(context);

		}

		return responseInsertRef;
	}

	/**
	 * Insert a reference
	 * 
	 * @param context
	 *            context
	 * @param typeName
	 *            Type of the object to create.
	 * @param typeRef
	 *            Nature type of the new instance: Composite or Intern.
	 * @param attributesMap
	 *            Attributes of the new reference.
	 * @param fatherId
	 *            pid of the father of the new instance.
	 * @param size
	 *            Quantity of the instances to create.
	 * @return the last created instance, or null if none was created.
	 * @throws WebApplicationException
	 *             if an error occurs.
	 */
	public static PLMxRefInstanceEntity insertRefInternal(WebServiceContext context, String typeName, String typeRef, Map<String, Object> attributesMap, String fatherId, int size) throws WebApplicationException, PLMxModelerException, Exception
	{

		PLMxRefInstanceEntity resultEntity = null;
		PLMxRefInstanceEntity insertedInstance = null;

		IVPLMProductionSystemNav productionSystemNavModeler = ModelerUtil.getSystemNavModeler(context.getSession());
		// The father id is converted to a PLMID by the system navigation modeler before it is
		// opened, and the entity is cast to a reference.
		PLMxReferenceEntity fatherEntity = (PLMxReferenceEntity) EntityNavUtil.openEntity(context, PLMIDUtil.getPLMID(productionSystemNavModeler, fatherId));


		// A father that cannot be opened yields null with nothing created; a size of zero or less
		// also skips the loop and returns null.
		if (null != fatherEntity) {

			// names management
			boolean multiple = false;
			// Used only when the attribute map has no V_Name entry; it is then the base for the
			// numbered names.
			String baseName = "DefaultName";
			if(attributesMap.containsKey("PLMEntity.V_Name"))
				baseName = (String) attributesMap.get("PLMEntity.V_Name");
			if (size > 1)
				multiple = true;

			// create references and instances iterativly
			PLMxReferenceEntity newRefEntity = null;

			for(int i = 0 ; i < size ; i++)
			{
				// For size 3 and base "Pump" the names are "0001_Pump", "0002_Pump" and
				// "0003_Pump"; %04d is a minimum width, so 10000 keeps all five digits. The
				// caller's map is changed in place and keeps the last name.
				if(multiple)// prefix the name with a counter when several are created
					attributesMap.put("PLMEntity.V_Name", String.format("%04d", i+1) + "_" + baseName);

				// Each pass creates a fresh reference with the shared attribute map and
				// instantiates it under the same father, so only the last instance is kept.
				newRefEntity = ReferenceAuthUtil.createRefInternal(context, typeName, typeRef, attributesMap);
				insertedInstance = InstanceAuthUtil.createInstInternal(context, fatherEntity, newRefEntity, null);
			}
			resultEntity = insertedInstance;
		}

		return resultEntity;
	}

	/**
	 * Insert an instance.
	 * 
	 * @param context
	 * @param fatherId
	 * @param childId
	 * @return the Insert Reference
	 * @throws WebApplicationException
	 *             if an error occurs.
	 */
	public static Response insertExistingRef(WebServiceContext context, String fatherId, String childId) throws WebApplicationException
	{
		context.println("Entering insertExistingRef ...");
		Response responseCreate = null;
		Map<String, Object> insertedInstance = null;
		ExceptionUtil.checkInput(context, "fatherId", fatherId);
		ExceptionUtil.checkInput(context, "childId", childId);
		try {

			IVPLMProductionSystemNav productionSystemNavModeler = ModelerUtil.getSystemNavModeler(context.getSession());
			// The child is opened and checked before the father, so when both ids are bad the
			// child error is the one reported.
			PLMxReferenceEntity childEntity = (PLMxReferenceEntity) EntityNavUtil.openEntity(context, PLMIDUtil.getPLMID(productionSystemNavModeler, childId));

			if (childEntity == null)
				ExceptionUtil.ThrowWebApplicationException(context, 500, "childEntity could not be retrieved");

			PLMxReferenceEntity fatherEntity = (PLMxReferenceEntity) EntityNavUtil.openEntity(context, PLMIDUtil.getPLMID(productionSystemNavModeler, fatherId));

			if (fatherEntity == null)
				ExceptionUtil.ThrowWebApplicationException(context, 500, "fatherEntity could not be retrieved");

			PLMxRefInstanceEntity instanceEntity = InstanceAuthUtil.createInstInternal(context, fatherEntity, childEntity, null);

			if (null != instanceEntity) {
				// get attributes
				AuthenticateUtil.commitSession(context);

				// Unlike insertRef, only the instance's own attributes are read here, not those of
				// its reference.
				insertedInstance = AttributesUtil.getAttributesByPLMID(context, instanceEntity.getPLMIdentifier(), null);
				responseCreate = Response.created(
						context.getURI((String) ((Map<String,Object>)insertedInstance.get("attributesValue")).get("PID"))).entity(JsonUtil.convertToJsonString(insertedInstance)).build();
			}

			// Reached with null when createInstInternal returned null; the 500 thrown here is
			// caught by the first handler and returned as the response.
			if(responseCreate == null)
				ExceptionUtil.ThrowWebApplicationException(context, 500, "The instance cannot be created");

		} catch (WebApplicationException ex) {
			return ex.getResponse();
		} catch (PLMxModelerException modEx) {
			return ExceptionUtil.printModelerException(modEx, context);
		} catch (Exception ex) {
			return ExceptionUtil.printException(ex, context.getLogContext());
		} finally {
			AuthenticateUtil.closeSession(context);

		}

		return responseCreate;
	}

	public static Response reparent(WebServiceContext context, List<String> reparentedPids,
			List<String> orderUnreparented, String newParentPid, List<String> orderedChildren)
					throws WebApplicationException {
		// The command text holds only $1 and $2 placeholders; each pid is supplied to mqlCommand
		// as a separate argument.
		final String MODIFY_MQL_COMMAND = "modify connection ";
		final String FROM = " from ";
		final String SEMICOMMA = ";";
		context.println("Entering reparentInstance ...");
		Response response = null;
		List<String> doneReparentPids = new ArrayList<String>(reparentedPids.size());
		// A one-element list holding null, used with removeAll to strip every null entry from
		// orderedChildren.
		List<String> toUnpredicate = new ArrayList<String>(1);toUnpredicate.add(null);
		
        
		ExceptionUtil.checkInput(context, "newParentPID", newParentPid);

		try {
			
			// do reparent
			for (String pidToReparent : reparentedPids) {

				// pids are passed as command arguments, not concatenated into the command
				StringBuilder modifyConnectCommand = new StringBuilder(MODIFY_MQL_COMMAND).append("$1").append(FROM).append("$2")
						.append(SEMICOMMA);

				// Each child connection is switched to the new parent by its own MQL command, in
				// the order of reparentedPids.
				context.println("Launch mql command: " + modifyConnectCommand.toString() + " [" + pidToReparent + ", " + newParentPid + "]");
				String commandResult = MqlUtil.mqlCommand(context.getContext(), modifyConnectCommand.toString(), pidToReparent, newParentPid);
				context.println("mql command result: " + commandResult.toString());

				// A pid is recorded only after its command returns, so a failing command stops the
				// loop and leaves the rest unmoved.
				doneReparentPids.add(pidToReparent);
			}
			
			// manage order: the reparented pids take the place of the null entry
			int indexOfNull = orderedChildren.indexOf(null);
			// Example: orderedChildren [A, null, B] and moved [X, Y] give index 1, then [A, B],
			// then [A, X, Y, B]. Without a null, index -1 makes addAll throw, and the generic
			// handler answers. The caller's list is changed in place, so it must be modifiable.
			orderedChildren.removeAll(toUnpredicate); // children order  now without toReparent
			orderedChildren.addAll(indexOfNull,  doneReparentPids); 
			IVPLMFctProcessAdvNav fctAdvNavModeler = ModelerUtil.getProcessAdvNavModeler(context.getSession());
			// The PLMIDs come back in the same order as orderedChildren, so the attribute list and
			// the order indices below line up by position.
			List<String> sOutPLMID = Arrays.asList(fctAdvNavModeler.getPLMObjectIdentifiers(orderedChildren)); // children PLMID in order
			
			for(String pidTest : orderedChildren)
				context.getLogContext().println("pid after reparenting: " + pidTest, XLogger.Level.DEBUG);
			
			// get attributes
			List<Map<String, Map<String, Object>>> mapsResult = (List<Map<String, Map<String, Object>>>) (List) AttributesUtil.getAttributesByPLMID_bulk(context, sOutPLMID,null);
			List<Double> orderIndices = fctAdvNavModeler.getOrderIndexValue(sOutPLMID);
			
			
			// Indices and attribute maps are paired by position; an attribute list shorter than
			// the index list makes next() throw.
			Iterator<Map<String, Map<String, Object>>> mapsResultIter = mapsResult.iterator();
				
		    for(Double indexDouble : orderIndices)
		    {
		    	double Pindex = indexDouble.doubleValue();
				// Each child's attribute map gains V_TreeOrder holding its persisted order index
				// before serialization.
				mapsResultIter.next().get("attributesValue").put("V_TreeOrder", Pindex);
		    }
			
			response = Response.ok(JsonUtil.convertToJsonString(new ArrayList<Map<String, Map<String, Object>>>(mapsResult))).build();
			// The commit comes after the response is built; if it throws, the handlers below
			// return an error response in its place.
			AuthenticateUtil.commitSession(context);
		} catch (WebApplicationException ex) {
			return ex.getResponse();
		} catch (PLMxModelerException modEx) {
			return ExceptionUtil.printModelerException(modEx, context);
		} catch (Exception ex) {
			return ExceptionUtil.printException(ex, context.getLogContext());
		} finally {
			AuthenticateUtil.closeSession(context);

		}


		return response;
	}

	/**
	 * Its handlers assign the response instead of returning it, so the null check after the
	 * finally block runs on every path.
	 */
	public static Response reparentInstance(WebServiceContext context, String instanceId, String parentId) throws WebApplicationException
	{
		context.println("Entering reparentInstance ...");
		Response responseReparent = null;

		ExceptionUtil.checkInput(context, "instanceId", instanceId);
		ExceptionUtil.checkInput(context, "parentId", parentId);

		try {

			// The internal method commits on success; this method only wraps the result and closes
			// the session.
			Map<String, Object> instanceUID = reparentInstanceInternal(context, instanceId, parentId);
			responseReparent = Response.ok(JsonUtil.convertToJsonString(instanceUID)).build();

		} catch (WebApplicationException ex) {
			responseReparent = ex.getResponse();
		} catch (PLMxModelerException modEx) {
			responseReparent = ExceptionUtil.printModelerException(modEx, context);
		} catch (Exception ex) {
			responseReparent = ExceptionUtil.printException(ex, context.getLogContext());
		} finally {

			AuthenticateUtil.closeSession(context);

		}

		// This throw is outside the try, so it reaches the caller and is not converted by the
		// handlers above.
		if(responseReparent == null)
			ExceptionUtil.ThrowWebApplicationException(context, 500, "Reparent instance failed");

		return responseReparent;
	}

	/**
	 * Moves an instance by instantiating its reference under the new parent and then deleting the
	 * old instance, so the moved instance gets a new identifier. The session is committed here but
	 * not closed.
	 */
	public static Map<String, Object> reparentInstanceInternal(WebServiceContext context, String instanceId, String parentId) throws WebApplicationException, PLMxModelerException, Exception
	{
		context.println("Entering reparentInstanceInternal ...");
		Map<String, Object> newInstance = new HashMap<String, Object>();
		ExceptionUtil.checkInput(context, "instanceId", instanceId);
		ExceptionUtil.checkInput(context, "parentId", parentId);

		IVPLMProductionSystemNav systemNavModeler = ModelerUtil.getSystemNavModeler(context.getSession());
		PLMxRefInstanceEntity instanceToReparent = (PLMxRefInstanceEntity) EntityNavUtil.openEntity(context, PLMIDUtil.getPLMID(systemNavModeler, instanceId));

		if (instanceToReparent == null)
			ExceptionUtil.ThrowWebApplicationException(context, 500, "instanceEntity could not be retrieved");

		// The reference identifier read from the instance is already a PLMID, so it needs no pid
		// conversion.
		PLMxReferenceEntity referenceOfInstanceToReparent = (PLMxReferenceEntity) EntityNavUtil.openEntity(context, instanceToReparent.getRefPLMIdentifier());

		if (referenceOfInstanceToReparent == null)
			ExceptionUtil.ThrowWebApplicationException(context, 500, "childEntity could not be retrieved");

		PLMxReferenceEntity newParent = (PLMxReferenceEntity) EntityNavUtil.openEntity(context, PLMIDUtil.getPLMID(systemNavModeler, parentId));

		if (newParent == null)
			ExceptionUtil.ThrowWebApplicationException(context, 500, "parentEntity could not be retrieved");

		// Creation comes before deletion, so if creation throws, the old instance is left in
		// place.
		PLMxRefInstanceEntity createdInstance = InstanceAuthUtil.createInstInternal(context, newParent, referenceOfInstanceToReparent, null);

		// The old instance is deleted even when createdInstance is null; commit and the attribute
		// read then do not happen, and the map returned is empty.
		deleteInstance(context, instanceToReparent);

		if (null != createdInstance) {
			// get attributes
			AuthenticateUtil.commitSession(context);

			newInstance = AttributesUtil.getAttributesByPLMID(context, createdInstance.getPLMIdentifier(), null);
		}

		return newInstance;
	}

	/**
	 * Create an instance.
	 * 
	 * @param context Current context of iPLM Session.
	 * @param fatherEntity Father of the new instance.
	 * @param childEntity  Reference of the new instance.
	 * @param attributes Attributes of the new instance, may be null.
	 * @return the created instance.
	 * @throws Exception if an error occurs.
	 */
	public static PLMxRefInstanceEntity createInstInternal(WebServiceContext context, PLMxReferenceEntity fatherEntity,
			PLMxReferenceEntity childEntity, Hashtable attributes) throws Exception
	{

		// The type name is split at its first slash: "ABC/Widget" gives prefix "ABC" and type
		// "Widget"; a name without a slash makes substring(0, -1) throw.
		String childType = PLMIDAnalyser.getTypeName(childEntity.getPLMIdentifier());
		context.println("typeName=" + childType);

		String custo = childType.substring(0, childType.indexOf('/'));
		context.println("custo=" + custo);

		String type = childType.substring(childType.indexOf("/") + 1, childType.length());
		context.println("type=" + type);

		// Getting the type of instance
		List<?> list = new IPLMDictionaryPublicFactory().getDictionary().retrieveTypeInstances(context.getContext(), type);
		// Only the first instance type that the dictionary returns is used; an empty result throws
		// IndexOutOfBoundsException.
		IPLMDictionaryPublicRelationClassItf iPLMDictionaryPublicRelationClassItf = (IPLMDictionaryPublicRelationClassItf) list.get(0);
		String instType = iPLMDictionaryPublicRelationClassItf.getName();
		context.println("instType=" + instType);

		if (attributes == null)
			attributes = new Hashtable();

		PLMxRefInstanceEntity created = null;

		// The existing ordered children are read before creation so the new instance can be
		// appended after them.
		List<? extends PLMxEntityDef> childrens = InstanceNavUtil.getOrderedChildrenInstances(context, fatherEntity);

		// Copied into a mutable list of the base type so the created instance can be added to it.
		ArrayList<PLMxEntityDef> childrensAP = new ArrayList<PLMxEntityDef>();
		for (PLMxEntityDef childrenAP : childrens)
			childrensAP.add(childrenAP);

		// no multivalued
		ArrayList<Object> multivalues = new ArrayList<Object>(0);
		String[] teamlist = null;
		// DELFmiFunctionIdentifiedInstance uses the process modeler, VPMInstance uses the resource
		// modeler, and any other instance type uses the system modeler.
		if (instType.equals("DELFmiFunctionIdentifiedInstance"))
		{
			created = ModelerUtil.getProcessAdvAuthModeler(context.getSession()).createInstance(childEntity, fatherEntity, multivalues, attributes);
		}
		else if (instType.equals("VPMInstance"))
		{
			created = ModelerUtil.getResourceAuthModeler(context.getSession()).createInstance(childEntity, fatherEntity, multivalues, attributes);
		}
		else
		{
			created = ModelerUtil.getSystemAuthModeler(context.getSession()).createInstance(childEntity, fatherEntity, multivalues, attributes);
		}

		// Only the new instance is passed as the one to reorder, and it sits last in the full
		// list, so it is persisted as the father's last child.
		List<PLMxEntityDef> ToReorder = new ArrayList<PLMxEntityDef>();
		ToReorder.add(created);
		childrensAP.add(created);

		// The father's PLMID picks the modeler that persists the order; see the private
		// persistChildrenOrder below.
		InstanceAuthUtil.persistChildrenOrder(context, fatherEntity.getPLMIdentifier(), childrensAP, ToReorder);

		context.println("Created Inst PLMID: " + created.getPLMIdentifier());

		return created;
	}

	/**
	 * Delete an instance.
	 * 
	 * @param context Current context of iPLM Session.
	 * @param instanceEntity The instance to delete.
	 * @throws Exception if an error occurs.
	 */
	public static void deleteInstance(WebServiceContext context, PLMxRefInstanceEntity instanceEntity)
			throws Exception
	{
		// The process check is tested first, then system or operation; any other type falls
		// through to the resource modeler.
		if (TypesUtil.isPROCESS(context, instanceEntity.getPLMIdentifier())) {
			ModelerUtil.getProcessAdvAuthModeler(context.getSession()).deleteInstance(instanceEntity);
		}
		else if (TypesUtil.isSYSTEM(context, instanceEntity.getPLMIdentifier()) || TypesUtil.isOPERATION(context, instanceEntity.getPLMIdentifier())) {
			ModelerUtil.getSystemAuthModeler(context.getSession()).deleteInstance(instanceEntity);
		}
		else {
			ModelerUtil.getResourceAuthModeler(context.getSession()).deleteInstance(instanceEntity);
		}
	}

	/**
	 * Picks the authoring modeler from the father's type, testing system or operation, then
	 * process, then resource, then product. It returns that modeler's persisted order, or null
	 * when no test matches.
	 */
	private static List<PLMxEntityDef> persistChildrenOrder(WebServiceContext context, String fatherId, List<PLMxEntityDef> previousChildrenEntities, List<PLMxEntityDef> childrenToReorderEntities) throws Exception {

		List<PLMxEntityDef> realPersillingOrder = null;

		if (TypesUtil.isSYSTEM(context, fatherId) || TypesUtil.isOPERATION(context, fatherId)) {
			realPersillingOrder = ModelerUtil.getSystemAuthModeler(context.getSession()).persistChildrenOrder(previousChildrenEntities, childrenToReorderEntities);

		}
		else if (TypesUtil.isPROCESS(context, fatherId)) {
			realPersillingOrder = ModelerUtil.getProcessAdvAuthModeler(context.getSession()).persistChildrenOrder(previousChildrenEntities, childrenToReorderEntities);
		}
		else if (TypesUtil.isRefAResource(context, fatherId)) {
			realPersillingOrder = ModelerUtil.getResourceAuthModeler(context.getSession()).persistChildrenOrder(previousChildrenEntities, childrenToReorderEntities);
		}
		else if (TypesUtil.isPRODUCT(context, fatherId)) {
			realPersillingOrder = ModelerUtil.getProductAuthModeler(context.getSession()).persistChildrenOrder(previousChildrenEntities, childrenToReorderEntities);
		}

		return realPersillingOrder;
	}

	/**
	 * Takes the full current child list and the children to move as pids, persists the new order,
	 * and answers with each child's PID and order index.
	 */
	public static Response persistChildrenOrder(WebServiceContext context,  List<String> pidPreviousChildren, List<String> pidChildrenToReorder) throws WebApplicationException {

		String[] childrenToReorderPLMIds;
		String[] previousChildrenPLMIds;
		List<PLMxEntityDef> realPersillingOrder;
		List<Map<String, Object>> listResponse = new ArrayList<Map<String,Object>>();
		// Reused one-element list, cleared and refilled for each entity so the order index is
		// queried one child at a time.
		List<String> listIdForCommand = new ArrayList<String> (1);

		try {
			// get PLMIds
			IVPLMProductionSystemNav systemNavModeler = ModelerUtil.getSystemNavModeler(context.getSession());
			// Both pid lists are converted to PLMIDs with the same navigation modeler, keeping
			// their order.
			previousChildrenPLMIds = PLMIDUtil.getPLMIDs(systemNavModeler, pidPreviousChildren);
			childrenToReorderPLMIds = PLMIDUtil.getPLMIDs(systemNavModeler, pidChildrenToReorder);
			
			IVPLMFctProcessAdvNav fctAdvNavModeler = ModelerUtil.getProcessAdvNavModeler(context.getSession());
			
			// get entity, the children to reorder are looked up among the opened previous children
			HashMap<?, ?> pid2EntityMap = systemNavModeler.openEntities(Arrays.asList(previousChildrenPLMIds));
			

			// get PLMIdentifier of the childrens
			ArrayList<PLMxEntityDef> tempPreviousChildrenPLMIds = new ArrayList<PLMxEntityDef>();

			// PLMIDs missing from the opened map add null entries, which keeps the list aligned
			// with the input order.
			for (String childrenPLMId : previousChildrenPLMIds)
				tempPreviousChildrenPLMIds.add((PLMxEntityDef) pid2EntityMap.get(childrenPLMId)); // sometimes null

			// get entities to persist
			ArrayList<PLMxEntityDef> tempToReorderPLMids = new ArrayList<PLMxEntityDef>();

			// Entities to reorder are looked up only in the map of previous children, so a pid
			// missing from pidPreviousChildren yields null here.
			for (String childrenPLMId : childrenToReorderPLMIds)
				tempToReorderPLMids.add((PLMxEntityDef) pid2EntityMap.get(childrenPLMId)); // sometimes null


			// reorder
			PLMxRefInstanceEntity realFather = (PLMxRefInstanceEntity)pid2EntityMap.get(tempPreviousChildrenPLMIds.get(0).getPLMIdentifier());
			// The father is taken as the owner of the first previous child, which is read from the
			// map again and cast to an instance; an empty child list throws
			// IndexOutOfBoundsException.
			realPersillingOrder = InstanceAuthUtil.persistChildrenOrder(context, realFather.getOwnerPLMIdentifier(), tempPreviousChildrenPLMIds, tempToReorderPLMids);
			
			// The commit comes before the response is built, so a failure while formatting still
			// leaves the new order saved.
			AuthenticateUtil.commitSession(context);
			
			// format response
			for (PLMxEntityDef entityDef : realPersillingOrder) {
				
				Map<String, Object> entityMap = new HashMap<String, Object>(2);

				// pid
				String newChildPLMId = entityDef.getPLMIdentifier();
				// The response uses the physical id taken from the PLMID, the same PID form the
				// other endpoints return.
				entityMap.put("PID", PLMIDAnalyser.getPhysicalID(newChildPLMId));

				// order index
				listIdForCommand.clear();
				listIdForCommand.add(newChildPLMId);
				
				List<Double>orderIndexValues = fctAdvNavModeler.getOrderIndexValue(listIdForCommand);
				// V_TreeOrder is added only when exactly one index comes back; otherwise the entry
				// holds just the PID.
				if(orderIndexValues != null && orderIndexValues.size() == 1)
					entityMap.put("V_TreeOrder", orderIndexValues.get(0));

				// response content
				listResponse.add(entityMap);

			}
			
			// A null order list from the private method makes the loop above throw, and the
			// generic handler answers instead of this line.
			return Response.ok(JsonUtil.convertToJsonString(listResponse)).build();

		}catch (WebApplicationException ex) {
			return ex.getResponse();
		} catch (PLMxModelerException modEx) {
			return ExceptionUtil.printModelerException(modEx, context);
		} catch (Exception ex) {
			return ExceptionUtil.printException(ex, context.getLogContext());
		} finally {
			AuthenticateUtil.closeSession(context);

		}

	}

}
