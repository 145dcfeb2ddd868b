/* Stand-in for the PLM platform: a path (semantic relation), the one a link of the store holds (see Selects.holdsPath). */
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.Store;

public class Path {
	/** The paths of the ids (a path's id is its link's id) with their select values; ids that are no link's path are skipped. */
	public static PathWithSelectList getSelectPathData(Context context, String[] ids, StringList selects,
			boolean preventDuplicates) throws MatrixException {
		PathWithSelectList l = new PathWithSelectList();
		for (String id : ids) {
			Store.Cnx c = Store.get().connection(id);
			if (c != null && Selects.holdsPath(c))
				l.add(new PathWithSelect(c, selects));
		}
		return l;
	}
}
