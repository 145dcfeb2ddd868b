/* Stand-in for the PLM platform: the framework's MQL helper; runs the command through MQLCommand. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class MqlUtil {
	/** The command's output; a failing command raises FrameworkException with its error. */
	public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
		MQLCommand mql = new MQLCommand();
		try {
			if (!mql.executeCommand(context, command, args))
				throw new FrameworkException(mql.getError());
		} catch (FrameworkException e) {
			throw e;
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
		return mql.getResult();
	}
}
