/* Stand-in for the PLM platform: an object with the values of the selects asked for. */
package matrix.db;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import matrix.util.StringList;

public class BusinessObjectWithSelect extends BusinessObject {
	private final Map<String, String> single = new LinkedHashMap<>();
	private final Map<String, Vector<String>> lists = new LinkedHashMap<>();

	BusinessObjectWithSelect(String id, List<String> selects) {
		super(id);
		Selects.fill(id, selects, single, lists);
	}

	public String getSelectData(String select) {
		return single.get(select);
	}

	public StringList getSelectDataList(String select) {
		Vector<String> v = lists.get(select);
		return v == null ? null : new StringList(v);
	}

	public Vector<String> getSelectKeys() {
		return new Vector<>(single.keySet());
	}
}
