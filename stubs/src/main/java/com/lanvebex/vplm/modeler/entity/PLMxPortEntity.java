/* Stand-in for the PLM platform: a port entity (an object of the store). */
package com.lanvebex.vplm.modeler.entity;

public class PLMxPortEntity extends PLMxEntityDef {
	public PLMxPortEntity(String plmid) {
		super(plmid);
	}
}
