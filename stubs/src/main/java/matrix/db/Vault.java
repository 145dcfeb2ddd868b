/* Stand-in for the PLM platform: a vault (the store has one, "vplm"; the name is kept as given). */
package matrix.db;

public class Vault {
	private final String name;

	public Vault(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
