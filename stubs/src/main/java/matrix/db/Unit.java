/* Stand-in for the PLM platform: a unit of a dimension. */
package matrix.db;

public class Unit {
	private final String name, label, multiplier;

	Unit(String name, String label, String multiplier) {
		this.name = name;
		this.label = label;
		this.multiplier = multiplier;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getMultiplier() {
		return multiplier;
	}
}
