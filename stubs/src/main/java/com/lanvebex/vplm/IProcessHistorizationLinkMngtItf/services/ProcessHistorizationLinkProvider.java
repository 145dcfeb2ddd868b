/* Stand-in for the PLM platform: gives the historization link authoring, answered from the store. */
package com.lanvebex.vplm.IProcessHistorizationLinkMngtItf.services;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.vplm.IProcessHistorizationLinkMngtItf.interfaces.IProcessHistorizationLinkAuthItf;

import matrix.db.Context;

public class ProcessHistorizationLinkProvider {
	public static final String HISTORIZATION = "HistorizationLinkRefRef";

	public static IProcessHistorizationLinkAuthItf getProcessHistorizationLinkAuthItf() {
		return new IProcessHistorizationLinkAuthItf() {
			@Override
			public ScopeLinkOutputInfo createHistorizationLink(Context ctx, INavBusObject from, INavBusObject to) {
				return new ScopeLinkOutputInfo(ScopeLinkOutputInfo.errorStatus.ok, Nav.link(HISTORIZATION, from, to), null);
			}

			/** Removes the historization links from the source to the target. */
			@Override
			public ScopeLinkOutputInfo deleteHistorizationLink(Context ctx, INavBusObject from, INavBusObject to) {
				return Nav.unscoped(HISTORIZATION, from, to);
			}
		};
	}
}
