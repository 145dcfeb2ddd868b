/* Stand-in for the PLM platform: authoring of manufacturing items. */
package com.lanvebex.vplm.fctProcessAuth.interfaces;

import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IVPLMFctProcessAuth {
	void deleteMfgProcessAlternate(PLMxReferenceEntity process, PLMxReferenceEntity alternate) throws PLMxModelerException;
}
