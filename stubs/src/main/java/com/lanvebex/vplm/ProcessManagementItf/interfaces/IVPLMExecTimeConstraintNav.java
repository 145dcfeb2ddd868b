/* Stand-in for the PLM platform: navigation of execution time constraints. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IVPLMExecTimeConstraintNav {
	/** For each constrained operation, the execution time constraint links that reach it. */
	Map<INavBusObject, List<INavBus>> getTimeConstraintRelationsFromConstrainedOpe(Context ctx, List<? extends INavBusObject> operations) throws Exception;
}
