/* Stand-in for the PLM platform: gives the execution time constraint navigation, answered from the store. */
package com.lanvebex.vplm.ProcessManagementItf.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMExecTimeConstraintNav;

public class IVPLMExecTimeConstraintProvider {
	public static IVPLMExecTimeConstraintNav getExecTimeConstraintNavItf() {
		return (ctx, operations) -> {
			Map<INavBusObject, java.util.List<INavBus>> r = new LinkedHashMap<>();
			for (INavBusObject o : operations) {
				java.util.List<INavBus> l = new ArrayList<>(Nav.links(o, ProcessLinks.EXEC_TIME_CONSTRAINT, true));
				if (!l.isEmpty())
					r.put(o, l);
			}
			return r;
		};
	}
}
