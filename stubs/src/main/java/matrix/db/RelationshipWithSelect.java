/* Stand-in for the PLM platform: a connection with the values of the selects asked for, and its target object. */
package matrix.db;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import matrix.util.StringList;

public class RelationshipWithSelect {
	private final Map<String, String> single = new LinkedHashMap<>();
	private final Map<String, Vector<String>> lists = new LinkedHashMap<>();
	private final BusinessObjectWithSelect target;

	RelationshipWithSelect(String id, List<String> selects, String targetId, List<String> targetSelects) {
		Selects.fill(id, selects, single, lists);
		target = targetId == null ? null : new BusinessObjectWithSelect(targetId, targetSelects);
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

	/** The object at the other end of the expanded connection. */
	public BusinessObjectWithSelect getTarget() {
		return target;
	}
}
