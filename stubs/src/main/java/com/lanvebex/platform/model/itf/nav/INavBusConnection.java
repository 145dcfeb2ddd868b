/* Stand-in for the PLM platform: a navigation handle on a connection (instance or link). */
package com.lanvebex.platform.model.itf.nav;

public interface INavBusConnection extends INavBus {
	INavBusObject getFrom();

	INavBusObject getTo();
}
