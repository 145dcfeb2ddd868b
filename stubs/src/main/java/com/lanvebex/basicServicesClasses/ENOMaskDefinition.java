/* Stand-in for the PLM platform: the attribute mask (readable, read-only) of a type for one access. */
package com.lanvebex.basicServicesClasses;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import stubs.Store;

public class ENOMaskDefinition {
	public static class Attribute {
		private final String name;

		Attribute(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/** No access rules are kept here: every attribute is writable. */
		public boolean isReadOnly() {
			return false;
		}

		public boolean isReadable() {
			return true;
		}
	}

	private final List<Attribute> attributes = new ArrayList<>();

	public ENOMaskDefinition(Context context) {
	}

	/** Adds the attributes of the type (short names, as after "Interface."). */
	public void addDescription(Context context, String type, String mask, boolean inherited) {
		for (String a : Store.get().attributesOf(type).keySet())
			attributes.add(new Attribute(a.substring(a.lastIndexOf('.') + 1)));
	}

	public Attribute[] getAttributes() {
		return attributes.toArray(new Attribute[0]);
	}
}
