/* Stand-in for the PLM platform: the deletion of manufacturing item references. */
package com.lanvebex.platform.model.mbom.itf;

import java.util.Hashtable;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IMBOMDeleteServices {
	void deleteMBOMReferences(Context context, List<INavBusObject> references, Hashtable options);
}
