/* Stand-in for the PLM platform: a query on connections given by their ids. */
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.Store;

public class RelationshipQueryParams {
	private StringList selects, ids;

	public static RelationshipQueryParams getParams() {
		return new RelationshipQueryParams();
	}

	public RelationshipQueryParams setSelectStatements(StringList selects) {
		this.selects = selects;
		return this;
	}

	public RelationshipQueryParams setIds(StringList ids) {
		this.ids = ids;
		return this;
	}

	/** Select values come back as stored: accepted and not used. */
	public RelationshipQueryParams setSubstitute(boolean substitute) {
		return this;
	}

	/** The existing connections among the ids. */
	public RelationshipQueryIterator exec(Context context) throws MatrixException {
		List<RelationshipWithSelect> rows = new ArrayList<>();
		if (ids != null)
			for (String id : ids)
				if (Store.get().connection(id) != null)
					rows.add(new RelationshipWithSelect(id, selects, null, null));
		return new RelationshipQueryIterator(rows);
	}
}
