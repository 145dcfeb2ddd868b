package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import jakarta.ws.rs.WebApplicationException;

/** The error responses the endpoints answer with: status and JSON body {type, message}. */
class ErrorResponsesTest {
	private WebServiceContext ws;

	@BeforeEach
	void signIn() {
		ws = SignedIn.user("planner");
	}

	/**
	 * Checks the status and parses the JSON body, so a body with badly escaped text fails here.
	 */
	private static Map<String, Object> answer(int status, Executable call) {
		WebApplicationException e = assertThrows(WebApplicationException.class, call);
		assertEquals(status, e.getResponse().getStatus());
		return JsonUtil.jsonToMap((String) e.getResponse().getEntity());
	}

	// a generic error keeps its status and message (quotes escaped); at 500 a missing message is the localized default
	@Test
	void genericErrorKeepsItsStatusAndMessage() {
		assertEquals(Map.of("type", "Generic Error", "message", "no \"such\" item"),
				answer(404, () -> ExceptionUtil.ThrowWebApplicationException(ws, 404, "no \"such\" item")));
		assertEquals(Map.of("type", "Generic Error", "message", "Internal server error"),
				answer(500, () -> { throw ExceptionUtil.getWebApplicationException_GenericError(ws, 500, null); }));
	}

	// a specific error is the 500 with the message of its key, values filled in; a BL error is typed as such
	@Test
	void specificAndBusinessLogicErrorsAreTyped() {
		assertEquals(Map.of("type", "Specific Error", "message", "No role found for Designer"),
				answer(500, () -> ExceptionUtil.ThrowWebApplicationException(ws, "noRoleFound", new String[] { "Designer" })));
		assertEquals(Map.of("type", "Specific Error", "message", "The manufacturing item is read-only"),
				answer(500, () -> ExceptionUtil.ThrowWebApplicationException(ws, "MfgIsReadOnly")));
		assertEquals(Map.of("type", "BL Error", "message", "rule refused"),
				answer(500, () -> ExceptionUtil.ThrowWebApplicationExceptionFromBL(ws, "rule refused")));
	}

	// empty inputs are a 400 naming the input; a list of PIDs stops at the first bad one
	@Test
	void emptyOrBadInputsAreBadRequests() {
		assertEquals("reference must be specified",
				answer(400, () -> ExceptionUtil.checkInput(ws, "reference", "")).get("message"));
		assertEquals("reference must be specified",
				answer(400, () -> ExceptionUtil.checkInputPID(ws, "reference", (String) null)).get("message"));
		// This value passes the PID format check, so the error names the next entry.
		String pid = "0123456789ABCDEF0123456789ABCDEF";
		// Checking stops at "bad", so the empty third entry is never reported.
		assertEquals("ids has a wrong format: bad",
				answer(400, () -> ExceptionUtil.checkInputPID(ws, "ids", new String[] { pid, "bad", "" })).get("message"));
	}
}
