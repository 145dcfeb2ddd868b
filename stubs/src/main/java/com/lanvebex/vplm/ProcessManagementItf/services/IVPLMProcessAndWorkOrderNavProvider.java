/* Stand-in for the PLM platform: gives the work order navigation, answered from the store. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProcessAndWorkOrderNav;

public class IVPLMProcessAndWorkOrderNavProvider {
	public static IVPLMProcessAndWorkOrderNav getProcessAndWorkOrderNavItf() {
		return (ctx, serializeds) -> Nav.pointedFrom(serializeds, ProcessLinks.SERIALIZED, false);
	}
}
