/* Stand-in for the PLM platform: gives the work order scope navigation, answered from the store. */
package com.lanvebex.vplm.ProcessImplLink.services;

import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IVPLMWorkOrderImplLinkAndScopeMngt;

public class IVPLMWorkOrderImplLinkAndScopeMngtProvider {
	static final String WORK_ORDER_SCOPE = "DELWorkOrderScopeLink";

	public static IVPLMWorkOrderImplLinkAndScopeMngt getVPLMWorkOrderImplLinkAndScopeMngtItf() {
		return (ctx, workOrders, options) -> Nav.pointedFrom(workOrders, WORK_ORDER_SCOPE, false);
	}
}
