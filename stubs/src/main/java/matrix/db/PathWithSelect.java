/* Stand-in for the PLM platform: a path with the values of its selects. */
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.StringList;
import stubs.Store;

public class PathWithSelect {
	private final Map<String, StringList> data = new LinkedHashMap<>();

	/** The path a link holds, with the values of the selects on it. */
	PathWithSelect(Store.Cnx link, StringList selects) {
		for (String sel : selects)
			data.put(sel, new StringList(Selects.ofPath(link, sel)));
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
