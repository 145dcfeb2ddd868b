package com.lanvebex.restWebServicesBase;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.ext.XLogger;

/**
 * Exception helpers that every web service shares: logging of exceptions, stack traces, root
 * causes and checks of the input.
 */
public class ExceptionUtilBase {

	/** Kinds of error reported to the client, written as the "type" of the error body. */
	public enum eErrorType {
		GenericError, SpecificError, BLError
	}

	/** A physical id: 32 hexadecimal characters. */
	protected static final Pattern patternPID = Pattern.compile("[0-9A-Fa-f]{32}");

	/**
	 * @return the stack trace of the throwable as printed by printStackTrace, "" for null
	 */
	public static String getStackTrace(Throwable throwable) {
		if (throwable == null)
			return "";
		StringWriter sw = new StringWriter();
		// Closing the PrintWriter flushes it into sw. The StringWriter itself needs no closing.
		try (PrintWriter pw = new PrintWriter(sw)) {
			throwable.printStackTrace(pw);
		}
		return sw.toString();
	}

	/**
	 * Logs the exception with its stack trace at ERROR level (printed on the console when there is
	 * no log context).
	 *
	 * @return the error response for the client: the exception's own response for a
	 *         WebApplicationException, else a 500 whose JSON body is {"type": "Generic Error",
	 *         "message": the exception's message}
	 */
	public static Response printException(Throwable throwable, LogContext logContext) {
		return printException(throwable, logContext, null);
	}

	/**
	 * Logs the message (when not null), then the exception with its stack trace, at ERROR level
	 * (printed on the console when there is no log context).
	 *
	 * @return the error response for the client, as {@link #printException(Throwable, LogContext)}
	 */
	public static Response printException(Throwable throwable, LogContext logContext, String message) {
		if (logContext != null) {
			if (message != null)
				logContext.println(message, XLogger.Level.ERROR);
			logContext.println(getStackTrace(throwable), XLogger.Level.ERROR);
		} else {
			if (message != null)
				System.out.println(message);
			System.out.println(getStackTrace(throwable));
		}
		return getErrorResponse(throwable);
	}

	private static Response getErrorResponse(Throwable throwable) {
		// A WebApplicationException already carries the status and body meant for the client. One
		// without a response falls through to a 500.
		if (throwable instanceof WebApplicationException wae && wae.getResponse() != null)
			return wae.getResponse();
		String message = throwable.getLocalizedMessage();
		Map<String, Object> body = new HashMap<>();
		body.put("type", "Generic Error");
		// Some exceptions have no message, so the class name keeps the body informative.
		body.put("message", message != null ? message : throwable.getClass().getName());
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
				.entity(JsonUtil.convertToJsonString(body))
				.type(MediaType.APPLICATION_JSON)
				.build();
	}

	/**
	 * Logs each exception of the cause chain below the given one (class and message), from the
	 * outermost to the root.
	 *
	 * @return the root cause, the exception itself when it has no cause
	 */
	public static Throwable getRootCauseNPrintInnerExceptionDetails(Throwable throwable, LogContext logContext) {
		Throwable root = throwable;
		int depth = 0;
		// Stops at a cause that is its own cause. Depth 1 is the direct cause.
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
			depth++;
			String detail = "Inner exception " + depth + ": " + root.getClass().getName() + ": " + root.getMessage();
			if (logContext != null)
				logContext.println(detail, XLogger.Level.ERROR);
			else
				System.out.println(detail);
		}
		return root;
	}

	/**
	 * Same as {@link #printException(Throwable, LogContext, String)} without the response, and
	 * printed on the console too.
	 */
	public static void printExceptionToLogsNConsole(Throwable throwable, LogContext logContext, String message) {
		// Without a log context, only the console output below is made. With one, the message and
		// trace go to both.
		if (logContext != null)
			printException(throwable, logContext, message);
		if (message != null)
			System.out.println(message);
		System.out.println(getStackTrace(throwable));
	}

	/**
	 * The CommonWebException that tells what really failed: the deepest CommonWebException of the
	 * cause chain when it differs from the throwable, else the throwable itself when it is one;
	 * otherwise a CommonWebException with the throwable's message whose cause is the throwable, so
	 * that its root cause is found in the throwable's chain.
	 */
	public static CommonWebException getRootCauseIfDifferent(Throwable throwable) {
		// Overwritten at each match, so the deepest CommonWebException wins. For example, A caused
		// by an IOException caused by B returns B.
		CommonWebException found = (throwable instanceof CommonWebException cwe) ? cwe : null;
		Throwable current = throwable.getCause();
		while (current != null && current != throwable) {
			if (current instanceof CommonWebException cwe)
				found = cwe;
			if (current.getCause() == current)
				break;
			current = current.getCause();
		}
		if (found != null)
			return found;
		// The wrapper's cause is the throwable, so its chain still leads to the real root.
		CommonWebException wrapper = new CommonWebException(throwable.getMessage());
		wrapper.initCause(throwable);
		return wrapper;
	}

	/**
	 * Checks that the JSON object holds at least one of the keys.
	 *
	 * @throws IllegalArgumentException when it holds none of them (or is null)
	 */
	public static void checkJSONKey(Map<String, ?> jsonObject, List<String> keys) {
		// An empty key list always fails. A key mapped to null counts as present.
		if (jsonObject == null || keys.stream().noneMatch(jsonObject::containsKey))
			throw new IllegalArgumentException("JSON input must contain one of the keys " + keys);
	}

	/**
	 * The stack trace of the root cause of the throwable (the throwable itself when it has no
	 * cause), one line each: first the exception ("Class: message"), then its frames down to the
	 * last one that mentions the marker, e.g. a class of the service; the frames below it (server
	 * and framework) are left out. All frames are kept when none mentions the marker.
	 */
	public static List<String> getPartStackTraceOfCurrentOrRootCauseIfPresent(Throwable throwable, String marker) {
		Throwable root = throwable;
		while (root.getCause() != null && root.getCause() != root)
			root = root.getCause();
		StackTraceElement[] frames = root.getStackTrace();
		// Defaults to all frames. An empty trace gives -1, and the result holds only the exception
		// line.
		int last = frames.length - 1;
		if (marker != null) {
			int lastWithMarker = -1;
			// Keeps the last matching frame, not the first. With 10 frames matching at 3 and 6,
			// frames 0 to 6 are kept: 8 lines with the exception line.
			for (int i = 0; i < frames.length; i++)
				if (frames[i].toString().contains(marker))
					lastWithMarker = i;
			if (lastWithMarker >= 0)
				last = lastWithMarker;
		}
		// Room for the exception line plus frames 0 to last.
		List<String> lines = new ArrayList<>(last + 2);
		lines.add(root.toString());
		for (int i = 0; i <= last; i++)
			lines.add("at " + frames[i]);
		return lines;
	}
}
