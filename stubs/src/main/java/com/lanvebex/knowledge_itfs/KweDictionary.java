/* Stand-in for the PLM platform: the knowledge dictionary over the engine's value types, the store's dictionary and the units. */
package com.lanvebex.knowledge_itfs;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;

import matrix.db.Context;
import matrix.util.MatrixException;

final class KweDictionary implements IKweDictionary {

	static final KweDictionary INSTANCE = new KweDictionary();

	private KweDictionary() {
	}

	@Override
	public IKweType findType(Context context, String name) {
		return KweType.of(name);
	}

	@Override
	public IKweMagnitude findMagnitude(Context context, String name) {
		return KweMagnitude.of(name);
	}

	@Override
	public IKweUnit findUnit(Context context, String name) {
		for (KweMagnitude m : KweMagnitude.ALL)
			for (KweUnit u : m.units)
				if (u.name.equals(name))
					return u;
		return null;
	}

	@Override
	public IKweUnit findUnit(IPLMDictionaryPublicAttributeItf attribute, String name) {
		IKweUnit u = findUnit((Context) null, name);
		return u != null && ofMagnitude(u, attribute) ? u : null;
	}

	@Override
	public IKweUnit findUnitBySymbol(IPLMDictionaryPublicAttributeItf attribute, String symbol) {
		for (KweMagnitude m : KweMagnitude.ALL)
			for (KweUnit u : m.units)
				if (u.getSymbol().equals(symbol) && ofMagnitude(u, attribute))
					return u;
		return null;
	}

	/** True when the attribute has no magnitude or the unit's is that one. */
	private static boolean ofMagnitude(IKweUnit unit, IPLMDictionaryPublicAttributeItf attribute) {
		try {
			String dimension = attribute == null ? "" : attribute.getDimension(null);
			return dimension.isEmpty() || ((KweUnit) unit).magnitude.equalsIgnoreCase(dimension);
		} catch (MatrixException e) {
			return false;
		}
	}
}
