/* Stand-in for the PLM platform: the knowledge dictionary of types, magnitudes and units. */
package com.lanvebex.knowledge_itfs;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;

import matrix.db.Context;

public interface IKweDictionary {

	/** A value type (String, List, VolatileInstance...) or a type of the dictionary; null when unknown. */
	IKweType findType(Context context, String name);

	IKweMagnitude findMagnitude(Context context, String name);

	IKweUnit findUnit(Context context, String name);

	/** The unit of that name among the units of the attribute's magnitude. */
	IKweUnit findUnit(IPLMDictionaryPublicAttributeItf attribute, String name);

	/** The unit of that symbol among the units of the attribute's magnitude. */
	IKweUnit findUnitBySymbol(IPLMDictionaryPublicAttributeItf attribute, String symbol);
}
