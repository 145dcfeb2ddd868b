/* Stand-in for the PLM platform: the values and limits of resource parameters. */
package com.lanvebex.platform.model.resource.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IVPLMRscParameterListMngt {
	enum RscParameterRangeLimit {
		Unset, Include, Excluded
	}

	Map<INavBusObject, List<String>> GetAllStringValues(Context context, List<INavBusObject> parameters);

	Map<INavBusObject, List<Integer>> GetAllIntegerValues(Context context, List<INavBusObject> parameters);

	Map<INavBusObject, Object> GetMinWithUnit(Context context, List<INavBusObject> parameters);

	Map<INavBusObject, Object> GetMaxWithUnit(Context context, List<INavBusObject> parameters);

	Map<INavBusObject, IVPLMRscParameterListMngt.RscParameterRangeLimit> GetRangeMinLimit(Context context, List<INavBusObject> parameters);

	Map<INavBusObject, IVPLMRscParameterListMngt.RscParameterRangeLimit> GetRangeMaxLimit(Context context, List<INavBusObject> parameters);
}
