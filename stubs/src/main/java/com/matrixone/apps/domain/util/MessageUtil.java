/* Stand-in for the PLM platform: messages of the framework's string resources, with {0} {1}... filled in. */
package com.matrixone.apps.domain.util;

import java.text.MessageFormat;
import java.util.Locale;

import matrix.db.Context;

public class MessageUtil {
	/** The message of the key in the bundle (propertiesDir) with the arguments filled in; the key when missing. */
	public static String getMessage(Context context, String fileName, String key, Object[] args, String unused,
			Locale locale, String propertiesDir) throws FrameworkException {
		String text = EnoviaResourceBundle.lookup(fileName != null ? fileName : propertiesDir, locale, key);
		return args == null ? text : MessageFormat.format(text, args);
	}
}
