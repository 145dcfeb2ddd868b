/* Stand-in for the PLM platform: the modeler a session gives for this implementation name. */
package com.lanvebex.vplm.fctProcessAuth.implementation;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.implementation.PLMxStoreAuthModeler;

public class VPLMFctProcessAuth extends PLMxStoreAuthModeler {
	public VPLMFctProcessAuth(PLMCoreModelerSession session) {
		super(session);
	}
}
