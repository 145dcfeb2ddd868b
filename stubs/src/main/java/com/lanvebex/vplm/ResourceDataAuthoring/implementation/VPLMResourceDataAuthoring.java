/* Stand-in for the PLM platform: the modeler a session gives for this implementation name. */
package com.lanvebex.vplm.ResourceDataAuthoring.implementation;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.implementation.PLMxStoreAuthModeler;

public class VPLMResourceDataAuthoring extends PLMxStoreAuthModeler {
	public VPLMResourceDataAuthoring(PLMCoreModelerSession session) {
		super(session);
	}
}
