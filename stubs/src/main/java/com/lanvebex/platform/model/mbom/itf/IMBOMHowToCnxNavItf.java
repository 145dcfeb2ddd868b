/* Stand-in for the PLM platform: the navigation of how-to links to requirements. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IMBOMHowToCnxNavItf {
	List<INavBus> getHowLinkSourcesFromListOfLinks(Context context, List<INavBusObject> links);

	List getHowToLinkTargetsFromListOfLinks(Context context, List links, boolean[] directions);

	List<List<INavBus>> getLinksToRequirementFromMBOMReferences(Context context, List<INavBusObject> references);
}
