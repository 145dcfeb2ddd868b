/* Stand-in for the PLM platform: a list of units. */
package matrix.db;

import java.util.ArrayList;

public class UnitList extends ArrayList<Unit> {
	private static final long serialVersionUID = 1L;

	public Unit getElement(int i) {
		return get(i);
	}
}
