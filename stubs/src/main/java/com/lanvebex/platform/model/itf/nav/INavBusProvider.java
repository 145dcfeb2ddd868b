/* Stand-in for the PLM platform: builds navigation handles from identifiers. */
package com.lanvebex.platform.model.itf.nav;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;

public interface INavBusProvider {
	INavBusObject createNavBusObject(Context context, Oxid oxid);

	INavBusObject createNavBusObject(Context context, Oxid oxid, List<INavBusConnection> children);

	INavBusConnection createNavBusConnection(Context context, Oxid oxid);

	Map<Oxid, INavBusConnection> createNavBusConnections(Context context, List<Oxid> oxids);
}
