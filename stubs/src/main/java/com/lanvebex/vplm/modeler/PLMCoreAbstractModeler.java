/* Stand-in for the PLM platform: what every modeler shares: its session and the opening of entities. */
package com.lanvebex.vplm.modeler;

import java.util.HashMap;
import java.util.List;

import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public abstract class PLMCoreAbstractModeler {
	protected final PLMCoreModelerSession session;

	protected PLMCoreAbstractModeler(PLMCoreModelerSession session) {
		this.session = session;
	}

	public PLMCoreModelerSession getSession() {
		return session;
	}

	public PLMxEntityDef openEntity(String plmid) throws PLMxModelerException {
		PLMxEntityDef e = PLMxEntityDef.open(plmid);
		if (e == null)
			throw new PLMxModelerException(getClass().getSimpleName(), "EntityNotFound", null);
		return e;
	}

	public HashMap<String, PLMxEntityDef> openEntities(List<String> plmids) throws PLMxModelerException {
		HashMap<String, PLMxEntityDef> m = new HashMap<>();
		for (String id : plmids) {
			PLMxEntityDef e = PLMxEntityDef.open(id);
			if (e != null)
				m.put(id, e);
		}
		return m;
	}

	/** The PLM identifiers of physical ids (null for an id the store does not hold). */
	public String[] getPLMObjectIdentifiers(List<String> physicalIds) throws PLMxModelerException {
		String[] r = new String[physicalIds.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = PLMIDAnalyser.getPLMID(PLMIDAnalyser.getPhysicalID(physicalIds.get(i)));
		return r;
	}

}
