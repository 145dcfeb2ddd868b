/* Stand-in for the PLM platform: gives the data collect plan and checklist services. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMDataCollectChecklist;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMDataCollectPlan;

public class IVPLMDataCollectPlanProvider {
	public static IVPLMDataCollectPlan getDataCollectPlanItf() {
		return new DataCollectRows();
	}

	public static IVPLMDataCollectChecklist getDataCollectChecklistItf() {
		return new DataCollectRows();
	}
}
