/* Stand-in for the PLM platform: the authoring of historization links, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMHistorizationLinkAuthItf;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.StoreLinkTypes;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMHistorizationLinkAuth implements IMBOMHistorizationLinkAuthItf {
	@Override
	public ScopeLinkOutputInfo createHistorizationLink(Context context, INavBusObject source, INavBusObject target) {
		return Nav.scoped(StoreLinkTypes.HISTORIZATION, source, target);
	}

	@Override
	public ScopeLinkOutputInfo deleteHistorizationLink(Context context, INavBusObject source, INavBusObject target) {
		return Nav.unscoped(StoreLinkTypes.HISTORIZATION, source, target);
	}
}
