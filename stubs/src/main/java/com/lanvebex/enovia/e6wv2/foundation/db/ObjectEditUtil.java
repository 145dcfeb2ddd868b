/* Stand-in for the PLM platform: the foundation's connect and disconnect of two objects. */
package com.lanvebex.enovia.e6wv2.foundation.db;

import java.util.Map;

import matrix.db.Context;
import stubs.Store;

public final class ObjectEditUtil {
	private ObjectEditUtil() {
	}

	/** Connects from to to with the relationship and attributes; returns the connection's physical id. */
	public static String connect(Context context, String fromId, String relationship, String toId,
			Map<String, String> attributes, boolean toSide) throws Exception {
		if (Store.get().object(fromId) == null || Store.get().object(toId) == null)
			throw new Exception("No object " + (Store.get().object(fromId) == null ? fromId : toId));
		Store.Cnx c = Store.get().connect(relationship, fromId, toId);
		if (attributes != null)
			c.attributes.putAll(attributes);
		return c.id;
	}

	/** Removes the connections of the relationship from fromId to toId. */
	public static void disconnect(Context context, String fromId, String relationship, String toId) throws Exception {
		for (Store.Cnx c : Store.get().from(fromId, relationship))
			if (c.to.equals(toId))
				Store.get().disconnect(c.id);
	}
}
