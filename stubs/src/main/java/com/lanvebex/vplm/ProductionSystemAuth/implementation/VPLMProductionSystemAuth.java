/* Stand-in for the PLM platform: the modeler a session gives for this implementation name. */
package com.lanvebex.vplm.ProductionSystemAuth.implementation;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.implementation.PLMxStoreAuthModeler;

public class VPLMProductionSystemAuth extends PLMxStoreAuthModeler {
	public VPLMProductionSystemAuth(PLMCoreModelerSession session) {
		super(session);
	}
}
