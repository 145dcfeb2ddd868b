/* Stand-in for the PLM platform: the settings of the attribute management. */
package com.lanvebex.attributesmngt;

import matrix.db.Context;

public final class ENOAttributesResourcesServices {
	private ENOAttributesResourcesServices() {
	}

	/** No attribute business logic is deployed in this stand-in: always false. */
	public static boolean activeBL(Context context) {
		return false;
	}
}
