/* Stand-in for the PLM platform: the context a business rule runs in. */
package com.lanvebex.vplm.modeler.template;

import matrix.db.Context;

public interface IPLMTemplateContext {
	Context getExecuteRuleCtx();

	String getUser();

	String getRole();

	String getProject();

	String getOrganization();
}
