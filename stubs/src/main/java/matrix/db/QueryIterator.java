/* Stand-in for the PLM platform: the objects a query found, with their select values. */
package matrix.db;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class QueryIterator implements AutoCloseable {
	private final List<BusinessObjectWithSelect> rows;
	private final Iterator<BusinessObjectWithSelect> it;

	QueryIterator(List<BusinessObjectWithSelect> rows) {
		this.rows = rows;
		this.it = rows.iterator();
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public BusinessObjectWithSelect next() {
		return it.next();
	}

	public Stream<BusinessObjectWithSelect> stream() {
		return rows.stream();
	}

	@Override
	public void close() {
	}
}
