/* Stand-in for the PLM platform: navigation of production systems and operations. */
package com.lanvebex.vplm.ProductionSystemNav.interfaces;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxPortEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxSemanticRelation;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IVPLMProductionSystemNav {
	PLMxEntityDef openEntity(String plmid) throws PLMxModelerException;

	HashMap<String, PLMxEntityDef> openEntities(List<String> plmids) throws PLMxModelerException;

	Map<String, PLMxEntityDef> openConnectionsWithAllExtensions(List<String> plmids) throws PLMxModelerException;

	Map<String, PLMxEntityDef> openReferencesWithAllExtensions(List<String> plmids) throws PLMxModelerException;

	Map<String, PLMxEntityDef> openInstancesWithAllExtensions(List<String> plmids) throws PLMxModelerException;

	PLMxEntityDef openReferenceWithAllExtensions(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxEntityDef openInstanceWithAllExtensions(PLMxRefInstanceEntity instance) throws PLMxModelerException;

	String[] getPLMObjectIdentifiers(List<String> physicalIds) throws PLMxModelerException;

	String[] getInstancesByPLMID(String plmid) throws PLMxModelerException;

	List<PLMxRefInstanceEntity> getOrderedChildrenInstances(PLMxReferenceEntity reference, String[] filterCustos) throws PLMxModelerException;

	PLMxEntityDef[][] getCapableResourcesAndCnx(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxEntityDef[][] getAllObjectsAndHistorizationLinks(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxEntityDef[][] getAllOriginatedObjectsAndHistorizationLinks(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxEntityDef[][] getOutputsAndCnx(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxRefInstanceEntity[] getMaterialFlowNextBrothers(PLMxRefInstanceEntity instance) throws PLMxModelerException;

	PLMxRefInstanceEntity[] getMaterialFlowPreviousBrothers(PLMxRefInstanceEntity instance) throws PLMxModelerException;

	PLMxReferenceEntity[] getImplementedObjects(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxEntityDef[][] getImplementedObjects(String instancePlmid) throws PLMxModelerException;

	PLMxEntityDef[][] getImplementedObjects(PLMxRefInstanceEntity[] instances) throws PLMxModelerException;

	PLMxRefInstanceEntity[][] getImplementingObjects(PLMxReferenceEntity reference, PLMxRefInstanceEntity[] instances) throws PLMxModelerException;

	PLMxReferenceEntity[] getImplementingSystems(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxConnectionEntity[] getTimeConstraintConnections(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxPortEntity getProdSystemMainIOPort(PLMxReferenceEntity reference, String direction) throws PLMxModelerException;

	PLMxSemanticRelation[] getSRsFromEntity(String plmid) throws PLMxModelerException;
}
