/* Stand-in for the PLM platform: the connections a query found, with their select values. */
package matrix.db;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class RelationshipQueryIterator implements AutoCloseable {
	private final List<RelationshipWithSelect> rows;
	private final Iterator<RelationshipWithSelect> it;

	RelationshipQueryIterator(List<RelationshipWithSelect> rows) {
		this.rows = rows;
		this.it = rows.iterator();
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public RelationshipWithSelect next() {
		return it.next();
	}

	public Stream<RelationshipWithSelect> stream() {
		return rows.stream();
	}

	@Override
	public void close() {
	}
}
