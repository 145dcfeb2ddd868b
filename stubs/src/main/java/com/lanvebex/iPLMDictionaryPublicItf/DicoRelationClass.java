/* Stand-in for the PLM platform: a relationship (or instance) type of the public dictionary. */
package com.lanvebex.iPLMDictionaryPublicItf;

import stubs.Store;

final class DicoRelationClass extends DicoClass implements IPLMDictionaryPublicRelationClassItf {

	DicoRelationClass(Store.TypeDef def) {
		super(def);
	}
}
