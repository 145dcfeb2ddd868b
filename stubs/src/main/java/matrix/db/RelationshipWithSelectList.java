/* Stand-in for the PLM platform: a list of connections with their select values. */
package matrix.db;

import java.util.ArrayList;

public class RelationshipWithSelectList extends ArrayList<RelationshipWithSelect> {
	private static final long serialVersionUID = 1L;

	public RelationshipWithSelect getElement(int i) {
		return get(i);
	}
}
