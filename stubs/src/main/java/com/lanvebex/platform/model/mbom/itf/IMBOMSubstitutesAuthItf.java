/* Stand-in for the PLM platform: the authoring of substitute links. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

public interface IMBOMSubstitutesAuthItf {
	List<LinkOutputAndErrorInfo> createSubstitueLinks(Context context, List sources, List targets, List options, List attributes);

	List<LinkOutputAndErrorInfo> deleteSubstitueLinks(Context context, List<INavBusObject> links);
}
