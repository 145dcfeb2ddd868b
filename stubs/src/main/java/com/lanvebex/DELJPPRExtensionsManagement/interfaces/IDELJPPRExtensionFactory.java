/* Stand-in for the PLM platform: the PPR extension management (extensions added to PPR objects). */
package com.lanvebex.DELJPPRExtensionsManagement.interfaces;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IDELJPPRExtensionFactory {
	void addDELArrowDisplayExtn(Context context, INavBusObject object);
}
