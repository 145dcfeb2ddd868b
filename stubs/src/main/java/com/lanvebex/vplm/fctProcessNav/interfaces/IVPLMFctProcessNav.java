/* Stand-in for the PLM platform: navigation of manufacturing items. */
package com.lanvebex.vplm.fctProcessNav.interfaces;

import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IVPLMFctProcessNav {
	PLMxEntityDef[] getImplementedObject(PLMxRefInstanceEntity[] instances, boolean leaf) throws PLMxModelerException;

	PLMxEntityDef[][] getInputsAndCnx(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxEntityDef[][] getImplementing(PLMxReferenceEntity reference) throws PLMxModelerException;
}
