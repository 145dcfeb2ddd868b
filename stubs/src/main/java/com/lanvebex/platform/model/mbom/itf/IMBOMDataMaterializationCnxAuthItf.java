/* Stand-in for the PLM platform: the authoring of data materialization connections. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.Hashtable;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

public interface IMBOMDataMaterializationCnxAuthItf {
	LinkOutputAndErrorInfo createDataMaterializationLink(Context context, INavBusObject source, INavBusObject target, Hashtable<String, Object> attributes);

	boolean setOverload(Context context, INavBusObject link, String usage);

	LinkOutputAndErrorInfo removeDataMaterializationCnx(Context context, INavBusObject link);
}
