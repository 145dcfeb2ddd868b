/* Stand-in for the PLM platform: tells whether an object is a resource. */
package com.lanvebex.platform.model.resource.services;

import java.util.AbstractMap;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;

import matrix.db.Context;
import stubs.Store;

public final class VPLMResourceAttributesAccess {
	private VPLMResourceAttributesAccess() {
	}

	/** Key: the object's resource interface (kind of Resource), value: its type; both "" for no resource. */
	public static Map.Entry<String, String> typesOfResource(Context context, INavBusObject nav) {
		Store.Obj o = Store.get().object(Nav.pid(nav));
		if (o != null)
			for (String i : o.interfaces)
				if (Store.get().isKindOf(i, "Resource"))
					return new AbstractMap.SimpleEntry<>(i, o.type);
		return new AbstractMap.SimpleEntry<>("", "");
	}
}
