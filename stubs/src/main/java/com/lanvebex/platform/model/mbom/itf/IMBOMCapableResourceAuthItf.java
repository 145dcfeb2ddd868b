/* Stand-in for the PLM platform: the authoring of primary capable resource links. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.Hashtable;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

public interface IMBOMCapableResourceAuthItf {
	List<LinkOutputAndErrorInfo> createMBOMPrimaryCapableResourceLink(Context context, List<INavBusObject> sources, List<INavBusObject> targets, List<INavBusObject> links, List<Hashtable<String, Object>> attributes, Object options);

	LinkOutputAndErrorInfo deleteCapableResourceLink(Context context, INavBusObject link);
}
