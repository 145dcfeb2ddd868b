/* Stand-in for the PLM platform: a query on the paths (semantic relations) the store's links hold (see Selects.holdsPath). */
package matrix.db;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class PathQuery {
	public static final int ENDS_WITH_SEQUENCE = 1, ENDS_WITH_ANY = 2, CONTAINS_SEQUENCE = 3, CONTAINS_ANY = 4;

	private String type, where;
	private int criterion;
	private List<String> ids = List.of();

	public void setPathType(String type) {
		this.type = type;
	}

	public void setWhereExpression(String where) {
		this.where = where;
	}

	public void setCriterion(int criterion, List<String> ids) {
		this.criterion = criterion;
		this.ids = ids;
	}

	/** The paths of that type that pass the where clause and whose elements meet the criterion, with their selects. */
	public PathQueryIterator getIterator(Context context, StringList selects, short pageSize, StringList orderBy)
			throws MatrixException {
		List<PathWithSelect> found = Selects.paths(c -> (type == null || Selects.PATH_TYPE.equals(type))
				&& Selects.where(sel -> Selects.ofPath(c, sel), where) && meets(Selects.elements(c)))
				.stream().map(c -> new PathWithSelect(c, selects)).collect(Collectors.toList());
		return new PathQueryIterator(pageSize > 0 && found.size() > pageSize ? found.subList(0, pageSize) : found);
	}

	private boolean meets(List<String> elements) {
		switch (criterion) {
		case ENDS_WITH_SEQUENCE:
			return elements.size() >= ids.size() && elements.subList(elements.size() - ids.size(), elements.size()).equals(ids);
		case ENDS_WITH_ANY:
			return ids.contains(elements.get(elements.size() - 1));
		case CONTAINS_SEQUENCE:
			return Collections.indexOfSubList(elements, ids) >= 0;
		case CONTAINS_ANY:
			return elements.stream().anyMatch(ids::contains);
		default:
			return true;
		}
	}
}
