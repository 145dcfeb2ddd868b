/* Stand-in for the PLM platform: the deletion of resource references. */
package com.lanvebex.platform.model.resource.itf;

import java.util.Hashtable;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IResourceDeleteObjectsServices {
	void deleteResourceReferences(Context context, List<INavBusObject> references, Hashtable options);
}
