/* Stand-in for the PLM platform: a query on objects given by their ids. */
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.Store;

public class QueryParams {
	private StringList selects, ids;

	public static QueryParams getParams() {
		return new QueryParams();
	}

	public QueryParams setSelectStatements(StringList selects) {
		this.selects = selects;
		return this;
	}

	public QueryParams setIds(StringList ids) {
		this.ids = ids;
		return this;
	}

	/** Select values come back as stored: accepted and not used. */
	public QueryParams setSubstitute(boolean substitute) {
		return this;
	}

	/** The existing objects among the ids. */
	public QueryIterator exec(Context context) throws MatrixException {
		List<BusinessObjectWithSelect> rows = new ArrayList<>();
		if (ids != null)
			for (String id : ids)
				if (Store.get().object(id) != null)
					rows.add(new BusinessObjectWithSelect(id, selects));
		return new QueryIterator(rows);
	}
}
