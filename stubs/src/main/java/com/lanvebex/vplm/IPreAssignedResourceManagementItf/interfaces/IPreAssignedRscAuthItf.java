/* Stand-in for the PLM platform: authoring of pre-assigned resource context links. */
package com.lanvebex.vplm.IPreAssignedResourceManagementItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.ScopeLinkOutputInfo;

import matrix.db.Context;

public interface IPreAssignedRscAuthItf {
	List<ScopeLinkOutputInfo> createPreAssignedRscContextLink(Context ctx, List<? extends INavBusObject> sources, List<? extends INavBusObject> targets) throws Exception;

	List<ScopeLinkOutputInfo> deletePreAssignedRscContextLink(Context ctx, List<? extends INavBusObject> sources) throws Exception;
}
