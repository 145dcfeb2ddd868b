/* Stand-in for the PLM platform: the deletion of process references. */
package com.lanvebex.vplm.ProcessManagementItf.interfaces;

import java.util.Hashtable;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IProcessDeleteObjectsServices {
	void deleteProcessReferences(Context context, List<? extends INavBusObject> references, Hashtable<?, ?> options) throws Exception;
}
