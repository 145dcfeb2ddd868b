/* Stand-in for the PLM platform: makes the template (business rule) context of a modeler. */
package com.lanvebex.vplm.modeler;

import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;

import matrix.db.Context;

public class PLMxTemplateFactory {
	public static IPLMTemplateContext newContext(PLMCoreAbstractModeler modeler) {
		final Context ctx = modeler.getSession().getContext();
		return new IPLMTemplateContext() {
			@Override
			public Context getExecuteRuleCtx() {
				return ctx;
			}

			@Override
			public String getUser() {
				return ctx.getUser();
			}

			@Override
			public String getRole() {
				return ctx.getRole();
			}

			/** The context holds no project nor organization here. */
			@Override
			public String getProject() {
				return null;
			}

			@Override
			public String getOrganization() {
				return null;
			}
		};
	}
}
