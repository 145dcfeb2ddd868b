/* Stand-in for the PLM platform: a modeler entity, a handle on an object or a connection of the store
 * known by its PLM identifier. */
package com.lanvebex.vplm.modeler.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lanvebex.vplm.data.service.PLMIDAnalyser;

import stubs.Store;

public class PLMxEntityDef {
	protected final String plmid;

	public PLMxEntityDef(String plmid) {
		this.plmid = plmid;
	}

	public String getPLMIdentifier() {
		return plmid;
	}

	/** The stored attributes of the entity, under their full names and their short names. */
	public Map<String, String> getAttributes() {
		String pid = PLMIDAnalyser.getPhysicalID(plmid);
		Store.Obj o = Store.get().object(pid);
		Store.Cnx c = o == null ? Store.get().connection(pid) : null;
		Map<String, String> m = new LinkedHashMap<>(o != null ? o.attributes : c != null ? c.attributes : Map.of());
		for (Map.Entry<String, String> e : new LinkedHashMap<>(m).entrySet())
			m.putIfAbsent(e.getKey().substring(e.getKey().lastIndexOf('.') + 1), e.getValue());
		return m;
	}

	/** The entity of a PLM identifier or physical id, of the kind its store type says; null when unknown. */
	public static PLMxEntityDef open(String id) {
		String pid = PLMIDAnalyser.getPhysicalID(id);
		String plmid = PLMIDAnalyser.getPLMID(pid);
		if (plmid == null)
			return null;
		Store s = Store.get();
		Store.Obj o = s.object(pid);
		if (o != null)
			return s.isKindOf(o.type, "PLMPort") ? new PLMxPortEntity(plmid) : new PLMxReferenceEntity(plmid);
		Store.Cnx c = s.connection(pid);
		return s.isKindOf(c.type, "PLMCoreInstance") ? new PLMxRefInstanceEntity(plmid) : new PLMxConnectionEntity(plmid);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PLMxEntityDef && plmid.equals(((PLMxEntityDef) o).plmid);
	}

	@Override
	public int hashCode() {
		return plmid.hashCode();
	}
}
