/* Stand-in for the PLM platform: a knowledge instance, an object with named values. */
package com.lanvebex.knowledge_itfs;

import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;

import matrix.db.Context;

public interface IKweInstance {

	IKweType getType();

	/** The value of the attribute, null when none was set. */
	IKweValue getValue(Context context, String attribute);

	IKweValue getValue(IPLMTemplateContext context, String attribute);

	void setValue(Context context, String attribute, IKweValue value);
}
