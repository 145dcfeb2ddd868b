/* Stand-in for the PLM platform: the expand of a structure, step by step, answered from the in-memory store. */
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IExpandNode;
import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.itf.IExpandServices;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.nav.ExpandNode;
import com.lanvebex.platform.model.nav.ExpandProfile;
import com.lanvebex.platform.model.nav.NavBusObject;
import com.lanvebex.platform.model.nav.NavBusTree;

import matrix.db.Context;

@SuppressWarnings({ "rawtypes", "unchecked" })
class StoreExpandServices implements IExpandServices {
	@Override
	public Iterator<IExpandNode> expand(Context context, Oxid root, IExpandProfile profile) {
		List<IExpandNode> l = new ArrayList<>();
		for (INavBusConnection c : new NavBusTree(new NavBusObject(root.getPhysicalid()), (ExpandProfile) profile).getEdgeSet())
			l.add(new ExpandNode(((IOxIdentifiable) c).getOxid(), ((IOxIdentifiable) c.getTo()).getOxid()));
		return l.iterator();
	}
}
