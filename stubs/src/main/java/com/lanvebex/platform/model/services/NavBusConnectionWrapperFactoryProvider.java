/* Stand-in for the PLM platform: builds the description of an instance to insert. */
package com.lanvebex.platform.model.services;

import java.util.Hashtable;
import java.util.Set;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.itf.INavBusConnectionWrapperInfo;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

public final class NavBusConnectionWrapperFactoryProvider {
	private NavBusConnectionWrapperFactoryProvider() {
	}

	public static INavBusConnectionWrapperInfo getNavBusConnectionWrapperInfoProvider(INavBusObject parent,
			INavBusObject reference, Set<String> extensions, Hashtable<IPLMDictionaryPublicAttributeItf, Object> attributes,
			Object options) {
		return new INavBusConnectionWrapperInfo() {
			@Override
			public INavBusObject getParent() {
				return parent;
			}

			@Override
			public INavBusObject getReference() {
				return reference;
			}

			@Override
			public Set<String> getExtensions() {
				return extensions;
			}

			@Override
			public Hashtable<IPLMDictionaryPublicAttributeItf, Object> getAttributes() {
				return attributes;
			}
		};
	}
}
