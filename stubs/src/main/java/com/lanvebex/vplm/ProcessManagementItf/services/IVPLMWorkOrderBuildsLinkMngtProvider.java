/* Stand-in for the PLM platform: gives the work order builds navigation, answered from the store. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMWorkOrderBuildsLinkMngt;

public class IVPLMWorkOrderBuildsLinkMngtProvider {
	public static IVPLMWorkOrderBuildsLinkMngt getWorkOrderBuildsLinkMngtItf() {
		return (ctx, workOrders, solved, synchronize) -> Nav.pointedFrom(workOrders, ProcessLinks.BUILDS, false);
	}
}
