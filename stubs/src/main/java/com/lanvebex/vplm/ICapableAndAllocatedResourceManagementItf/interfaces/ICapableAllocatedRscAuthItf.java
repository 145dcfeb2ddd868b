/* Stand-in for the PLM platform: authoring of capable and allocated resource links. */
package com.lanvebex.vplm.ICapableAndAllocatedResourceManagementItf.interfaces;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

public interface ICapableAllocatedRscAuthItf {
	void setPreferredForProcessCanUseCnx(Context ctx, INavBusObject link) throws Exception;

	/** One link per source to the last element of its target path (params: kernel options, not kept). */
	List<LinkOutputAndErrorInfo> createPrimaryCapableResourceLink(Context ctx, List<? extends INavBusObject> sources, List<?> targetPaths, List<Object> params, List<Object> options, Object extra) throws Exception;

	/** One secondary link per primary link given, to the last element of the target path. */
	List<LinkOutputAndErrorInfo> createSecondaryCapableResourceLink(Context ctx, List<? extends INavBusObject> sources, List<?> targetPaths, List<Object> params, List<Object> options, List<? extends INavBusObject> primaryLinks, Object extra) throws Exception;

	LinkOutputAndErrorInfo deleteCapableOrAllocatedResourceLink(Context ctx, INavBusObject link) throws Exception;
}
