/* Stand-in for the PLM platform: the paths a path query found (none: the store keeps no paths). */
package matrix.db;

public class PathQueryIterator implements AutoCloseable {
	PathQueryIterator() {
	}

	public boolean hasNext() {
		return false;
	}

	public PathWithSelect next() {
		throw new java.util.NoSuchElementException();
	}

	@Override
	public void close() {
	}
}
