/* Stand-in for the PLM platform: one business object or connection, identified by its physical id. */
package com.lanvebex.basicServicesClasses;

import matrix.db.Context;
import stubs.Store;

public class UObjectWithSelect {
	private final String id;

	private UObjectWithSelect(String id) {
		this.id = id;
	}

	public static UObjectWithSelect newInstance(Context context, String id) {
		return new UObjectWithSelect(id);
	}

	public String getId() {
		return id;
	}

	public boolean isRelationship() {
		return Store.get().connection(id) != null;
	}

	/** The type of the object or connection; null when the id is unknown. */
	public String getType(Context context) {
		Store.Obj o = Store.get().object(id);
		if (o != null)
			return o.type;
		Store.Cnx c = Store.get().connection(id);
		return c == null ? null : c.type;
	}
}
