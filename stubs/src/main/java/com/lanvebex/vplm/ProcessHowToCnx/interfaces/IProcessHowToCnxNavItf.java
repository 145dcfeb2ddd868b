/* Stand-in for the PLM platform: navigation of "how to" links from processes to requirements. */
package com.lanvebex.vplm.ProcessHowToCnx.interfaces;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;

import matrix.db.Context;

public interface IProcessHowToCnxNavItf {
	List<INavBus> getHowLinkSourcesFromListOfLinks(Context ctx, List<?> links) throws Exception;

	/** One link information per link (callers also read it as a list of pointed objects). */
	@SuppressWarnings("rawtypes")
	List getHowToLinkTargetsFromListOfLinks(Context ctx, List<?> links, boolean[] options) throws Exception;

	<T extends INavBus> List<List<T>> getLinksToRequirementFromProcessReferences(Context ctx, List<?> references) throws Exception;
}
