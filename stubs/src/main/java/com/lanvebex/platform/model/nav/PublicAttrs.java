/* Stand-in for the PLM platform: the public attributes of a stored entity, named by the public dictionary. */
package com.lanvebex.platform.model.nav;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.DicoAttribute;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;
import matrix.util.MatrixException;
import stubs.Store;

public final class PublicAttrs {
	private PublicAttrs() {
	}

	/** The attributes of the entity's type and of its interfaces; a stored object's basic ones too. */
	public static List<IPLMDictionaryPublicAttributeItf> attributesOf(Context ctx, Object nav) throws MatrixException {
		List<IPLMDictionaryPublicAttributeItf> l = new ArrayList<>();
		Oxid o = Nav.oxid(Nav.pid(nav));
		if (o == null)
			return l;
		IPLMDictionaryPublicItf dico = new IPLMDictionaryPublicFactory().getDictionary();
		IPLMDictionaryPublicEntityItf t = o.getKind() == BaseKind.businessobject ? dico.getClass(ctx, o.getType())
				: dico.getRelationClass(ctx, o.getType());
		if (t != null)
			l.addAll(t.getAttributes(ctx, true));
		for (String itf : Nav.interfaces(nav)) {
			IPLMDictionaryPublicEntityItf i = dico.getInterface(ctx, itf);
			if (i != null)
				l.addAll(i.getAttributes(ctx, true));
		}
		if (Store.get().object(o.getPhysicalid()) != null) {
			l.add(new DicoAttribute("current", ""));
			l.add(new DicoAttribute("revision", ""));
		}
		return l;
	}

	/** The stored value of the attribute (by full name, else short name); an object's basic ones from its fields. */
	public static String value(Context ctx, Object nav, IPLMDictionaryPublicAttributeItf a) throws MatrixException {
		Store.Obj o = Store.get().object(Nav.pid(nav));
		if (o != null && "current".equals(a.getFullName(ctx)))
			return o.current;
		if (o != null && "revision".equals(a.getFullName(ctx)))
			return o.revision;
		Map<String, String> m = Nav.attributes(nav);
		if (m == null)
			return null;
		String v = m.get(a.getFullName(ctx));
		return v != null ? v : m.get(a.getName());
	}

	public static Map<IPLMDictionaryPublicAttributeItf, Object> of(Context ctx, Object nav,
			List<IPLMDictionaryPublicAttributeItf> attributes) throws MatrixException {
		Map<IPLMDictionaryPublicAttributeItf, Object> m = new LinkedHashMap<>();
		for (IPLMDictionaryPublicAttributeItf a : attributes == null ? attributesOf(ctx, nav) : attributes)
			m.put(a, value(ctx, nav, a));
		return m;
	}

	/** Stores the values; a key is a dictionary attribute (stored by full name) or a name. */
	public static void set(Context ctx, Object nav, Map<?, ?> values) throws MatrixException {
		Map<String, String> m = Nav.attributes(nav);
		if (m == null || values == null)
			return;
		for (Map.Entry<?, ?> e : values.entrySet()) {
			String k = e.getKey() instanceof IPLMDictionaryPublicAttributeItf
					? ((IPLMDictionaryPublicAttributeItf) e.getKey()).getFullName(ctx) : String.valueOf(e.getKey());
			m.put(k, e.getValue() == null ? "" : String.valueOf(e.getValue()));
		}
	}
}
