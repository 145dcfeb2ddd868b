/* Stand-in for the PLM platform: a list of strings (selects, ids, values). */
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class StringList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public StringList() {
	}

	public StringList(int capacity) {
		super(capacity);
	}

	public StringList(String value) {
		add(value);
	}

	public StringList(String[] values) {
		super(Arrays.asList(values));
	}

	public StringList(Collection<String> values) {
		super(values);
	}

	public static StringList create(String[] values) {
		return new StringList(values);
	}

	public void addElement(String value) {
		add(value);
	}
}
