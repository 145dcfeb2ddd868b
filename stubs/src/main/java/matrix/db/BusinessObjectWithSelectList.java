/* Stand-in for the PLM platform: a list of objects with their select values. */
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {
	private static final long serialVersionUID = 1L;

	public BusinessObjectWithSelect getElement(int i) {
		return get(i);
	}
}
