/* Stand-in for the PLM platform: a query on objects by type, name, revision and where clause. */
package matrix.db;

import java.util.List;
import java.util.stream.Collectors;

import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.Store;

public class Query {
	private String type = "*", name = "*", revision = "*", where;
	private short limit;

	public void setBusinessObjectType(String type) {
		this.type = type;
	}

	public void setBusinessObjectName(String name) {
		this.name = name;
	}

	public void setBusinessObjectRevision(String revision) {
		this.revision = revision;
	}

	/** The store has one vault: accepted and not used. */
	public void setVaultPattern(String vault) {
	}

	public void setWhereExpression(String where) {
		this.where = where;
	}

	public void setObjectLimit(short limit) {
		this.limit = limit;
	}

	/** Objects that match; "-" as revision means any (the store keeps no revision sequences). */
	public QueryIterator getIterator(Context context, StringList selects, short pageSize) throws MatrixException {
		List<BusinessObjectWithSelect> rows = Store.get()
				.query(null, o -> Patterns.matches(type, o.type) && ("*".equals(name) || name.equals(o.name))
						&& ("*".equals(revision) || "-".equals(revision) || revision.equals(o.revision))
						&& Selects.where(o.id, where))
				.stream().limit(limit > 0 ? limit : Long.MAX_VALUE).map(o -> new BusinessObjectWithSelect(o.id, selects))
				.collect(Collectors.toList());
		return new QueryIterator(rows);
	}
}
