/* Stand-in for the PLM platform: an interface (extension) that objects and connections can carry. */
package matrix.db;

import matrix.util.MatrixException;
import stubs.Store;

public class BusinessInterface {
	private final String name;

	public BusinessInterface(String name, Vault vault) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Fails when the dictionary does not know the interface. */
	public void open(Context context) throws MatrixException {
		if (Store.get().typeDef(name) == null)
			throw new MatrixException("Interface " + name + " does not exist");
	}

	public void close(Context context) throws MatrixException {
	}

	@Override
	public String toString() {
		return name;
	}
}
