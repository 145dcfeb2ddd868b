/* Stand-in for the PLM platform: the builder that creates or modifies a flat table row. */
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;
import stubs.Store;

public class FlatTableRowParams {
	private String table, rowuuid;
	private final Map<String, String> columns = new LinkedHashMap<>();

	public static FlatTableRowParams getParams() {
		return new FlatTableRowParams();
	}

	public FlatTableRowParams setFlatTableTypeName(String table) {
		this.table = table;
		return this;
	}

	public FlatTableRowParams setTableKind(FlatTableRow.TableKind kind) {
		return this;
	}

	public FlatTableRowParams setRowuuid(String rowuuid) {
		this.rowuuid = rowuuid;
		return this;
	}

	public FlatTableRowParams addColumn(String name, String value) {
		columns.put(name, value);
		return this;
	}

	/** Adds the row to the store as an object of the table's type, its columns as attributes. */
	public FlatTableRowWithSelect create(Context context, StringList selects) throws MatrixException {
		Store.Obj row = Store.get().createObject(table, null, "-", null);
		row.attributes.putAll(columns);
		return new FlatTableRowWithSelect(row.id, selects);
	}

	public FlatTableRowWithSelect modify(Context context, StringList selects) throws MatrixException {
		Store.Obj row = Store.get().object(rowuuid);
		if (row == null || !row.type.equals(table))
			throw new MatrixException("No row " + rowuuid + " in flat table " + table);
		row.attributes.putAll(columns);
		row.modified = new java.util.Date();
		return new FlatTableRowWithSelect(row.id, selects);
	}
}
