/* Stand-in for the PLM platform: the business rule services; no rule engine: the rules deployed in the store run as functions. */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;
import stubs.Store;

final class KweBRServices implements IKweBRServices {

	static final KweBRServices INSTANCE = new KweBRServices();

	private KweBRServices() {
	}

	/** An empty parameter instance; the rule's parameters are added and set on it by the caller. */
	@Override
	public IKweInstance generateContext(Context context, String objectId, String ruleName, String user, String role,
			String project, String organization) {
		return new KweInstance(new KweType("VolatileInstance"), null);
	}

	/** Runs the deployed rule: 0 once it has set its outputs. */
	@Override
	public int executeComputationService(Context context, String ruleName, IKweInstance object, IKweInstance parameters) {
		return run(ruleName, object, parameters, 0);
	}

	/** Runs the deployed rule: 1 (validated) once it has set its outputs. */
	@Override
	public int executeValidationService(Context context, String ruleName, IKweInstance object, IKweInstance parameters) {
		return run(ruleName, object, parameters, 1);
	}

	/** The rule deployed in the store under the name, run on the object and parameters; a name with no rule is not found, a rule that throws fails (-1). */
	private static int run(String ruleName, IKweInstance object, IKweInstance parameters, int success) {
		Store.Rule<Object, Object> rule = Store.get().rule(ruleName);
		if (rule == null)
			return RULE_NOT_FOUND;
		try {
			rule.run(object, parameters);
			return success;
		} catch (Exception e) {
			return -1;
		}
	}
}
