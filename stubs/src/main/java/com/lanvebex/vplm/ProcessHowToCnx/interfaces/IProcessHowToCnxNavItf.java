/* Stand-in for the PLM platform: navigation of "how to" links from processes to requirements. */
package com.lanvebex.vplm.ProcessHowToCnx.interfaces;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

public interface IProcessHowToCnxNavItf {
	List<INavBus> getHowLinkSourcesFromListOfLinks(Context ctx, List<?> links) throws Exception;

	List<LinkRelationInformation> getHowToLinkTargetsFromListOfLinks(Context ctx, List<?> links, boolean[] options) throws Exception;

	<T extends INavBus> List<List<T>> getLinksToRequirementFromProcessReferences(Context ctx, List<?> references) throws Exception;
}
