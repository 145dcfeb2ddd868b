/* Stand-in for the PLM platform: the alternate relationships between manufacturing processes. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;

import matrix.db.Context;

public interface IMBOMAlternateRelAuthNavItf {
	List<LinkOutputAndErrorInfo> createMfgProcessAlternateRelationship(Context context, List<INavBusObject> sources, List<INavBusObject> targets, List<Map<String, List>> options, List<Map<String, Object>> attributes);

	LinkOutputAndErrorInfo deleteMfgProcessAlternateRelationship(Context context, INavBusConnection relationship);
}
