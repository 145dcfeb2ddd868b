/* Stand-in for the PLM platform: authoring of the positioning of capable resources. */
package com.lanvebex.vplm.CapableRscPositioningMngtItf;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

public interface i3DxMdCapableRscPositioningAuthItf {
	List<INavBus> CreateCapableRscDetail(Context ctx, List<?> tos, List<?> froms) throws Exception;

	List<INavBusObject> CreateOrgRscForRscPositioning(Context ctx, List<? extends INavBusObject> systems) throws Exception;

	List<LinkOutputAndErrorInfo> SetRscUsageOnCapableRscLink(Context ctx, List<?> links, List<?> primaryLinks, List<?> paths) throws Exception;
}
