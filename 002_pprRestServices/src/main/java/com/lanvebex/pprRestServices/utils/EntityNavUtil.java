package com.lanvebex.pprRestServices.utils;

import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.util.MatrixException;

/**
 * This utility class is used to interact with the ProductionSystemNav API
 * service interface to open and retrieve entities (objects), connections,
 * instances and all its extensions.
 */
public class EntityNavUtil {

	/**
	 * This method is used to open the entity interface based on its PLMID and
	 * return the instance, reference or connection entity with all the extensions
	 * opened.
	 * 
	 * @param wsContext    WebServiceContext object associated with the web service
	 *                     call.
	 * @param entityPLMID  PLMID of the entity.
	 * @return Object of PLMxEntityDef class.
	 * @throws Exception If the entity can't be opened.
	 */
	public static PLMxEntityDef openEntity(WebServiceContext wsContext, String entityPLMID) throws Exception {
		IVPLMProductionSystemNav modeler = ModelerUtil.getSystemNavModeler(wsContext.getSession());

		PLMxEntityDef plmxEntity = modeler.openEntity(entityPLMID);
		// Instances and references are reopened with all extensions; any other entity type is
		// returned as first opened.
		if (plmxEntity instanceof PLMxRefInstanceEntity) {
			return modeler.openInstanceWithAllExtensions((PLMxRefInstanceEntity) plmxEntity);
		} else if (plmxEntity instanceof PLMxReferenceEntity) {
			return modeler.openReferenceWithAllExtensions((PLMxReferenceEntity) plmxEntity);
		} else if ((Object) plmxEntity instanceof PLMxConnectionEntity) {
			List<String> plmidList = new ArrayList<String>();
			plmidList.add(entityPLMID);
			Map<String, PLMxEntityDef> tempMap = modeler.openConnectionsWithAllExtensions(plmidList);
			return tempMap.get(entityPLMID);
		} else {
			return plmxEntity;
		}
	}

	/**
	 * This method is used to open the entity interface based on its PLMID. If
	 * <code>parameterNavTo</code> is true, the entity is returned with all the
	 * extensions opened, otherwise it is returned as opened.
	 * 
	 * @param wsContext      WebServiceContext object associated with the web
	 *                       service call.
	 * @param entityPLMID    PLMID of the entity.
	 * @param parameterNavTo Whether to open all the extensions.
	 * @return Object of PLMxEntityDef class.
	 * @throws Exception If the entity can't be opened.
	 */
	public static PLMxEntityDef openEntity(WebServiceContext wsContext, String entityPLMID, boolean parameterNavTo)
			throws Exception {
		if (parameterNavTo) {
			return openEntity(wsContext, entityPLMID);
		} else {
			IVPLMProductionSystemNav modeler = ModelerUtil.getSystemNavModeler(wsContext.getSession());
			PLMxEntityDef plmxEntity = modeler.openEntity(entityPLMID);
			return plmxEntity;
		}
	}

	/**
	 * This method is used to open all the entities in the list <code>entityPLMIDs</code>.
	 * If <code>parameterNavTo</code> is true, the instance or reference entities are
	 * returned with all the extensions opened.
	 * 
	 * @param wsContext      WebServiceContext object associated with the web
	 *                       service call.
	 * @param entityPLMIDs   List of PLMIDs of the entities.
	 * @param parameterNavTo Whether to open all the extensions.
	 * @return Map of PLMID to PLMxEntityDef object.
	 * @throws Exception If the entities can't be opened.
	 */
	public static HashMap<String, PLMxEntityDef> openEntities(WebServiceContext wsContext, List<String> entityPLMIDs,
			boolean parameterNavTo) throws Exception {
		if (parameterNavTo) {
			return EntityNavUtil.openEntities(wsContext, entityPLMIDs);
		} else {
			IVPLMProductionSystemNav modeler = ModelerUtil.getSystemNavModeler(wsContext.getSession());
			return modeler.openEntities(entityPLMIDs);
		}
	}

	/**
	 * This method is used to open all the entities in the list <code>entityPLMIDs</code> 
	 * and return the instance or references entities with all 
	 * the extensions opened.
	 * 
	 * @param wsContext    WebServiceContext object associated with the web
	 *                     service call.
	 * @param entityPLMIDs List of PLMIDs of the entities.
	 * @return Map of PLMID to PLMxEntityDef object.
	 * @throws Exception If the entities can't be opened.
	 */
	public static HashMap<String, PLMxEntityDef> openEntities(WebServiceContext wsContext, List<String> entityPLMIDs) throws Exception {
		IVPLMProductionSystemNav modeler = ModelerUtil.getSystemNavModeler(wsContext.getSession());

		HashMap<String, PLMxEntityDef> tempMap = modeler.openEntities(entityPLMIDs);

		List<String> listOfReferences = new ArrayList<String>();
		List<String> listOfInstances = new ArrayList<String>();
		Iterator<PLMxEntityDef> iter = tempMap.values().iterator();
		while (iter.hasNext()) {
			PLMxEntityDef plmxEntity = iter.next();
			// Only instances and references are collected; other entity types stay in the map as
			// first opened.
			if (plmxEntity instanceof PLMxRefInstanceEntity) {
				listOfInstances.add(plmxEntity.getPLMIdentifier());
			} else if (plmxEntity instanceof PLMxReferenceEntity) {
				listOfReferences.add(plmxEntity.getPLMIdentifier());
			}
		}

		// putAll replaces the plain entries with the extended ones under the same PLMID keys;
		// instances are merged last.
		tempMap.putAll(modeler.openReferencesWithAllExtensions(listOfReferences));
		tempMap.putAll(modeler.openInstancesWithAllExtensions(listOfInstances));

		return tempMap;
	}	

	/**
	 * This method is used to open the relationship based on its PhysicalID. A
	 * PLMID is converted to its PhysicalID first.
	 * 
	 * @param ctx           Context object.
	 * @param relPhysicalID PhysicalID or PLMID of the relationship.
	 * @return Object of Relationship class.
	 * @throws MatrixException If the relationship can't be opened.
	 */
	public static Relationship openRelationship(Context ctx, String relPhysicalID) throws MatrixException {
		String relPhysicalId = relPhysicalID;

		// A comma or underscore is taken to mean a PLMID, which is converted to a PhysicalID
		// before the relationship is opened.
		if (relPhysicalId.indexOf(',') >= 0 || relPhysicalId.indexOf('_') >= 0) {
			relPhysicalId = PLMIDAnalyser.getPhysicalID(relPhysicalID);
		}

		Relationship rel = new Relationship(relPhysicalId);
		rel.open(ctx);

		return rel;
	}
}
