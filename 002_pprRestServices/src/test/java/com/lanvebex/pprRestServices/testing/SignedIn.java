package com.lanvebex.pprRestServices.testing;

import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import matrix.db.Context;
import stubs.Store;

/**
 * What DELPPRRestServiceBase.authenticateAndOpenSession builds before its licence check: a context for the
 * signed-in user, an open modeler session and the WebServiceContext over both. Tests begin behind the check
 * (which refuses every product here) and call what an endpoint calls next. Each call starts from an empty store.
 */
public final class SignedIn {
	private SignedIn() {
	}

	public static WebServiceContext user(String user) {
		// The store is one shared instance, and clearing it is what keeps one test's objects from
		// the next.
		Store.get().clear();
		LogContext log = LogUtil.startLogContext("test");
		Context context = new Context(user);
		// The session is not closed here, so every signed-in context leaves one open.
		return new WebServiceContext(context, AuthenticateUtil.openSession(context, log, true), log);
	}
}
