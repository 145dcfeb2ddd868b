/* Stand-in for the PLM platform: a knowledge type (a value type, or a type of the dictionary). */
package com.lanvebex.knowledge_itfs;

import java.util.Map;

import matrix.db.Context;

public interface IKweType {

	String getName();

	boolean isaKindOf(String type);

	/** Attributes by name: own ones, and inherited ones too when recursive. */
	Map<String, IKweAttribute> getAttributes(boolean recursive);

	/** A set value of this type: the given initial value, or an empty one (empty list, new instance...). */
	IKweValue createNonNullValue(Context context, Object initialValue);
}
