/* Stand-in for the PLM platform: a knowledge proxy of a business object being created. */
package com.lanvebex.i3dx.kwe;

import com.lanvebex.knowledge_itfs.IKweInstance;

public interface I3DXBOProxy extends IKweInstance {

	/** The object behind the proxy (its creation parameters while it is being created). */
	Object get();
}
