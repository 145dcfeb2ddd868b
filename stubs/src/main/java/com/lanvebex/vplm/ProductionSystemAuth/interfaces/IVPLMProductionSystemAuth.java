/* Stand-in for the PLM platform: authoring of production systems and operations. */
package com.lanvebex.vplm.ProductionSystemAuth.interfaces;

import java.util.List;
import java.util.Map;

import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxEntityPath;
import com.lanvebex.vplm.modeler.entity.PLMxPortEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IVPLMProductionSystemAuth {
	PLMxRefInstanceEntity createInstance(PLMxReferenceEntity child, PLMxReferenceEntity father, List<Object> multivalues, Map<?, ?> attributes) throws PLMxModelerException;

	void deleteInstance(PLMxRefInstanceEntity instance) throws PLMxModelerException;

	List<PLMxEntityDef> persistChildrenOrder(List<? extends PLMxEntityDef> previousChildren, List<? extends PLMxEntityDef> childrenToReorder) throws PLMxModelerException;

	void deleteCapableResourceCnx(PLMxConnectionEntity connection) throws PLMxModelerException;

	void deleteHistorizationLink(PLMxConnectionEntity connection) throws PLMxModelerException;

	void deleteOutputMBOMCnx(PLMxConnectionEntity connection) throws PLMxModelerException;

	void deleteImplementLink(PLMxEntityPath implementing, PLMxEntityPath implemented) throws PLMxModelerException;

	void deleteProducFlow(PLMxPortEntity sourcePort, PLMxRefInstanceEntity source, PLMxPortEntity destinationPort, PLMxRefInstanceEntity destination) throws PLMxModelerException;
}
