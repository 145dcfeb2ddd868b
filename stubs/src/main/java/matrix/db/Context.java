/* Stand-in for the PLM platform: the authenticated database context of one user, with its transaction. */
package matrix.db;

import java.util.Locale;

import matrix.util.MatrixException;

public class Context {
	/** State of the context's transaction, as getTransactionInfo reports it. */
	public enum TransactionType {
		NONE, READ, UPDATE
	}

	private final String user;
	private String role;
	private TransactionType transaction = TransactionType.NONE;
	private boolean connected = true;

	public Context(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	/** The security context ("ctx::role.organization.project") set by resetRole; null until then. */
	public String getRole() {
		return role;
	}

	public void resetRole(String role) throws MatrixException {
		this.role = role;
	}

	/** No tenants here: null, which callers treat as "no tenant". */
	public String getTenant() {
		return null;
	}

	/** The store's one vault. */
	public String getVault() {
		return "vplm";
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	/** No password service here: empty. */
	public String getPassword() {
		return "";
	}

	public Session getSession() {
		return new Session(getLocale().getLanguage());
	}

	/** A sub context of the same user, with its own transaction. */
	public Context getFrameContext(String name) throws MatrixException {
		return new Context(user);
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() throws MatrixException {
		connected = true;
	}

	public void disconnect() throws MatrixException {
		connected = false;
	}

	public void shutdown() throws MatrixException {
		connected = false;
		transaction = TransactionType.NONE;
	}

	public boolean isTransactionActive() {
		return transaction != TransactionType.NONE;
	}

	public TransactionType getTransactionInfo() {
		return transaction;
	}

	public void start(boolean update) throws MatrixException {
		transaction = update ? TransactionType.UPDATE : TransactionType.READ;
	}

	/** The in-memory store writes at once: commit only ends the transaction. */
	public void commit() throws MatrixException {
		transaction = TransactionType.NONE;
	}

	public boolean commitWithCheck() throws MatrixException {
		commit();
		return true;
	}

	/** The in-memory store keeps no undo log: abort only ends the transaction. */
	public void abort() throws MatrixException {
		transaction = TransactionType.NONE;
	}
}
