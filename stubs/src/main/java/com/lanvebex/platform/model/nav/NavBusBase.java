/* Stand-in for the PLM platform: what the store's navigation handles share (identity by physical id). */
package com.lanvebex.platform.model.nav;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

public abstract class NavBusBase implements INavBus, IOxIdentifiable {
	protected final String pid;

	protected NavBusBase(String pid) {
		this.pid = pid;
	}

	public String pid() {
		return pid;
	}

	public abstract String type();

	@Override
	public Oxid getOxid() {
		return Nav.oxid(pid);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NavBusBase && pid.equals(((NavBusBase) o).pid);
	}

	@Override
	public int hashCode() {
		return pid.hashCode();
	}

	@Override
	public String toString() {
		return pid;
	}
}
