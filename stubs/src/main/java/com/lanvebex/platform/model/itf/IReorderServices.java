/* Stand-in for the PLM platform: the order of the instances under a reference. */
package com.lanvebex.platform.model.itf;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IReorderServices {
	List<INavBusConnection> persistentReorder(Context context, List instances, List<INavBusConnection> order, Object options) throws CommonWebException;

	void sortChildren(Context context, ArrayList<INavBusObject> parents, Set<String> existing);
}
