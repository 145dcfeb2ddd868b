/* Stand-in for the PLM platform: an instance entity (an instance connection of the store, from its
 * owner reference to the reference it instantiates). */
package com.lanvebex.vplm.modeler.entity;

import com.lanvebex.vplm.data.service.PLMIDAnalyser;

import stubs.Store;

public class PLMxRefInstanceEntity extends PLMxEntityDef {
	public PLMxRefInstanceEntity(String plmid) {
		super(plmid);
	}

	private Store.Cnx cnx() {
		return Store.get().connection(PLMIDAnalyser.getPhysicalID(plmid));
	}

	/** The PLM identifier of the instantiated reference. */
	public String getRefPLMIdentifier() {
		Store.Cnx c = cnx();
		return c == null ? null : PLMIDAnalyser.getPLMID(c.to);
	}

	/** The PLM identifier of the owner (aggregating) reference. */
	public String getOwnerPLMIdentifier() {
		Store.Cnx c = cnx();
		return c == null ? null : PLMIDAnalyser.getPLMID(c.from);
	}
}
