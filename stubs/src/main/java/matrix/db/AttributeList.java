/* Stand-in for the PLM platform: a list of attributes. */
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {
	private static final long serialVersionUID = 1L;
}
