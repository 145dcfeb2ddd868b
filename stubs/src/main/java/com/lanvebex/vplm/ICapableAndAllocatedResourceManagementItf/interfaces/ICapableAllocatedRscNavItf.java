/* Stand-in for the PLM platform: navigation of capable and allocated resource links. Callers take
 * some results under several list types, hence the generic returns. */
package com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBus;

import matrix.db.Context;

public interface ICapableAllocatedRscNavItf {
	/** One map per source: "PrimaryCapableResource", "SecondaryCapableResource" and "AllocatedResource" links. */
	<V> List<Map<String, V>> getAllocatedAndCapableResourceLinks(Context ctx, List<?> sources, List<?> flags) throws Exception;

	<T> List<T> getResourceRefORPathofInstList(Context ctx, List<?> linksOrInformation, boolean[] options) throws Exception;

	<T extends INavBus> List<List<T>> getSecondaryCapableResLinkList(Context ctx, List<?> primaryLinks) throws Exception;

	<T extends INavBus> List<T> getPrimaryCapableResLinkList(Context ctx, List<?> secondaryLinks) throws Exception;

	List<List<INavBus>> getPrimaryLinkFromTargetResources(Context ctx, List<? extends List<? extends INavBus>> targets) throws Exception;

	List<List<INavBus>> getSecondaryLinkFromTargetResources(Context ctx, List<? extends List<? extends INavBus>> targets) throws Exception;

	/** For each link: [link, source]. */
	List<INavBus[]> getSourceFromLink(Context ctx, List<? extends INavBus> links) throws Exception;
}
