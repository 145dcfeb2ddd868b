/* Stand-in for the PLM platform: the authenticated database context of one user, with its transaction. */
package matrix.db;

import matrix.util.MatrixException;

public class Context {
	private final String user;
	private boolean transactionActive;

	public Context(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public boolean isTransactionActive() {
		return transactionActive;
	}

	public void start(boolean update) throws MatrixException {
		transactionActive = true;
	}

	public void commit() throws MatrixException {
		transactionActive = false;
	}

	public void abort() throws MatrixException {
		transactionActive = false;
	}
}
