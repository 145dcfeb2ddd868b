/* Stand-in for the PLM platform: authoring of resources. */
package com.lanvebex.vplm;

import java.util.List;
import java.util.Map;

import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IResourceDataAuthoring {
	PLMxRefInstanceEntity createInstance(PLMxReferenceEntity child, PLMxReferenceEntity father, List<Object> multivalues, Map<?, ?> attributes) throws PLMxModelerException;

	void deleteInstance(PLMxRefInstanceEntity instance) throws PLMxModelerException;

	List<PLMxEntityDef> persistChildrenOrder(List<? extends PLMxEntityDef> previousChildren, List<? extends PLMxEntityDef> childrenToReorder) throws PLMxModelerException;

	void deleteHistorizationLink(PLMxConnectionEntity connection) throws PLMxModelerException;
}
