/* Stand-in for the PLM platform: gives the PPR extension management. */
package com.lanvebex.DELJPPRExtensionsManagement.interfaces;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import matrix.db.Context;
import stubs.Store;

public final class DELJPPRExtensionMgtFactory {
	private DELJPPRExtensionMgtFactory() {
	}

	public static IDELJPPRExtensionFactory getExtensionFactoryItf() {
		return DELJPPRExtensionMgtFactory::addArrowDisplay;
	}

	/** Adds the arrow display extension (an interface) to the object or connection. */
	private static void addArrowDisplay(Context context, INavBusObject object) {
		String id = ((IOxIdentifiable) object).getOxid().getPhysicalid();
		Store.Obj o = Store.get().object(id);
		if (o != null)
			o.interfaces.add("DELArrowDisplayExtn");
		Store.Cnx c = Store.get().connection(id);
		if (c != null)
			c.interfaces.add("DELArrowDisplayExtn");
	}
}
