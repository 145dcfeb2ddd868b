/* Stand-in for the PLM platform: a navigation handle on a connection of the in-memory store. */
package com.lanvebex.platform.model.nav;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import stubs.Store;

public class NavBusConnection extends NavBusBase implements INavBusConnection {

	public NavBusConnection(String physicalid) {
		super(physicalid);
	}

	public Store.Cnx cnx() {
		return Store.get().connection(pid);
	}

	@Override
	public String type() {
		Store.Cnx c = cnx();
		return c == null ? null : c.type;
	}

	@Override
	public INavBusObject getFrom() {
		Store.Cnx c = cnx();
		return c == null ? null : new NavBusObject(c.from);
	}

	@Override
	public INavBusObject getTo() {
		Store.Cnx c = cnx();
		return c == null ? null : new NavBusObject(c.to);
	}
}
