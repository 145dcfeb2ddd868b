/* Stand-in for the PLM platform: the access rights of the context's user on an object. */
package matrix.db;

public class Access {
	private final boolean modify;

	Access(boolean modify) {
		this.modify = modify;
	}

	public boolean hasModifyAccess() {
		return modify;
	}
}
