/* Stand-in for the PLM platform: the modeler a session gives for this implementation name. */
package com.lanvebex.vplm.ResourceDataAccess.implementation;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.implementation.PLMxStoreModeler;

public class VPLMResourceDataAccess extends PLMxStoreModeler {
	public VPLMResourceDataAccess(PLMCoreModelerSession session) {
		super(session);
	}
}
