/* Stand-in for the PLM platform: a path with the values of its selects. */
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.StringList;

public class PathWithSelect {
	private final Map<String, StringList> data = new LinkedHashMap<>();

	PathWithSelect() {
	}

	public String getSelectData(String select) {
		StringList v = data.get(select);
		return v == null || v.isEmpty() ? "" : v.get(0);
	}

	public StringList getSelectDataList(String select) {
		StringList v = data.get(select);
		return v == null ? new StringList() : v;
	}
}
