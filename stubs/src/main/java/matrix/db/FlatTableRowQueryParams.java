/* Stand-in for the PLM platform: the query on the rows of a flat table. */
package matrix.db;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import matrix.util.MatrixException;
import stubs.Store;

public class FlatTableRowQueryParams {
	private String table, where;
	private List<String> selects;
	private short pageSize;

	public static FlatTableRowQueryParams getParams() {
		return new FlatTableRowQueryParams();
	}

	public FlatTableRowQueryParams setFlatTableName(String table) {
		this.table = table;
		return this;
	}

	public FlatTableRowQueryParams setTableScope(FlatTableRow.TableScope scope) {
		return this;
	}

	public FlatTableRowQueryParams setPageSize(short pageSize) {
		this.pageSize = pageSize;
		return this;
	}

	public FlatTableRowQueryParams setSelectStatements(String[] selects) {
		return setSelectStatements(Arrays.asList(selects));
	}

	public FlatTableRowQueryParams setSelectStatements(List<String> selects) {
		this.selects = selects;
		return this;
	}

	public FlatTableRowQueryParams setWhereExpression(String where) {
		this.where = where;
		return this;
	}

	public FlatTableRowQueryIterator exec(Context context) throws MatrixException {
		List<FlatTableRowWithSelect> rows = Store.get().query(null, o -> o.type.equals(table) && Selects.where(o.id, where))
				.stream().map(o -> new FlatTableRowWithSelect(o.id, selects)).collect(Collectors.toList());
		return new FlatTableRowQueryIterator(pageSize > 0 && rows.size() > pageSize ? rows.subList(0, pageSize) : rows);
	}
}
