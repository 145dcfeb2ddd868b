/* Stand-in for the PLM platform: a semantic relation of a connection entity: a role and the path it points at. */
package com.lanvebex.vplm.modeler.entity;

public class PLMxSemanticRelation {
	private final String role;
	private final PLMxEntityDef[] path;

	public PLMxSemanticRelation(String role, PLMxEntityDef[] path) {
		this.role = role;
		this.path = path;
	}

	public String getRole() {
		return role;
	}

	public PLMxEntityDef[] getPath() {
		return path;
	}
}
