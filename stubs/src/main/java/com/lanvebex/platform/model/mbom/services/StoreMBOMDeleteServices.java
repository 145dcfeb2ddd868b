/* Stand-in for the PLM platform: the deletion of manufacturing item references, answered from the in-memory store. */
package com.lanvebex.platform.model.mbom.services;

import java.util.Hashtable;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMDeleteServices;
import com.lanvebex.platform.model.nav.Nav;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreMBOMDeleteServices implements IMBOMDeleteServices {
	@Override
	public void deleteMBOMReferences(Context context, List<INavBusObject> references, Hashtable options) {
		references.forEach(Nav::delete);
	}
}
