/* Stand-in for the PLM platform: an attribute of a knowledge type, typed after its default value. */
package com.lanvebex.knowledge_itfs;

final class KweAttribute implements IKweAttribute {

	private final String name, defaultValue;

	KweAttribute(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue == null ? "" : defaultValue;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IKweType getType() {
		if ("TRUE".equalsIgnoreCase(defaultValue) || "FALSE".equalsIgnoreCase(defaultValue))
			return new KweType("Boolean");
		if (defaultValue.matches("[-+]?\\d+"))
			return new KweType("Integer");
		if (defaultValue.matches("[-+]?\\d*\\.\\d+([eE][-+]?\\d+)?"))
			return new KweType("Real");
		return new KweType("String");
	}
}
