/* Stand-in for the PLM platform: a query on connections by type and where clause. */
package matrix.db;

import java.util.List;
import java.util.stream.Collectors;

import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.Store;

public class RelationshipQuery {
	private String type = "*", where;

	public void setRelationshipType(String type) {
		this.type = type;
	}

	/** The store has one vault: accepted and not used. */
	public void setVaultPattern(String vault) {
	}

	public void setWhereExpression(String where) {
		this.where = where;
	}

	public RelationshipQueryIterator getIterator(Context context, StringList selects, short pageSize)
			throws MatrixException {
		List<RelationshipWithSelect> rows = Store.get()
				.connections(null, c -> Patterns.matches(type, c.type) && Selects.where(c.id, where)).stream()
				.map(c -> new RelationshipWithSelect(c.id, selects, null, null)).collect(Collectors.toList());
		return new RelationshipQueryIterator(rows);
	}
}
