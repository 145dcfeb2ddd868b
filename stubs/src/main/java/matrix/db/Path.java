/* Stand-in for the PLM platform: a path (semantic relation); the store keeps no paths. */
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Path {
	/** The store keeps no paths: no path data is found for the ids (an empty list). */
	public static PathWithSelectList getSelectPathData(Context context, String[] ids, StringList selects,
			boolean preventDuplicates) throws MatrixException {
		return new PathWithSelectList();
	}
}
