/* Stand-in for the PLM platform: a navigation handle that knows its identifier. */
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.Oxid;

public interface IOxIdentifiable {
	Oxid getOxid();
}
