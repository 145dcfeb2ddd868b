/* Stand-in for the PLM platform: an entity handed to a business rule as a knowledge instance; its
 * values are the entity's stored attributes. */
package com.lanvebex.vplm.modeler;

import java.util.Map;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;

import matrix.db.Context;

public class PLMxKEntityWrapper implements IKweInstance {
	private final Object context;
	private final PLMxEntityDef entity;

	public PLMxKEntityWrapper(IPLMTemplateContext context, PLMxEntityDef entity) {
		this.context = context;
		this.entity = entity;
	}

	public PLMxKEntityWrapper(Context context, PLMxEntityDef entity) {
		this.context = context;
		this.entity = entity;
	}

	public Object getContext() {
		return context;
	}

	public PLMxEntityDef getEntity() {
		return entity;
	}

	/** The knowledge dictionary holds no type for modeler entities here. */
	@Override
	public IKweType getType() {
		return null;
	}

	@Override
	public IKweValue getValue(Context context, String attribute) {
		String v = attributes().get(attribute);
		return v == null ? null : KweInterfacesServices.getKweValueFactory().createString(context, v);
	}

	@Override
	public IKweValue getValue(IPLMTemplateContext context, String attribute) {
		return getValue(context.getExecuteRuleCtx(), attribute);
	}

	@Override
	public void setValue(Context context, String attribute, IKweValue value) {
		attributes().put(attribute, value == null ? "" : String.valueOf(value));
	}

	private Map<String, String> attributes() {
		Map<String, String> a = entity == null ? null : Nav.attributes(PLMIDAnalyser.getPhysicalID(entity.getPLMIdentifier()));
		return a == null ? new java.util.HashMap<>() : a;
	}
}
