/* Stand-in for the PLM platform: the authoring modelers (process, system, resource, product, implement
 * link) as the program's older utilities call them. */
package com.lanvebex.vplm.modeler.interfaces;

import java.util.Hashtable;
import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxEntityPath;
import com.lanvebex.vplm.modeler.entity.PLMxPortEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IPLMCoreAuthoring {
	PLMxReferenceEntity createFctProcessReferenceFromType(IPLMDictionaryPublicClassItf type, List<String> attributeTitles, Hashtable<String, Object> values) throws PLMxModelerException;

	PLMxReferenceEntity createReferenceFromType(IPLMDictionaryPublicClassItf type, List<String> attributeTitles, Hashtable<String, Object> values) throws PLMxModelerException;

	PLMxReferenceEntity createReferenceFromType(IPLMDictionaryPublicClassItf type, IPLMDictionaryPublicInterfaceItf specialization, List<String> attributeTitles, Hashtable<String, Object> values) throws PLMxModelerException;

	PLMxRefInstanceEntity[] deleteReferenceWithChecks(PLMxReferenceEntity reference) throws PLMxModelerException;

	void deleteReference(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxRefInstanceEntity createInstance(PLMxReferenceEntity reference, PLMxReferenceEntity father, List<Object> multiValues, Hashtable attributes) throws PLMxModelerException;

	void deleteInstance(PLMxRefInstanceEntity instance) throws PLMxModelerException;

	List<PLMxEntityDef> persistChildrenOrder(List<PLMxEntityDef> previousChildren, List<PLMxEntityDef> childrenToReorder) throws PLMxModelerException;

	String replaceReferenceForInstance(String oldReferencePlmid, String newReferencePlmid) throws PLMxModelerException;

	void deleteCapableResourceCnx(PLMxConnectionEntity connection) throws PLMxModelerException;

	void deleteHistorizationLink(PLMxConnectionEntity connection) throws PLMxModelerException;

	void deleteOutputMBOMCnx(PLMxConnectionEntity connection) throws PLMxModelerException;

	void deleteImplementLink(PLMxEntityPath from, PLMxEntityPath to) throws PLMxModelerException;

	void deleteImplementLink(PLMxReferenceEntity reference) throws PLMxModelerException;

	void deleteProducFlow(PLMxPortEntity sourcePort, PLMxRefInstanceEntity source, PLMxPortEntity destinationPort, PLMxRefInstanceEntity destination) throws PLMxModelerException;

	void deleteMfgProcessAlternate(PLMxReferenceEntity process, PLMxReferenceEntity alternate) throws PLMxModelerException;
}
