/* Stand-in for the PLM platform: a navigation handle on a link (a stored connection that is no instance), an object with two ends. */
package com.lanvebex.platform.model.nav;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import stubs.Store;

public class NavBusLink extends NavBusObject implements INavBusConnection {

	public NavBusLink(String physicalid) {
		super(physicalid);
	}

	@Override
	public INavBusObject getFrom() {
		Store.Cnx c = Store.get().connection(pid);
		return c == null ? null : Nav.object(c.from);
	}

	@Override
	public INavBusObject getTo() {
		Store.Cnx c = Store.get().connection(pid);
		return c == null ? null : Nav.object(c.to);
	}
}
