/* Stand-in for the PLM platform: authoring of historization links of processes. */
package com.lanvebex.vplm.IProcessHistorizationLinkMngtItf.interfaces;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import matrix.db.Context;

public interface IProcessHistorizationLinkAuthItf {
	ScopeLinkOutputInfo createHistorizationLink(Context ctx, INavBusObject from, INavBusObject to) throws Exception;

	ScopeLinkOutputInfo deleteHistorizationLink(Context ctx, INavBusObject from, INavBusObject to) throws Exception;
}
