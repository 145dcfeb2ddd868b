/* Stand-in for the PLM platform: a navigation handle on a business object of the in-memory store. */
package com.lanvebex.platform.model.nav;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import stubs.Store;

public class NavBusObject extends NavBusBase implements INavBusObject {

	public NavBusObject(String physicalid) {
		super(physicalid);
	}

	public Store.Obj obj() {
		return Store.get().object(pid);
	}

	@Override
	public String type() {
		Store.Obj o = obj();
		Store.Cnx c = o == null ? Store.get().connection(pid) : null;
		return o != null ? o.type : c != null ? c.type : null;
	}

	/** The instance connections that leave this object (instance kinds of the dictionary). */
	@Override
	public List<INavBusConnection> listChildren() {
		return Nav.instancesFrom(this);
	}
}
