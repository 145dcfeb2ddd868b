/* Stand-in for the PLM platform: the factory of the public dictionary. */
package com.lanvebex.iPLMDictionaryPublicItf;

public class IPLMDictionaryPublicFactory {

	public IPLMDictionaryPublicItf getDictionary() {
		return PublicDictionary.INSTANCE;
	}
}
