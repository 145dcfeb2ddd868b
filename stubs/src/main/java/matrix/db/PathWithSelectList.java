/* Stand-in for the PLM platform: a list of paths with their select values. */
package matrix.db;

import java.util.ArrayList;

public class PathWithSelectList extends ArrayList<PathWithSelect> {
	private static final long serialVersionUID = 1L;
}
