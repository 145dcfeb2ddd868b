/* Stand-in for the PLM platform: the deletion of resource references, answered from the in-memory store. */
package com.lanvebex.platform.model.resource.services;

import java.util.Hashtable;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.nav.Nav;
import com.lanvebex.platform.model.resource.itf.IResourceDeleteObjectsServices;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreResourceDeleteObjects implements IResourceDeleteObjectsServices {
	@Override
	public void deleteResourceReferences(Context context, List<INavBusObject> references, Hashtable options) {
		references.forEach(Nav::delete);
	}
}
