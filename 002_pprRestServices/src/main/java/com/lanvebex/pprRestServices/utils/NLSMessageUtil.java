package com.lanvebex.pprRestServices.utils;

import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MessageUtil;

import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

public class NLSMessageUtil {
	public static String getProperty(Context context, String strPropertyDomain, Locale locale, String strPropertyKey) {
		return EnoviaResourceBundle.getProperty(context, strPropertyDomain, locale, strPropertyKey);
	}

	/**
	 * This method is responsible for constructing the message string from the
	 * message properties file. This method will first look for the property with
	 * <b>propertyName</b>'s value & then do substitution of corresponding key with
	 * values in input message arguments. Note that the key value must begin with
	 * brace and end with brace. <br>
	 * Example:- {0} {1}
	 * If no message can be obtained, a fallback text describing the request is
	 * returned.
	 * 
	 * @param context       - Input {@link Context} object.
	 * @param nlsFileName   - Input message file name
	 * @param propertyName  - Input property name
	 * @param messageArgs   - Input message arguments array.
	 * @param localeObj     - Input locale object
	 * @param propertiesDir - Input property directory
	 * @return - Constructed meaningful message string.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	public static String getMessage(Context context, String nlsFileName, String propertyName, Object[] messageArgs,
			String arg1, Locale localeObj, String propertiesDir) {
		// Returns a readable fallback instead of throwing. The text labels propertiesDir as the
		// file name, and a null messageArgs throws a NullPointerException inside this catch block.
		String nlsMessage = "";
		try {
			nlsMessage = MessageUtil.getMessage(context, nlsFileName, propertyName, messageArgs, arg1, localeObj,
					propertiesDir);
		} catch (Exception exp) {
			StringBuilder nlsMessageStrBuffer = new StringBuilder(128);
			nlsMessageStrBuffer.append("No proper message found due to unexpected exception.");
			nlsMessageStrBuffer.append(System.lineSeparator());
			nlsMessageStrBuffer.append("MessageKey: ");
			nlsMessageStrBuffer.append(propertyName);
			nlsMessageStrBuffer.append(", Locale: ");
			nlsMessageStrBuffer.append(localeObj);
			nlsMessageStrBuffer.append(", FileName: ");
			nlsMessageStrBuffer.append(propertiesDir);
			nlsMessageStrBuffer.append(", Arguments: (");
			for (int i = 0; i < messageArgs.length; i++) {
				nlsMessageStrBuffer.append(messageArgs[i]);
				if (i != messageArgs.length - 1) {
					nlsMessageStrBuffer.append(", ");
				}
			}
			nlsMessageStrBuffer.append(").");
			nlsMessage = nlsMessageStrBuffer.toString();
		}
		return nlsMessage;
	}

	public static String getFrameworkStringResourceProperty(Context context, String key, Locale languageName)
			throws FrameworkException {
		return EnoviaResourceBundle.getFrameworkStringResourceProperty(context, key, languageName);
	}

	public static ResourceBundle getBundle(Context context, String strBundle, String sPropertyPrefix) {
		return EnoviaResourceBundle.getBundle(context, strBundle, sPropertyPrefix);
	}

	/**
	 * Uses the standard ResourceBundle lookup directly, without the EnoviaResourceBundle context.
	 */
	public static ResourceBundle getBundle(String strBundle, Locale locale) {
		return ResourceBundle.getBundle(strBundle, locale);
	}
}
