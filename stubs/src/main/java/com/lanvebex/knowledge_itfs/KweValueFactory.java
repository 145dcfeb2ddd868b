/* Stand-in for the PLM platform: the factory of knowledge values. */
package com.lanvebex.knowledge_itfs;

import java.util.Map;

import matrix.db.Context;

final class KweValueFactory implements IKweValueFactory {

	static final KweValueFactory INSTANCE = new KweValueFactory();

	private KweValueFactory() {
	}

	@Override
	public IKweValue createString(Context context, String value) {
		return new KweValue(new KweType("String"), value);
	}

	@Override
	public IKweValue createInteger(Context context, int value) {
		return new KweValue(new KweType("Integer"), value);
	}

	@Override
	public IKweValue createBoolean(Context context, boolean value) {
		return new KweValue(new KweType("Boolean"), value);
	}

	@Override
	public IKweInstance createInstanceFromType(Context context, IKweType type, Map<String, ?> values) {
		KweInstance instance = new KweInstance(type, null);
		if (values != null)
			for (Map.Entry<String, ?> e : values.entrySet()) {
				if (e.getValue() instanceof IKweValue) {
					instance.addAttribute(e.getKey(), ((IKweValue) e.getValue()).getType());
					instance.setValue(context, e.getKey(), (IKweValue) e.getValue());
				} else if (e.getValue() instanceof IKweAttribute)
					instance.addAttribute(e.getKey(), ((IKweAttribute) e.getValue()).getType());
			}
		return instance;
	}

	@Override
	public IKweValue createValueFromInstance(Context context, IKweInstance instance) {
		return new KweValue(instance.getType(), instance);
	}
}
