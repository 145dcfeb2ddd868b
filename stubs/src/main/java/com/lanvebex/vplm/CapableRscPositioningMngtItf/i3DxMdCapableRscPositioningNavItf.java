/* Stand-in for the PLM platform: navigation of the positioning of capable resources (details, usage,
 * organizational resources). Callers take some results under several list types, hence the generic returns. */
package com.lanvebex.vplm.CapableRscPositioningMngtItf;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface i3DxMdCapableRscPositioningNavItf {
	<T extends INavBus> List<List<T>> GetRscLinkDetailsFromCapableRsc(Context ctx, List<?> resources, List<?> linkPaths) throws Exception;

	List<Object> GetRscUsageFromCapableRscLink(Context ctx, List<?> links, List<?> paths) throws Exception;

	List<INavBusObject> GetOrgResourceFromProcess(Context ctx, List<?> processes) throws Exception;

	List<List<INavBusObject>> GetProcessFromOrgResource(Context ctx, List<?> resources) throws Exception;
}
