/* Stand-in for the PLM platform: navigation of the implement links of manufacturing items. */
package com.lanvebex.vplm.fctProcessNav.interfaces;

import java.util.List;
import java.util.Map;

import com.lanvebex.vplm.fctProcessNav.utility.MBOMILRelationInformation;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IVPLMFctProcessImplementLinkNav {
	enum implLinkNavPathMode { leaf, full }

	PLMxEntityDef[][] getImplemented(implLinkNavPathMode mode, PLMxEntityDef[] entities) throws PLMxModelerException;

	/** For each reference, what its scope links point at. */
	Map<String, MBOMILRelationInformation> getScopedReferencesFromList(List<String> plmids, boolean[] requiredInfo) throws PLMxModelerException;

	/** For each instance, the instance paths its implement links point at. */
	Map<String, MBOMILRelationInformation> getImplementedInstancesPathsFromList(List<String> plmids, boolean[] requiredInfo) throws PLMxModelerException;
}
