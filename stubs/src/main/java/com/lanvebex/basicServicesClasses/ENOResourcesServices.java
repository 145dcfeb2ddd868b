/* Stand-in for the PLM platform: the resource services that give the icon of each object from its type. */
package com.lanvebex.basicServicesClasses;

import com.lanvebex.basicServicesClasses.beans.Icon;
import com.lanvebex.basicServicesClasses.itf.ObjectWrapperAbstract;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

public final class ENOResourcesServices {
	public enum IconSizeBase {
		SMALL
	}

	private ENOResourcesServices() {
	}

	/** One icon per key, named after the wrapped object's type (the platform keeps icons per type). */
	public static Map<String, Icon> getIcons(Context context, Map<String, ? extends ObjectWrapperAbstract> objects,
			ENONavUtils.ElementType elementType, IconSizeBase size) {
		Map<String, Icon> icons = new HashMap<>();
		for (Map.Entry<String, ? extends ObjectWrapperAbstract> e : objects.entrySet())
			icons.put(e.getKey(), new Icon("icons/" + size.name().toLowerCase() + "/I_" + e.getValue().getType() + ".png"));
		return icons;
	}
}
