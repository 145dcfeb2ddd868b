/* Stand-in for the PLM platform: the navigation of alternate relationships between manufacturing processes, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMAllocatedResourceAuthNavItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMAllocatedResourceAuthNav implements IMBOMAllocatedResourceAuthNavItf {
	@Override
	public List<List<INavBusObject>> getMfgProcessAlternateRelFromSource(Context context, List<INavBusObject> sources) {
		return Nav.linksOf(sources, StoreLinkTypes.ALTERNATE, false);
	}

	@Override
	public List<List<INavBusObject>> getMfgProcessAlternateRelFromTarget(Context context, List<INavBusObject> targets) {
		return Nav.linksOf(targets, StoreLinkTypes.ALTERNATE, true);
	}
}
