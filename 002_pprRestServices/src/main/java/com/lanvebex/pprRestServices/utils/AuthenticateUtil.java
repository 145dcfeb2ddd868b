/*
 * Drives the lifecycle of the database context and modeler session held in a WebServiceContext.
 * openSession gets a session from a context and starts a transaction if none is active.
 * commitSession and commitContext commit each one, and closeSession or closeSessionAndAbortContext
 * end them. A missing session or context is logged and skipped instead of raising.
 */
package com.lanvebex.pprRestServices.utils;

import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase;
import com.lanvebex.vplm.commit.CommitRecord;
import com.lanvebex.vplm.commit.CommitReport;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import jakarta.ws.rs.WebApplicationException;

import java.util.EnumSet;

import matrix.db.Context;

public class AuthenticateUtil {

	public static void commitSession(WebServiceContext wsctx) throws Exception {
		
		LogContext pLogContext = wsctx.getLogContext();
		pLogContext.println("Commit Session");
		PLMCoreModelerSession s = wsctx.getSession();
		if (null != s) {
			// A failed commit throws, and the message carries the global diagnostic and only the
			// first error record's code.
			CommitReport rpt = s.commitSession(false);
			if(! rpt.getGlobalStatus().equals(CommitReport.SUCCEEDED)){
				CommitRecord rcd=rpt.getErrorRecords()[0];
				throw new Exception("===  Commit  FAILED  with  GlobalDiagnostic  [" + rpt.getGlobalDiagnostic() + "], CommitRecord-ErrCode [" + rcd.getErrorCode()+"]");
			}
		} else {
			pLogContext.println("NO PLMCoreModeler Session to commit");
		}
		// This message is also logged when there was no session to commit.
		pLogContext.println("Commit Session SUCCEEDED");
	}
	
	public static void commitContext(WebServiceContext wsctx) throws Exception {
		LogContext pLogContext = wsctx.getLogContext();
		pLogContext.println("Commit Context");
		Context ctx = wsctx.getContext();
		if (null != ctx) {
			ctx.commit();
		} else {
			pLogContext.println("NO Context to commit");
		}
		pLogContext.println("Commit Context SUCCEEDED");
	}
	
	public static PLMCoreModelerSession openSession(matrix.db.Context ctx, LogContext pLogContext, boolean toStartTransaction) throws WebApplicationException {
		PLMCoreModelerSession session = null;
		try {
			session = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(ctx);
			// A transaction is started only if none is active, so a caller's open transaction is
			// kept as it is.
			if (!ctx.isTransactionActive()) {
				ctx.start(toStartTransaction);
			}
			session.openSession();
			pLogContext.println("Session opened");
		} catch (Exception e1) {
			String msg = "Couldn't open PLMCoreModelerSession";
			pLogContext.println(msg + "\n" + ExceptionUtil.getStackTrace(e1));
			// Any failure in getting, starting or opening is logged with its stack trace and
			// reported as an unauthorized request.
			ExceptionUtil.ThrowWebApplicationException(null, PPRRestServiceConstants.UNAUTHORIZEDREQUEST, msg);	// force UNAUTHORIZED
		}
		return session;
	}
	
	public static void checkLicences(WebServiceContext wsCtx) throws WebApplicationException{
		wsCtx.getLogContext().println("AuthenticateUtil.checkLicences");
		// EnumSet.allOf means every LicenseName constant is checked, so adding a constant adds a
		// license check.
		AuthenticateUtilLWC.checkLicenses(wsCtx, EnumSet.allOf(PPRRestServiceConstantsBase.LicenseName.class));
	}

	public static void closeSession(WebServiceContext wsctx) {
		LogContext pLogContext = wsctx.getLogContext();
		
		try {
			PLMCoreModelerSession s = wsctx.getSession();
			if (null != s){
				s.closeSession(false);
				pLogContext.println("Session closed");
			}
			else {
				pLogContext.println("Session NOT found, so not closed !!!");
			}
		} catch (PLMxModelerException e) {
			// A modeler exception while closing is only logged, so the context below is still shut
			// down.
			pLogContext.println(ExceptionUtil.getStackTrace(e));
		}
		if (null != wsctx.getContext()) {
			wsctx.terminateM1Ctx();
			pLogContext.println("Context shutdown");
		}
		else {
			pLogContext.println("Context NOT found, so not shut !!!");
		}
	}
	
	/*
		Closes the session and aborts the context transaction; the context is not terminated.
	*/
	public static void closeSessionAndAbortContext( WebServiceContext wsctx) {
		LogContext pLogContext = wsctx.getLogContext();
		
		try {
			PLMCoreModelerSession s = wsctx.getSession();
			if (null != s){
				s.closeSession(false);
				pLogContext.println("Session closed");
			}
			else {
				pLogContext.println("Session NOT found, so not closed !!!");
			}
		} catch (PLMxModelerException e) {
			pLogContext.println(ExceptionUtil.getStackTrace(e));
		}
		try {
			Context ctx = wsctx.getContext();
			// Abort runs only while a transaction is active. Any exception is logged and
			// swallowed, so this method never throws to its caller.
			if (null != ctx && ctx.isTransactionActive()) {
				ctx.abort();
				pLogContext.println("Context transaction aborted");
			}
		} catch (Exception e) {
			pLogContext.println(ExceptionUtil.getStackTrace(e));
		}
	}
	
}
