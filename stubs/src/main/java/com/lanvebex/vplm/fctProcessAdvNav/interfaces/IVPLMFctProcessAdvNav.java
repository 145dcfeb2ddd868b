/* Stand-in for the PLM platform: advanced navigation of manufacturing items. */
package com.lanvebex.vplm.fctProcessAdvNav.interfaces;

import java.util.List;

import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IVPLMFctProcessAdvNav {
	String[] getPLMObjectIdentifiers(List<String> physicalIds) throws PLMxModelerException;

	List<Double> getOrderIndexValue(List<String> plmids) throws PLMxModelerException;

	List<PLMxRefInstanceEntity> getOrderedChildrenInstances(PLMxReferenceEntity reference, String[] filterCustos) throws PLMxModelerException;

	Object[][] getAlternatesAndRelationships(PLMxReferenceEntity reference) throws PLMxModelerException;

	Object[][] getRelatedProcessAndRelationshipsFromAlternate(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxEntityDef[] getOutputMaterializedObject(PLMxReferenceEntity reference, boolean solved, boolean leaf) throws PLMxModelerException;

	PLMxEntityDef[][] getCapableResourcesAndCnx(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxEntityDef[][] getAllObjectsAndHistorizationLinks(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxEntityDef[][] getAllOriginatedObjectsAndHistorizationLinks(PLMxReferenceEntity reference) throws PLMxModelerException;
}
