/* Stand-in for the PLM platform: gives the attribute business logic of an object. */
package com.lanvebex.attributesmngt.customization;

import com.lanvebex.attributesmngt.models.AttributeElement;
import com.lanvebex.basicServicesClasses.UObjectWithSelect;
import com.lanvebex.collaborative.CollabNotification;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.Context;

public final class BLFactory {
	private BLFactory() {
	}

	public static IBLProperties getInitializationBL(Context context, UObjectWithSelect object) {
		return new NoRuleBL();
	}

	public static IBLProperties getPropagationBL(Context context, UObjectWithSelect object) {
		return new NoRuleBL();
	}

	/** No business rule runs in this stand-in: the values given come back unchanged, with no notification. */
	private static final class NoRuleBL implements IBLProperties {
		private final Map<String, AttributeElement> values = new LinkedHashMap<>();

		@Override
		public void addValueMap(Map<String, AttributeElement> values) {
			this.values.putAll(values);
		}

		@Override
		public CollabNotification executeBL(Map<String, AttributeElement> result) {
			result.putAll(values);
			return null;
		}
	}
}
