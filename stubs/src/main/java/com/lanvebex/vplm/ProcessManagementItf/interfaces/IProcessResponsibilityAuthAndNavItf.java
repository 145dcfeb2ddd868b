/* Stand-in for the PLM platform: responsibility links of manufacturing items and operations. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import matrix.db.Context;

public interface IProcessResponsibilityAuthAndNavItf {
	<T extends INavBus> List<List<T>> getResponsibilityCnxsFromSources(Context ctx, List<?> sources) throws Exception;

	List<LinkRelationInformation> getTargetsFromResponsibilityCnxs(Context ctx, List<?> links, boolean[] options) throws Exception;

	LinkOutputAndErrorInfo createMfgResponsibilityCnx(Context ctx, INavBusObject from, INavBusObject to, Map<?, ?> properties) throws Exception;
}
