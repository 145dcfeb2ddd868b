/* Stand-in for the PLM platform: the modeler a session gives for this implementation name. */
package com.lanvebex.vplm.fctProcessImplementLinkAuth.implementation;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.implementation.PLMxStoreAuthModeler;

public class VPLMFctProcessImplementLinkAuth extends PLMxStoreAuthModeler {
	public VPLMFctProcessImplementLinkAuth(PLMCoreModelerSession session) {
		super(session);
	}
}
