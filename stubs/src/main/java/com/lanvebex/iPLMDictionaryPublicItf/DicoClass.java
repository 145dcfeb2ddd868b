/* Stand-in for the PLM platform: a type of the public dictionary. */
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;
import stubs.Store;

class DicoClass extends DicoEntity implements IPLMDictionaryPublicClassItf {

	DicoClass(Store.TypeDef def) {
		super(def);
	}

	@Override
	boolean sameFamily(DicoEntity other) {
		return other instanceof DicoClass;
	}

	@Override
	public List<IPLMDictionaryPublicEntityItf> getChildren(Context context) {
		return descendants();
	}
}
