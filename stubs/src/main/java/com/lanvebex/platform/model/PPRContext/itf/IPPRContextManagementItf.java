/* Stand-in for the PLM platform: the PPR contexts (the MBOMs and processes a context holds). */
package com.lanvebex.platform.model.PPRContext.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IPPRContextManagementItf {
	List<INavBusObject> getAttachedMBOMs(Context context, INavBusObject pprContext, boolean[] selects);

	List<INavBusObject> getAttachedProcesses(Context context, INavBusObject pprContext, boolean[] selects);
}
