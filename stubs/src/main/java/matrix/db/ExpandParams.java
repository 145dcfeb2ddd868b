/* Stand-in for the PLM platform: the parameters of an expand. */
package matrix.db;

import matrix.util.StringList;

public class ExpandParams {
	String relPattern, typePattern, objWhere, relWhere;
	StringList busSelects, relSelects;
	boolean getTo, getFrom;
	short recurse, limit;

	public static ExpandParams getParams() {
		return new ExpandParams();
	}

	public ExpandParams setRelPattern(String v) {
		relPattern = v;
		return this;
	}

	public ExpandParams setTypePattern(String v) {
		typePattern = v;
		return this;
	}

	public ExpandParams setBusSelects(StringList v) {
		busSelects = v;
		return this;
	}

	public ExpandParams setRelSelects(StringList v) {
		relSelects = v;
		return this;
	}

	public ExpandParams setGetTo(boolean v) {
		getTo = v;
		return this;
	}

	public ExpandParams setGetFrom(boolean v) {
		getFrom = v;
		return this;
	}

	public ExpandParams setRecurse(short v) {
		recurse = v;
		return this;
	}

	public ExpandParams setObjWhere(String v) {
		objWhere = v;
		return this;
	}

	public ExpandParams setRelWhere(String v) {
		relWhere = v;
		return this;
	}

	public ExpandParams setLimit(short v) {
		limit = v;
		return this;
	}

	/** Hidden objects do not exist in the store: accepted and not used. */
	public ExpandParams setCheckHidden(boolean v) {
		return this;
	}

	/** Each connection is listed once per expand already: accepted and not used. */
	public ExpandParams setPreventDuplicates(boolean v) {
		return this;
	}

	/** The whole result is in memory: accepted and not used. */
	public ExpandParams setPageSize(int v) {
		return this;
	}
}
