/* Stand-in for the PLM platform: authoring of the implement links of manufacturing items. */
package com.lanvebex.vplm.fctProcessImplementLinkAuth.interfaces;

import com.lanvebex.vplm.modeler.entity.PLMxEntityPath;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IVPLMFctProcessImplementLinkAuth {
	void deleteImplementLink(PLMxReferenceEntity implementing) throws PLMxModelerException;

	void deleteImplementLink(PLMxEntityPath implementing, PLMxEntityPath implemented) throws PLMxModelerException;
}
