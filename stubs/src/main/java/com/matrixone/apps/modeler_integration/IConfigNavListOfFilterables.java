/* Stand-in for the PLM platform: the configuration view of a list of connections (their effectivities). */
package com.matrixone.apps.modeler_integration;

import java.util.List;
import java.util.Map;

import com.lanvebex.plm.config.expression.itf.EnumTypeExpr;
import com.lanvebex.vplm.config.appservices.interfaces.IConfigExpressionServices.CfgDomain;
import com.lanvebex.vplm.config.appservices.interfaces.IConfigExpressionServices.CfgExpressionView;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IConfigNavListOfFilterables {
	boolean isEmpty();

	/** The connections it was made of. */
	List<?> getFilterables();

	boolean hasAnyFrozenCriteriaPresenceInEffectivities(Context context) throws MatrixException;

	Map<String, List<String>> getExpressions(Context context, CfgDomain domain, EnumTypeExpr type, CfgExpressionView view,
			boolean a, boolean b, boolean c) throws MatrixException;
}
