/* Stand-in for the PLM platform: the attribute reads and writes of model entities, answered from the in-memory store. */
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.nav.PublicAttrs;
import com.lanvebex.platform.model.nav.StoreLinkTypes;

import matrix.db.Context;
import matrix.util.MatrixException;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreAttributesAccess implements IAttributesAccess {
	@Override
	public Map<IPLMDictionaryPublicAttributeItf, Object> getAllNavBusPublicAttributes(Context context, INavBus nav) throws MatrixException {
		return PublicAttrs.of(context, nav, null);
	}

	@Override
	public Map<IPLMDictionaryPublicAttributeItf, Object> getNavBusPublicAttributes(Context context, INavBus nav, List<IPLMDictionaryPublicAttributeItf> attributes) throws MatrixException {
		return PublicAttrs.of(context, nav, attributes);
	}

	@Override
	public Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> getAllNavBusPublicAttributes_bulk(Context context, List<INavBus> navs) throws MatrixException {
		Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> m = new LinkedHashMap<>();
		for (INavBus n : navs)
			m.put(n, PublicAttrs.of(context, n, null));
		return m;
	}

	@Override
	public Map getNavBusPublicAttributes_bulk(Context context, List<INavBus> navs, List<IPLMDictionaryPublicAttributeItf> attributes) throws MatrixException {
		Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> m = new LinkedHashMap<>();
		for (INavBus n : navs)
			m.put(n, PublicAttrs.of(context, n, attributes));
		return m;
	}

	@Override
	public Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, IKweValue>> getAllPublicAttributes_bulk(Context context, List<INavBus> navs) {
		// values as knowledge values belong to the knowledge services: none built here
		Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, IKweValue>> m = new LinkedHashMap<>();
		for (INavBus n : navs)
			m.put(n, new LinkedHashMap<>());
		return m;
	}

	@Override
	public void setNavBusPublicAttributes_bulk(Context context, Map<INavBus, Hashtable<?, ?>> values) throws MatrixException {
		for (Map.Entry<INavBus, Hashtable<?, ?>> e : values.entrySet())
			PublicAttrs.set(context, e.getKey(), e.getValue());
	}

	@Override
	public Map<String, Object> getAttributes(Context context, String pid, List<String> selects) {
		return StoreLinkTypes.select(pid, selects);
	}

	@Override
	public List<Map<String, Object>> getAttributes_bulk(Context context, List<String> pids, List<String> selects) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (String p : pids)
			l.add(StoreLinkTypes.select(p, selects));
		return l;
	}

	@Override
	public void setAttributes(Context context, Oxid oxid, Map<String, Object> values) throws MatrixException {
		PublicAttrs.set(context, oxid.getPhysicalid(), values);
	}

	@Override
	public List<IPLMDictionaryPublicInterfaceItf> getAssociatedInterfaces(Context context, INavBus nav) throws MatrixException {
		List<IPLMDictionaryPublicInterfaceItf> l = new ArrayList<>();
		for (String i : Nav.interfaces(nav)) {
			IPLMDictionaryPublicInterfaceItf itf = new IPLMDictionaryPublicFactory().getDictionary().getInterface(context, i);
			if (itf != null)
				l.add(itf);
		}
		return l;
	}
}
