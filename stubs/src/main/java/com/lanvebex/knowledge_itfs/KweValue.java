/* Stand-in for the PLM platform: a knowledge value, holding what the caller put in. */
package com.lanvebex.knowledge_itfs;

import java.util.Date;
import java.util.List;

final class KweValue implements IKweValue {

	private final IKweType type;
	private Object content;
	private boolean set;

	KweValue(IKweType type, Object content) {
		this.type = type;
		this.content = content;
		// Every value here starts set, and setInstanceValue sets it again, so isSet never answers
		// false in this stub, unlike the interface's contract, where it is false while no value
		// was given.
		this.set = true;
	}

	/** The value of a plain Java object: text, number, boolean, date, list or instance. */
	static IKweValue of(Object o) {
		if (o instanceof IKweValue)
			return (IKweValue) o;
		if (o instanceof String)
			return new KweValue(new KweType("String"), o);
		if (o instanceof Integer || o instanceof Long || o instanceof Short)
			return new KweValue(new KweType("Integer"), ((Number) o).intValue());
		if (o instanceof Number)
			return new KweValue(new KweType("Real"), ((Number) o).doubleValue());
		if (o instanceof Boolean)
			return new KweValue(new KweType("Boolean"), o);
		if (o instanceof Date)
			return new KweValue(new KweType("Date"), o);
		if (o instanceof List) {
			KweList l = new KweList();
			for (Object item : (List<?>) o)
				l.add(of(item));
			return new KweValue(l.getType(), l);
		}
		if (o instanceof IKweInstance)
			return new KweValue(((IKweInstance) o).getType(), o);
		return new KweValue(new KweType("DatabaseObjectType"), new KweInstance(new KweType("DatabaseObjectType"), o));
	}

	@Override
	public IKweType getType() {
		return type;
	}

	@Override
	public boolean isSet() {
		return set;
	}

	@Override
	public boolean isNull() {
		return content == null;
	}

	@Override
	public String asString() {
		return content == null ? "" : content.toString();
	}

	@Override
	public String stringValue() throws KweValueException {
		if (content instanceof IKweInstance)
			throw new KweValueException("Not a literal value: " + type.getName());
		return asString();
	}

	@Override
	public int intValue() throws KweValueException {
		if (content instanceof Number)
			return ((Number) content).intValue();
		try {
			return Integer.parseInt(asString().trim());
		} catch (NumberFormatException e) {
			throw new KweValueException("Not an integer: " + asString());
		}
	}

	@Override
	public boolean booleanValue() throws KweValueException {
		if (content instanceof Boolean)
			return (Boolean) content;
		if ("true".equalsIgnoreCase(asString()) || "false".equalsIgnoreCase(asString()))
			return Boolean.parseBoolean(asString());
		throw new KweValueException("Not a boolean: " + asString());
	}

	@Override
	public Date dateValue() throws KweValueException {
		if (content instanceof Date)
			return (Date) content;
		throw new KweValueException("Not a date: " + asString());
	}

	@Override
	public IKweInstance instanceValue() throws KweValueException {
		if (content == null || content instanceof IKweInstance)
			return (IKweInstance) content;
		throw new KweValueException("Not an instance: " + asString());
	}

	@Override
	public void setInstanceValue(IKweInstance instance) {
		content = instance;
		set = true;
	}

	@Override
	public String toString() {
		return asString();
	}
}
