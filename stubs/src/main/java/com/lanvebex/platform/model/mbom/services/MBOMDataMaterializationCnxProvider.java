/* Stand-in for the PLM platform: the entry point of the data materialization services. */
package com.lanvebex.platform.model.mbom.services;

import com.lanvebex.platform.model.mbom.itf.IMBOMDataMaterializationCnxAuthItf;
import com.lanvebex.platform.model.mbom.itf.IMBOMDataMaterializationCnxNavItf;

public final class MBOMDataMaterializationCnxProvider {
	private MBOMDataMaterializationCnxProvider() {
	}

	public static IMBOMDataMaterializationCnxNavItf getMBOMDataMaterializationCnxNavItf() {
		return new StoreMBOMDataMaterializationCnxNav();
	}

	public static IMBOMDataMaterializationCnxAuthItf getMBOMDataMaterializationCnxAuthItf() {
		return new StoreMBOMDataMaterializationCnxAuth();
	}
}
