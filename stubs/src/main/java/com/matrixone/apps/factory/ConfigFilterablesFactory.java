/* Stand-in for the PLM platform: the factory of configuration views on connections; the store holds no effectivities. */
package com.matrixone.apps.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.plm.config.expression.itf.EnumTypeExpr;
import com.lanvebex.vplm.config.appservices.interfaces.IConfigExpressionServices.CfgDomain;
import com.lanvebex.vplm.config.appservices.interfaces.IConfigExpressionServices.CfgExpressionView;
import com.matrixone.apps.modeler_integration.IConfigNavListOfFilterables;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ConfigFilterablesFactory {
	public static ConfigFilterablesFactory getConfigFilterablesFactory(Context context) {
		return new ConfigFilterablesFactory();
	}

	public IConfigNavListOfFilterables createListOfFilterables(Context context, List<?> connections)
			throws MatrixException {
		List<?> list = new ArrayList<>(connections);
		return new IConfigNavListOfFilterables() {
			@Override
			public boolean isEmpty() {
				return list.isEmpty();
			}

			@Override
			public List<?> getFilterables() {
				return list;
			}

			/** The store holds no effectivities: no frozen criteria. */
			@Override
			public boolean hasAnyFrozenCriteriaPresenceInEffectivities(Context c) {
				return false;
			}

			/** The store holds no effectivities: no expression for any connection (callers read a missing entry as empty). */
			@Override
			public Map<String, List<String>> getExpressions(Context c, CfgDomain domain, EnumTypeExpr type,
					CfgExpressionView view, boolean a, boolean b, boolean d) {
				return new HashMap<>();
			}
		};
	}
}
