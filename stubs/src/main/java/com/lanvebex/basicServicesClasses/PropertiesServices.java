/* Stand-in for the PLM platform: the settings of a properties file on the class path. */
package com.lanvebex.basicServicesClasses;

import java.io.InputStream;
import java.util.Properties;

import matrix.db.Context;

public final class PropertiesServices {
	private PropertiesServices() {
	}

	/** The key's value in /&lt;file&gt;.properties; the key itself when the file or key is absent. */
	public static String getSettingProperty(Context context, String file, String key) {
		try (InputStream in = PropertiesServices.class.getResourceAsStream("/" + file + ".properties")) {
			if (in != null) {
				Properties p = new Properties();
				p.load(in);
				return p.getProperty(key, key);
			}
		} catch (Exception e) {
			// unreadable file: the key is returned below
		}
		return key;
	}
}
