/* Stand-in for the PLM platform: the duplicate modeler of PPR objects. */
package com.lanvebex.vplm.PPRBase.implementation;

import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;

public class VPLMPPRDuplicate extends PLMCoreAbstractModeler {
	public VPLMPPRDuplicate(PLMCoreModelerSession session) {
		super(session);
	}
}
