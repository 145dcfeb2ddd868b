/* Stand-in for the PLM platform: the business rule services of the knowledge engine. */
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweBRServices {

	/** No business rule of that name is deployed: the rule is reported missing. */
	int RULE_NOT_FOUND = -2;

	/** The parameter instance of a rule run on the object id. */
	IKweInstance generateContext(Context context, String objectId, String ruleName, String user, String role,
			String project, String organization);

	int executeComputationService(Context context, String ruleName, IKweInstance object, IKweInstance parameters);

	int executeValidationService(Context context, String ruleName, IKweInstance object, IKweInstance parameters);
}
