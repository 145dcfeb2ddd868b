/* Stand-in for the PLM platform: the navigation of historization links. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IMBOMHistorizationLinkNavItf {
	List getSourceReferencesFromListOfHistorizationLinks(Context context, List links, boolean[] directions);

	List getTargetReferencesFromListOfHistorizationLinks(Context context, List links, boolean[] directions);

	List<List<INavBus>> getHistorizationLinksFromSourceReference(Context context, List<INavBusObject> sources);

	List<List<INavBus>> getHistorizationLinksFromTargetReference(Context context, List<INavBusObject> targets);
}
