/* Stand-in for the PLM platform: the base expand services. */
package com.lanvebex.platform.model.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;

import matrix.db.Context;

public interface IMdExpandBaseServices {
	INavBusTree expand(Context context, INavBusObject root, IExpandProfile profile);

	List<INavBus> getOwnerFromPortList(Context context, List ports);

	Map<INavBusObject, List<INavBusConnection>> getConnectionsTo(Context context, List<INavBusObject> objects, IPLMDictionaryPublicRelationClassItf relation);

	List<INavBusConnection> whereUsed(Context context, INavBusObject object, IPLMDictionaryPublicRelationClassItf relation);
}
