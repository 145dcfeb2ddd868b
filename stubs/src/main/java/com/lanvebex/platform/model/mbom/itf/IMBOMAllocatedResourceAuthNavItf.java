/* Stand-in for the PLM platform: the navigation of alternate relationships between manufacturing processes. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IMBOMAllocatedResourceAuthNavItf {
	List<List<INavBusObject>> getMfgProcessAlternateRelFromSource(Context context, List<INavBusObject> sources);

	List<List<INavBusObject>> getMfgProcessAlternateRelFromTarget(Context context, List<INavBusObject> targets);
}
