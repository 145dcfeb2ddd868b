/* Stand-in for the PLM platform: one step of an expand (the connection and the object it reaches). */
package com.lanvebex.platform.model.nav;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IExpandNode;

public class ExpandNode implements IExpandNode {
	private final Oxid relationship;
	private final Oxid target;

	public ExpandNode(Oxid relationship, Oxid target) {
		this.relationship = relationship;
		this.target = target;
	}

	@Override
	public Oxid getRelationshipOxid() {
		return relationship;
	}

	@Override
	public Oxid getTargetBusOxid() {
		return target;
	}
}
