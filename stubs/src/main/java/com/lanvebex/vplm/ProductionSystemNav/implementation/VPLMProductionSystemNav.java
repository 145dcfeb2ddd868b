/* Stand-in for the PLM platform: the modeler a session gives for this implementation name. */
package com.lanvebex.vplm.ProductionSystemNav.implementation;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.implementation.PLMxStoreModeler;

public class VPLMProductionSystemNav extends PLMxStoreModeler {
	public VPLMProductionSystemNav(PLMCoreModelerSession session) {
		super(session);
	}
}
