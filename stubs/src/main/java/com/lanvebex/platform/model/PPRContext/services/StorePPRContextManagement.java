/* Stand-in for the PLM platform: the PPR contexts (the MBOMs and processes a context holds), answered from the in-memory store. */
package com.lanvebex.platform.model.PPRContext.services;

import java.util.List;

import com.lanvebex.platform.model.PPRContext.itf.IPPRContextManagementItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StorePPRContextManagement implements IPPRContextManagementItf {
	@Override
	public List<INavBusObject> getAttachedMBOMs(Context context, INavBusObject pprContext, boolean[] selects) {
		return (List) Nav.ends(Nav.links(pprContext, StoreLinkTypes.PPR_CONTEXT_MBOM, false), false);
	}

	@Override
	public List<INavBusObject> getAttachedProcesses(Context context, INavBusObject pprContext, boolean[] selects) {
		return (List) Nav.ends(Nav.links(pprContext, StoreLinkTypes.PPR_CONTEXT_PROCESS, false), false);
	}
}
