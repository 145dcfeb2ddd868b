/* Stand-in for the PLM platform: the paths a path query found. */
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class PathQueryIterator implements AutoCloseable {
	private final Iterator<PathWithSelect> paths;

	PathQueryIterator(List<PathWithSelect> paths) {
		this.paths = paths.iterator();
	}

	public boolean hasNext() {
		return paths.hasNext();
	}

	public PathWithSelect next() {
		return paths.next();
	}

	@Override
	public void close() {
	}
}
