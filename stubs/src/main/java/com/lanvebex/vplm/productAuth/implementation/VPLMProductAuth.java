/* Stand-in for the PLM platform: the modeler a session gives for this implementation name. */
package com.lanvebex.vplm.productAuth.implementation;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.implementation.PLMxStoreAuthModeler;

public class VPLMProductAuth extends PLMxStoreAuthModeler {
	public VPLMProductAuth(PLMCoreModelerSession session) {
		super(session);
	}
}
