/* Stand-in for the PLM platform: the entry point of the knowledge services. */
package com.lanvebex.knowledge_itfs;

public class KweInterfacesServices {

	public static IKweBRServices getBRServices() {
		return KweBRServices.INSTANCE;
	}

	public static IKweDictionary getKweDictionary() {
		return KweDictionary.INSTANCE;
	}

	public static IKweValueFactory getKweValueFactory() {
		return KweValueFactory.INSTANCE;
	}
}
