/* Stand-in for the PLM platform: the modeler a session gives for this implementation name. */
package com.lanvebex.vplm.fctProcessAdvAuth.implementation;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.implementation.PLMxStoreAuthModeler;

public class VPLMFctProcessAdvAuth extends PLMxStoreAuthModeler {
	public VPLMFctProcessAdvAuth(PLMCoreModelerSession session) {
		super(session);
	}
}
