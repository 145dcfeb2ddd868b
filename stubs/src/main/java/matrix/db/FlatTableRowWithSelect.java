/* Stand-in for the PLM platform: a flat table row with the values of its selects. */
package matrix.db;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlatTableRowWithSelect {
	private final Map<String, Object> data = new LinkedHashMap<>();

	FlatTableRowWithSelect(String rowId, List<String> selects) {
		if (selects != null)
			for (String sel : selects)
				data.put(sel, Selects.first(rowId, sel));
	}

	public Map<String, Object> getSelectData() {
		return data;
	}

	public String getSelectData(String select) {
		Object v = data.get(select);
		return v == null ? null : v.toString();
	}
}
