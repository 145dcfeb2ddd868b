/* Stand-in for the PLM platform: a type of the dictionary. */
package matrix.db;

import java.util.Arrays;
import java.util.List;

import matrix.util.MatrixException;
import stubs.Store;

public class BusinessType {
	private final String name;

	public BusinessType(String name, String vault) {
		this.name = name;
	}

	/**
	 * The dictionary's policies that govern this type ("policy|Name||type=A;B"), and with includeInherited those
	 * of its parents too. No access rules are kept here: every person may use each of them.
	 */
	public PolicyList getPoliciesForPerson(Context context, boolean includeInherited) throws MatrixException {
		PolicyList l = new PolicyList();
		List<String> types = includeInherited ? Store.get().ancestors(name) : List.of(name);
		for (Store.TypeDef p : Store.get().typeDefs("policy"))
			if (Arrays.stream(p.attributes.getOrDefault("type", "").split(";")).anyMatch(types::contains))
				l.add(new Policy(p.name));
		return l;
	}
}
