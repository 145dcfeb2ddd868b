/* Stand-in for the PLM platform: gives the links of data collect plan rows. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMDataCollectPlanRowLinkMngt;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMSpecifyHowToCnx;

public class IVPLMDataCollectPlanCnxProvider {
	public static IVPLMDataCollectPlanRowLinkMngt getIVPLMDataCollectPlanRowLinkMngt() {
		return new DataCollectRows();
	}

	public static IVPLMSpecifyHowToCnx getSpecifyHowToCnx() {
		return (ctx, rows) -> Nav.pointedFrom(rows, DataCollectRows.REQUIREMENT, false);
	}
}
