/* Stand-in for the PLM platform: name patterns ("*", "A,B", "Type*") as queries and expands take them. */
package matrix.db;

import stubs.Store;

final class Patterns {
	private Patterns() {
	}

	/** True when the name matches one of the comma separated patterns, or is a kind of one of them. */
	static boolean matches(String pattern, String name) {
		if (pattern == null || pattern.isEmpty() || "*".equals(pattern))
			return true;
		for (String p : pattern.split(",")) {
			p = p.trim();
			if (p.contains("*") ? name.matches(p.replace(".", "\\.").replace("*", ".*")) : Store.get().isKindOf(name, p))
				return true;
		}
		return false;
	}
}
