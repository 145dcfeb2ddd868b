/* Stand-in for the PLM platform: the modeler a session gives for this implementation name. */
package com.lanvebex.vplm.productNav.implementation;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.implementation.PLMxStoreModeler;

public class VPLMProductNav extends PLMxStoreModeler {
	public VPLMProductNav(PLMCoreModelerSession session) {
		super(session);
	}
}
