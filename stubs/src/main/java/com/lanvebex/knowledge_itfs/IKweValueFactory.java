/* Stand-in for the PLM platform: the factory of knowledge values. */
package com.lanvebex.knowledge_itfs;

import java.util.Map;

import matrix.db.Context;

public interface IKweValueFactory {

	IKweValue createString(Context context, String value);

	IKweValue createInteger(Context context, int value);

	IKweValue createBoolean(Context context, boolean value);

	/** A new instance of the type holding the given values (entries that are not values stay unset). */
	IKweInstance createInstanceFromType(Context context, IKweType type, Map<String, ?> values);

	IKweValue createValueFromInstance(Context context, IKweInstance instance);
}
