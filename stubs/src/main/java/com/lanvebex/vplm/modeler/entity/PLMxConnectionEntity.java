/* Stand-in for the PLM platform: a connection entity (a link of the store owned by its source). */
package com.lanvebex.vplm.modeler.entity;

import com.lanvebex.vplm.data.service.PLMIDAnalyser;

import stubs.Store;

public class PLMxConnectionEntity extends PLMxEntityDef {
	public PLMxConnectionEntity(String plmid) {
		super(plmid);
	}

	/** The PLM identifier of the owner: the source of the link. */
	public String getOwner() {
		Store.Cnx c = Store.get().connection(PLMIDAnalyser.getPhysicalID(plmid));
		return c == null ? null : PLMIDAnalyser.getPLMID(c.from);
	}
}
