/* Stand-in for the PLM platform: configured operations (evolution) on instances. */
package com.matrixone.apps.interfaces;

import java.util.Hashtable;

import com.matrixone.apps.modeler_integration.IConfigNavListOfFilterables;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IConfiguredOperationsServices {
	ICfgOperationImplementer.ConfiguredOperationGlobalResult EvolveInstance(Context context,
			Hashtable<String, Object> parameters, IConfigNavListOfFilterables filterables) throws MatrixException;
}
