/* Stand-in for the PLM platform: what an instance to insert is made of (parent, reference, extensions, attributes). */
package com.lanvebex.platform.model.itf;

import java.util.Hashtable;
import java.util.Set;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

public interface INavBusConnectionWrapperInfo {
	INavBusObject getParent();

	INavBusObject getReference();

	Set<String> getExtensions();

	Hashtable<IPLMDictionaryPublicAttributeItf, Object> getAttributes();
}
