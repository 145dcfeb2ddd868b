/* Stand-in for the PLM platform: a knowledge type, a value type of the engine or a type of the store's dictionary. */
package com.lanvebex.knowledge_itfs;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.Context;
import stubs.Store;

final class KweType implements IKweType {

	/** The value types of the engine with their parent. */
	static final Map<String, String> VALUE_TYPES = Map.of("String", "", "Integer", "", "Real", "", "Boolean", "",
			"Date", "", "List", "", "Feature", "", "VolatileInstance", "Feature", "DatabaseObjectType", "");

	private final String name;

	KweType(String name) {
		this.name = name;
	}

	static KweType of(String name) {
		return name != null && (VALUE_TYPES.containsKey(name) || Store.get().typeDef(name) != null) ? new KweType(name) : null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isaKindOf(String type) {
		for (String t = name; t != null && !t.isEmpty(); t = VALUE_TYPES.get(t))
			if (t.equals(type))
				return true;
		return Store.get().isKindOf(name, type);
	}

	/** The dictionary attributes of the type, by short name; value types have none. */
	@Override
	public Map<String, IKweAttribute> getAttributes(boolean recursive) {
		Map<String, IKweAttribute> m = new LinkedHashMap<>();
		Store.TypeDef t = Store.get().typeDef(name);
		if (t != null)
			for (Map.Entry<String, String> a : (recursive ? Store.get().attributesOf(name) : t.attributes).entrySet()) {
				String shortName = a.getKey().substring(a.getKey().lastIndexOf('.') + 1);
				m.put(shortName, new KweAttribute(shortName, a.getValue()));
			}
		return m;
	}

	@Override
	public IKweValue createNonNullValue(Context context, Object initialValue) {
		// With an initial value, KweValue.of types the result after that Java object and ignores
		// this type, so a Real type given 3 yields an Integer value, unlike the interface's
		// promise of a value of this type.
		if (initialValue != null)
			return KweValue.of(initialValue);
		switch (name) {
		case "String":
			return new KweValue(this, "");
		case "Integer":
			return new KweValue(this, 0);
		case "Real":
			return new KweValue(this, 0.0);
		case "Boolean":
			return new KweValue(this, false);
		case "Date":
			return new KweValue(this, new java.util.Date());
		case "List":
			return new KweValue(this, new KweList());
		default:
			return new KweValue(this, new KweInstance(this, null));
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof KweType && ((KweType) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
