/* Stand-in for the PLM platform: a navigation handle on a business object. */
package com.lanvebex.platform.model.itf.nav;

import java.util.List;

public interface INavBusObject extends INavBus {
	/** The instance connections that leave this object. */
	List<INavBusConnection> listChildren();
}
