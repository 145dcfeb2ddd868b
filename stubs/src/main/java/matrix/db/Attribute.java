/* Stand-in for the PLM platform: an attribute (name and value) of an object or connection. */
package matrix.db;

public class Attribute {
	private final String name, value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
