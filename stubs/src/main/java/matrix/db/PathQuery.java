/* Stand-in for the PLM platform: a query on paths (semantic relations); the store keeps no paths. */
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class PathQuery {
	public static final int ENDS_WITH_SEQUENCE = 1, ENDS_WITH_ANY = 2, CONTAINS_SEQUENCE = 3, CONTAINS_ANY = 4;

	public void setPathType(String type) {
	}

	public void setWhereExpression(String where) {
	}

	public void setCriterion(int criterion, List<String> ids) {
	}

	/** The store keeps no paths: the iterator finds none. */
	public PathQueryIterator getIterator(Context context, StringList selects, short pageSize, StringList orderBy)
			throws MatrixException {
		return new PathQueryIterator();
	}
}
