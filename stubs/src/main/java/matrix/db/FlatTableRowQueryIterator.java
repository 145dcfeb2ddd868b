/* Stand-in for the PLM platform: the rows a flat table query found. */
package matrix.db;

import java.util.List;
import java.util.stream.Stream;

public class FlatTableRowQueryIterator implements AutoCloseable {
	private final List<FlatTableRowWithSelect> rows;

	FlatTableRowQueryIterator(List<FlatTableRowWithSelect> rows) {
		this.rows = rows;
	}

	public Stream<FlatTableRowWithSelect> stream() {
		return rows.stream();
	}

	@Override
	public void close() {
	}
}
