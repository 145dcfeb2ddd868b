/* Stand-in for the PLM platform: a list of policies. */
package matrix.db;

import java.util.ArrayList;
import java.util.List;

public class PolicyList extends ArrayList<Policy> {
	private static final long serialVersionUID = 1L;

	public List<Policy> getTypedList() {
		return this;
	}
}
