/* Stand-in for the PLM platform: a path of entities, known by their PLM identifiers. */
package com.lanvebex.vplm.modeler.entity;

public class PLMxEntityPath {
	private final String[] ids;

	public PLMxEntityPath(String id) {
		this.ids = new String[] { id };
	}

	public PLMxEntityPath(String[] ids) {
		this.ids = ids;
	}

	public String[] getFullPathIDs() {
		return ids;
	}
}
