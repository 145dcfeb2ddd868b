/* Stand-in for the PLM platform: the authoring of historization links. */
package com.lanvebex.platform.model.mbom.itf;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import matrix.db.Context;

public interface IMBOMHistorizationLinkAuthItf {
	ScopeLinkOutputInfo createHistorizationLink(Context context, INavBusObject source, INavBusObject target);

	ScopeLinkOutputInfo deleteHistorizationLink(Context context, INavBusObject source, INavBusObject target);
}
