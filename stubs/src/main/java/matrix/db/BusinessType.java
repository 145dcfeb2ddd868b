/* Stand-in for the PLM platform: a type of the dictionary. */
package matrix.db;

import matrix.util.MatrixException;
import stubs.Store;

public class BusinessType {
	private final String name;

	public BusinessType(String name, String vault) {
		this.name = name;
	}

	/**
	 * The dictionary lists no policies or access rules: the policies are those the store's objects of this
	 * type (or its sub types) are governed by.
	 */
	public PolicyList getPoliciesForPerson(Context context, boolean includeInherited) throws MatrixException {
		PolicyList l = new PolicyList();
		Store.get().query(name, null).stream().map(o -> o.policy).filter(p -> p != null).distinct()
				.forEach(p -> l.add(new Policy(p)));
		return l;
	}
}
