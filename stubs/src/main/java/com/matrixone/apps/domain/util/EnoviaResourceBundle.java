/* Stand-in for the PLM platform: the framework's string resources, read from resource bundles on the class path. */
package com.matrixone.apps.domain.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import matrix.db.Context;

public class EnoviaResourceBundle {
	/** The value of the key in the bundle, or the key itself when the bundle or key is missing. */
	static String lookup(String bundle, Locale locale, String key) {
		if (bundle == null)
			return key;
		try {
			return ResourceBundle.getBundle(bundle, locale == null ? Locale.getDefault() : locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getProperty(Context context, String bundle, Locale locale, String key) {
		return lookup(bundle, locale, key);
	}

	public static String getFrameworkStringResourceProperty(Context context, String key, Locale locale)
			throws FrameworkException {
		return lookup("emxFrameworkStringResource", locale, key);
	}

	/** The bundle on the class path, or an empty one when there is none. */
	public static ResourceBundle getBundle(Context context, String bundle, String language) {
		try {
			return ResourceBundle.getBundle(bundle, language == null ? Locale.getDefault() : Locale.forLanguageTag(language));
		} catch (MissingResourceException e) {
			return new ResourceBundle() {
				@Override
				protected Object handleGetObject(String key) {
					return null;
				}

				@Override
				public Enumeration<String> getKeys() {
					return Collections.emptyEnumeration();
				}
			};
		}
	}
}
