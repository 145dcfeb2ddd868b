/* Stand-in for the PLM platform: a list of interfaces. */
package matrix.db;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class BusinessInterfaceList extends ArrayList<BusinessInterface> {
	private static final long serialVersionUID = 1L;

	public BusinessInterfaceList() {
	}

	public BusinessInterfaceList(int capacity) {
		super(capacity);
	}

	public String join(String separator) {
		return stream().map(BusinessInterface::getName).collect(Collectors.joining(separator));
	}
}
