/* Stand-in for the PLM platform: the connections an expand found, with their target objects. */
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class ExpansionIterator implements AutoCloseable {
	private final Iterator<RelationshipWithSelect> it;

	ExpansionIterator(List<RelationshipWithSelect> rows) {
		it = rows.iterator();
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public RelationshipWithSelect next() {
		return it.next();
	}

	@Override
	public void close() {
	}
}
