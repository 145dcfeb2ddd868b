/* Stand-in for the PLM platform: the modeler a session gives for this implementation name. */
package com.lanvebex.vplm.fctProcessNav.implementation;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.implementation.PLMxStoreModeler;

public class VPLMFctProcessNav extends PLMxStoreModeler {
	public VPLMFctProcessNav(PLMCoreModelerSession session) {
		super(session);
	}
}
