/*
 * Stand-in for the PLM platform: a knowledge instance, holding the values the callers set; it may stand
 * for a database object (an entity), which it keeps a reference to.
 */
package com.lanvebex.knowledge_itfs;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;

import matrix.db.Context;

public class KweInstance implements IKweInstance, IKweDynamicAttributes {

	private final IKweType type;
	private final Object entity;
	private final Map<String, IKweType> attributes = new LinkedHashMap<>();
	private final Map<String, IKweValue> values = new LinkedHashMap<>();

	/** An instance of the type; entity is the database object it stands for, or null. */
	public KweInstance(IKweType type, Object entity) {
		this.type = type;
		this.entity = entity;
	}

	/** The database object this instance stands for, null for a plain instance. */
	public Object getEntity() {
		return entity;
	}

	@Override
	public IKweType getType() {
		return type;
	}

	@Override
	public void addAttribute(String name, IKweType attributeType) {
		attributes.put(name, attributeType);
	}

	@Override
	public IKweValue getValue(Context context, String attribute) {
		return values.get(attribute);
	}

	@Override
	public IKweValue getValue(IPLMTemplateContext context, String attribute) {
		return values.get(attribute);
	}

	@Override
	public void setValue(Context context, String attribute, IKweValue value) {
		values.put(attribute, value);
	}

	@Override
	public String toString() {
		return entity != null ? entity.toString() : values.isEmpty() ? type.getName() : values.toString();
	}
}
