/* Stand-in for the PLM platform: authoring of implement links. */
package com.lanvebex.vplm.ImplLinkManagementItf.interfaces;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

public interface ICommonImplementLinkAuthoringItf {
	LinkOutputAndErrorInfo deleteImplementConnection(Context ctx, INavBusObject implementLink) throws Exception;
}
