/* Stand-in for the PLM platform: a policy (life cycle) name. */
package matrix.db;

public class Policy {
	private final String name;

	public Policy(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
