/* Stand-in for the PLM platform: a row of a flat table (kept in the store as an object of the table's type). */
package matrix.db;

public class FlatTableRow {
	public enum TableKind {
		MASTERKIND
	}

	public enum TableScope {
		MASTERSCOPE
	}
}
