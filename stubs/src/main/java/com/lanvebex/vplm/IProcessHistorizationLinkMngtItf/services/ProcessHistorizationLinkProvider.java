/* Stand-in for the PLM platform: gives the historization link authoring, answered from the store. */
package com.lanvebex.vplm.IProcessHistorizationLinkMngtItf.services;

import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.vplm.IProcessHistorizationLinkMngtItf.interfaces.IProcessHistorizationLinkAuthItf;

public class ProcessHistorizationLinkProvider {
	public static final String HISTORIZATION = "HistorizationLinkRefRef";

	public static IProcessHistorizationLinkAuthItf getProcessHistorizationLinkAuthItf() {
		return (ctx, from, to) -> new ScopeLinkOutputInfo(ScopeLinkOutputInfo.errorStatus.ok, Nav.link(HISTORIZATION, from, to), null);
	}
}
