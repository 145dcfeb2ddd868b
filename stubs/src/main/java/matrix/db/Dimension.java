/* Stand-in for the PLM platform: a dimension (units of measure); the dictionary holds no dimensions. */
package matrix.db;

import matrix.util.MatrixException;

public class Dimension {
	private final String name;

	public Dimension(String name, Vault vault) {
		this.name = name;
	}

	/** The dictionary holds no dimensions: the kernel's answer for an unknown one, an exception. */
	public Unit getDefaultUnit(Context context) throws MatrixException {
		throw new MatrixException("Dimension " + name + " does not exist");
	}

	/** The dictionary holds no dimensions: no units. */
	public UnitList getUnits(Context context) throws MatrixException {
		return new UnitList();
	}
}
