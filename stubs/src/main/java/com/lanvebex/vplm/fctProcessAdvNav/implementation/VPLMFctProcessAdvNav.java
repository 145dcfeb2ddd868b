/* Stand-in for the PLM platform: the modeler a session gives for this implementation name. */
package com.lanvebex.vplm.fctProcessAdvNav.implementation;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.implementation.PLMxStoreModeler;

public class VPLMFctProcessAdvNav extends PLMxStoreModeler {
	public VPLMFctProcessAdvNav(PLMCoreModelerSession session) {
		super(session);
	}
}
