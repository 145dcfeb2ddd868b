/* Stand-in for the PLM platform: the business rule services; no rule engine and no rule are deployed here. */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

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

	/** No rule engine here: every rule is reported missing, which the callers handle. */
	@Override
	public int executeComputationService(Context context, String ruleName, IKweInstance object, IKweInstance parameters) {
		return RULE_NOT_FOUND;
	}

	/** No rule engine here: every rule is reported missing, which the callers handle. */
	@Override
	public int executeValidationService(Context context, String ruleName, IKweInstance object, IKweInstance parameters) {
		return RULE_NOT_FOUND;
	}
}
