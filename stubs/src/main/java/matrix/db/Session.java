/* Stand-in for the PLM platform: the session settings of a context (language, server, credentials). */
package matrix.db;

import java.util.HashMap;
import java.util.Map;

public class Session {
	private final String language;

	Session(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	/** The server this program runs in: the setting stubs.serverUrl, by default this machine. */
	public String getHost() {
		return System.getProperty("stubs.serverUrl", "http://localhost:8080");
	}

	/** No sign-in cookies here: empty. */
	public String getCookieString() {
		return "";
	}

	/** No ticket service here: no credentials. */
	public Map<String, Object> getCredentials() {
		return new HashMap<>();
	}
}
