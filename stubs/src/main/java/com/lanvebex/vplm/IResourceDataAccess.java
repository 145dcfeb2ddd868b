/* Stand-in for the PLM platform: navigation of resources. */
package com.lanvebex.vplm;

import java.util.List;

import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IResourceDataAccess {
	PLMxReferenceEntity[] getSystemScopes(PLMxReferenceEntity reference) throws PLMxModelerException;

	String[] getScopeResources(String plmid) throws PLMxModelerException;

	List<PLMxRefInstanceEntity> getOrderedChildrenInstances(PLMxReferenceEntity reference, String[] filterCustos) throws PLMxModelerException;

	PLMxEntityDef[][] getAllObjectsAndHistorizationLinks(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxEntityDef[][] getAllOriginatedObjectsAndHistorizationLinks(PLMxReferenceEntity reference) throws PLMxModelerException;
}
