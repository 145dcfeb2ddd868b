/* Stand-in for the PLM platform: gives the pre-assigned resource services, answered from the store. */
package com.lanvebex.vplm.IPreAssignedResourceManagementItf.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;
import com.lanvebex.vplm.IPreAssignedResourceManagementItf.interfaces.IPreAssignedRscAuthItf;
import com.lanvebex.vplm.IPreAssignedResourceManagementItf.interfaces.IPreAssignedRscNavItf;

import matrix.db.Context;

public class PreAssignedRscProvider {
	public static final String PRE_ASSIGNED = "DELPreAssignedResourceLink";
	public static final String CONTEXT = "DELPreAssignedRscContextLink";

	public static IPreAssignedRscNavItf getPreAssignedRscNavItf() {
		return new IPreAssignedRscNavItf() {
			@Override
			public List<LinkRelationInformation> getExecPreAssignedResourceLinkTargetListFromSource(Context ctx, List<?> sources, boolean[] options) {
				return Nav.pointedFrom(sources, PRE_ASSIGNED, false);
			}

			@Override
			public List<LinkRelationInformation> getPreAssignedContextTargetList(Context ctx, List<?> sources, boolean[] options) {
				return Nav.pointedFrom(sources, CONTEXT, false);
			}
		};
	}

	public static IPreAssignedRscAuthItf getPreAssignedRscAuthItf() {
		return new IPreAssignedRscAuthItf() {
			@Override
			public List<ScopeLinkOutputInfo> createPreAssignedRscContextLink(Context ctx, List<? extends INavBusObject> sources, List<? extends INavBusObject> targets) {
				List<ScopeLinkOutputInfo> r = new ArrayList<>();
				for (int i = 0; i < sources.size() && i < targets.size(); i++)
					r.add(Nav.scoped(CONTEXT, sources.get(i), targets.get(i)));
				return r;
			}

			/** Removes the context links that leave each source. */
			@Override
			public List<ScopeLinkOutputInfo> deletePreAssignedRscContextLink(Context ctx, List<? extends INavBusObject> sources) {
				List<ScopeLinkOutputInfo> r = new ArrayList<>();
				for (INavBusObject s : sources)
					r.add(Nav.unscoped(CONTEXT, s, null));
				return r;
			}
		};
	}
}
