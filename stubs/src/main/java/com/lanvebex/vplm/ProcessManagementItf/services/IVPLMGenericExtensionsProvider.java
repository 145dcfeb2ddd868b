/* Stand-in for the PLM platform: gives the value services of rows and parameters, answered from the store. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMResourceParameterPlanSetValues;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMTargetValues;

public class IVPLMGenericExtensionsProvider {
	public static IVPLMTargetValues getTargetValuesItf() {
		return new RowValues();
	}

	public static IVPLMResourceParameterPlanSetValues getRscPrmPlanSetValuesItf() {
		return new RowValues();
	}
}
