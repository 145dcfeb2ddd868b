/* Stand-in for the PLM platform: translated strings of the framework's string resources. */
package com.matrixone.apps.domain.util;

public class i18nNow {
	/** The string from the resource bundle on the class path, or the key itself when there is none. */
	public static String getI18nString(String key, String bundle, String language) {
		return EnoviaResourceBundle.lookup(bundle, java.util.Locale.forLanguageTag(language == null ? "" : language), key);
	}
}
