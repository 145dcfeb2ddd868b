/* Stand-in for the PLM platform: configured operations (evolution) on instances; the store holds no effectivities. */
package com.matrixone.apps.effectivity;

import java.util.Hashtable;

import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.matrixone.apps.interfaces.ICfgOperationImplementer;
import com.matrixone.apps.interfaces.IConfiguredOperationsServices;
import com.matrixone.apps.modeler_integration.IConfigNavListOfFilterables;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ConfiguredOperationsServicesImpl implements IConfiguredOperationsServices {
	/**
	 * The store holds no effectivities, so no instance can be evolved: each one is answered NOT_CONFIGURED,
	 * which callers report as a failure carrying the status.
	 */
	@Override
	public ICfgOperationImplementer.ConfiguredOperationGlobalResult EvolveInstance(Context context,
			Hashtable<String, Object> parameters, IConfigNavListOfFilterables filterables) throws MatrixException {
		ICfgOperationImplementer.ConfiguredOperationGlobalResult g = new ICfgOperationImplementer.ConfiguredOperationGlobalResult();
		for (Object f : filterables.getFilterables())
			if (f instanceof IOxIdentifiable) {
				ICfgOperationImplementer.ConfiguredOperationResult r = new ICfgOperationImplementer.ConfiguredOperationResult();
				r.instanceStatus = ICfgOperationImplementer.ConfiguredOperationStatus.NOT_CONFIGURED;
				g.results.put(((IOxIdentifiable) f).getOxid().getPhysicalid(), r);
			}
		return g;
	}
}
