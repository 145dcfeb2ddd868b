package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase.LicenseName;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import matrix.db.Context;

/** The rules every endpoint passes through around its work: licences, modeler session, transaction, CSRF header. */
class AuthenticationRulesTest {

	// an empty licence set is not checked; a refused one answers the licence error naming the licences asked for
	@Test
	void onlyRequestedLicencesAreCheckedAndNamedInTheRefusal() {
		WebServiceContext ws = SignedIn.user("planner");
		// Nothing is asserted because returning is the proof. The test platform refuses every
		// product, yet an empty set passes.
		AuthenticateUtilLWC.checkLicenses(ws, EnumSet.noneOf(LicenseName.class));
		WebApplicationException e = assertThrows(WebApplicationException.class,
				() -> AuthenticateUtilLWC.checkLicenses(ws, EnumSet.of(LicenseName.MGA, LicenseName.XEN)));
		// A licence refusal answers 500, not 403.
		assertEquals(500, e.getResponse().getStatus());
		assertTrue(((String) e.getResponse().getEntity()).contains("No license assigned [MGA, XEN] for user"),
				(String) e.getResponse().getEntity());
	}

	// openSession reuses a transaction already started; without a context it answers 401
	@Test
	void openSessionKeepsAnActiveTransactionAndRefusesWithoutContext() throws Exception {
		LogContext log = SignedIn.user("planner").getLogContext();
		Context context = new Context("planner");
		// A read transaction is started before openSession, which must keep it rather than start
		// its own.
		context.start(false);
		PLMCoreModelerSession session = AuthenticateUtil.openSession(context, log, true);
		assertTrue(session.isOpen());
		assertEquals(Context.TransactionType.READ, context.getTransactionInfo());
		// A missing context is an authentication failure, answered 401.
		WebApplicationException e = assertThrows(WebApplicationException.class, () -> AuthenticateUtil.openSession(null, log, true));
		assertEquals(401, e.getResponse().getStatus());
	}

	// a transaction is started only when none is active; commitContext ends it
	@Test
	void transactionStartsOnlyWhenInactiveAndCommitEndsIt() throws Exception {
		WebServiceContext ws = SignedIn.user("planner");
		Context context = ws.getContext();
		// SignedIn leaves an update transaction open, so this start does nothing and the type
		// stays UPDATE.
		assertEquals(Context.TransactionType.UPDATE, context.getTransactionInfo());
		AuthenticateUtilLWC.startTransactionIfInactive(ws, false);
		assertEquals(Context.TransactionType.UPDATE, context.getTransactionInfo());
		AuthenticateUtilLWC.commitContext(ws);
		assertFalse(context.isTransactionActive());
		// After the commit none is active, so the same call now starts one, and with false it is a
		// READ.
		AuthenticateUtilLWC.startTransactionIfInactive(ws, false);
		assertEquals(Context.TransactionType.READ, context.getTransactionInfo());
	}

	// closeSessionAndAbortContext closes the modeler session and aborts the transaction, keeping the context; closeSession
	// also shuts the context down
	@Test
	void closeSessionShutsTheContextWhileCloseAndAbortKeepsIt() {
		WebServiceContext ws = SignedIn.user("planner");
		Context context = ws.getContext();
		AuthenticateUtil.closeSessionAndAbortContext(ws);
		assertFalse(ws.getSession().isOpen());
		// The context object survives the abort, so the endpoint can keep using it. Only
		// closeSession drops it.
		assertSame(context, ws.getContext());
		AuthenticateUtil.closeSession(ws);
		assertNull(ws.getContext());
		assertFalse(context.isConnected());
	}

	// the CSRF token stored at authentication goes out in its header, exposed to the browser; none, no header
	@Test
	void csrfTokenIsSentOnlyWhenOneWasStored() {
		WebServiceContext ws = SignedIn.user("planner");
		Response plain = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(ws, Response.ok("{}"));
		// Without a stored token no expose header is set at all.
		assertNull(plain.getHeaderString("Access-Control-Expose-Headers"));
		ws.setCSRFTokenNameAndValue(ws.getLogContext(), "ENO_CSRF_TOKEN", "t0k3n");
		Response withToken = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(ws, Response.ok("{}"));
		// Listing the header name in Access-Control-Expose-Headers is what lets a browser script
		// read the token under CORS.
		assertEquals("ENO_CSRF_TOKEN", withToken.getHeaderString("Access-Control-Expose-Headers"));
		assertEquals("t0k3n", withToken.getHeaderString("ENO_CSRF_TOKEN"));
	}
}
