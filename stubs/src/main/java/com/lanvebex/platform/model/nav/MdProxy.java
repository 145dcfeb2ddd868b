/* Stand-in for the PLM platform: an object not yet created, its type and default attributes from the dictionary. */
package com.lanvebex.platform.model.nav;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IMdProxy;

import matrix.db.Context;
import matrix.util.MatrixException;

public class MdProxy implements IMdProxy {
	private final Context context;
	private final IPLMDictionaryPublicClassItf type;
	private final IPLMDictionaryPublicInterfaceItf specialization;

	public MdProxy(Context context, IPLMDictionaryPublicClassItf type, IPLMDictionaryPublicInterfaceItf specialization) {
		this.context = context;
		this.type = type;
		this.specialization = specialization;
	}

	@Override
	/** The dictionary's attributes of the type and specialization, each with its default as a knowledge value. */
	public Map<IPLMDictionaryPublicAttributeItf, Object> getAllPublicAttributes() throws CommonWebException {
		Map<IPLMDictionaryPublicAttributeItf, Object> m = new LinkedHashMap<>();
		try {
			if (type != null)
				for (IPLMDictionaryPublicAttributeItf a : type.getAttributes(context, true))
					m.put(a, KweInterfacesServices.getKweValueFactory().createString(context, a.getDefaultValue(context)));
			if (specialization != null)
				for (IPLMDictionaryPublicAttributeItf a : specialization.getAttributes(context, true))
					m.put(a, KweInterfacesServices.getKweValueFactory().createString(context, a.getDefaultValue(context)));
		} catch (MatrixException e) {
			throw new CommonWebException(e.getMessage());
		}
		return m;
	}
}
