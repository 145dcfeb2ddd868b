/* Stand-in for the PLM platform: a reference entity (an object of the store). */
package com.lanvebex.vplm.modeler.entity;

public class PLMxReferenceEntity extends PLMxEntityDef {
	public PLMxReferenceEntity(String plmid) {
		super(plmid);
	}
}
