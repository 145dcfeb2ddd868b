/* Stand-in for the PLM platform: the navigation of resource implement links. */
package com.lanvebex.platform.model.resource.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IVPLMRscImplLinkNavItf {
	List<List<INavBusObject>> getScopeFromImplementedProcessReference(Context context, List<INavBusObject> processes);
}
