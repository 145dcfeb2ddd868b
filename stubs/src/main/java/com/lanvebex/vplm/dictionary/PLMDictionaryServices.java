/* Stand-in for the PLM platform: type questions answered from the store's dictionary. */
package com.lanvebex.vplm.dictionary;

import matrix.db.Context;
import stubs.Store;

public class PLMDictionaryServices {
	/** Core kinds of an entity: 1 reference, 2 instance, 3 representation reference, 4 representation
	 * instance, 5 port, 7 connection; 0 when the type derives from none of them. */
	private static final String[] CORE = { null, "PLMCoreReference", "PLMCoreInstance", "PLMCoreRepReference",
			"PLMCoreRepInstance", "PLMPort", null, "PLMConnection" };

	public static boolean isSpecializationOf(Context ctx, String type, String parentType) throws Exception {
		return Store.get().isKindOf(type, parentType);
	}

	public static int getCoreType(Context ctx, String type) throws Exception {
		for (int i = 1; i < CORE.length; i++)
			if (CORE[i] != null && Store.get().isKindOf(type, CORE[i]))
				return i;
		return 0;
	}
}
