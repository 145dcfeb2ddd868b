/* Stand-in for the PLM platform: the modeler session bound to a database context. Modelers work
 * straight on the in-memory store, so a commit has nothing pending and always succeeds. */
package com.lanvebex.vplm.modeler;

import com.lanvebex.vplm.commit.CommitRecord;
import com.lanvebex.vplm.commit.CommitReport;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import matrix.db.Context;

public class PLMCoreModelerSession {
	private final Context context;
	private boolean open;

	protected PLMCoreModelerSession(Context context) {
		this.context = context;
	}

	public static PLMCoreModelerSession getPLMCoreModelerSessionFromContext(Context context) throws PLMxModelerException {
		if (context == null)
			throw new PLMxModelerException("PLMCoreModelerSession", "NoContext", null);
		return new PLMCoreModelerSession(context);
	}

	public Context getContext() {
		return context;
	}

	public void openSession() throws PLMxModelerException {
		open = true;
	}

	public void closeSession(boolean save) throws PLMxModelerException {
		open = false;
	}

	public boolean isOpen() {
		return open;
	}

	public CommitReport commitSession(boolean keepOpen) throws PLMxModelerException {
		if (!keepOpen)
			open = false;
		return new CommitReport(CommitReport.SUCCEEDED, "", new CommitRecord[0]);
	}

	/** The modeler of that implementation class name, bound to this session. */
	public Object getModeler(String name) throws PLMxModelerException {
		try {
			return Class.forName(name).getConstructor(PLMCoreModelerSession.class).newInstance(this);
		} catch (ReflectiveOperationException e) {
			throw new PLMxModelerException("PLMCoreModelerSession", "UnknownModeler", e);
		}
	}
}
