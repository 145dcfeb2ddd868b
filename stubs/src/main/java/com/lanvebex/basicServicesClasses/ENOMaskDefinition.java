/* Stand-in for the PLM platform: the attribute mask (readable, read-only) of a type for one access. */
package com.lanvebex.basicServicesClasses;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import matrix.db.Context;
import stubs.Store;

public class ENOMaskDefinition {
	public static class Attribute {
		private final String name;
		private final boolean readOnly;

		Attribute(String name, boolean readOnly) {
			this.name = name;
			this.readOnly = readOnly;
		}

		public String getName() {
			return name;
		}

		/** As the dictionary's mask of the type says ("readonly"); writable when no mask names the attribute. */
		public boolean isReadOnly() {
			return readOnly;
		}

		public boolean isReadable() {
			return true;
		}
	}

	private final List<Attribute> attributes = new ArrayList<>();

	public ENOMaskDefinition(Context context) {
	}

	/**
	 * Adds the attributes of the type (short names, as after "Interface."), each read-only when the mask of that
	 * name declared in the dictionary for the type or one of its parents ("mask|Type.Mask||Owner.Attribute=readonly")
	 * says so.
	 */
	public void addDescription(Context context, String type, String mask, boolean inherited) {
		Set<String> readOnly = new HashSet<>();
		for (String t : Store.get().ancestors(type)) {
			Store.TypeDef m = Store.get().description("mask", t + "." + mask);
			if (m != null)
				m.attributes.forEach((a, access) -> {
					if ("readonly".equals(access))
						readOnly.add(a);
				});
		}
		for (String a : Store.get().attributesOf(type).keySet())
			attributes.add(new Attribute(a.substring(a.lastIndexOf('.') + 1), readOnly.contains(a)));
	}

	public Attribute[] getAttributes() {
		return attributes.toArray(new Attribute[0]);
	}
}
