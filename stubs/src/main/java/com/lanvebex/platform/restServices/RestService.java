/* Stand-in for the PLM platform: the base of the platform's REST resources (sign-in of the request's user). */
package com.lanvebex.platform.restServices;

import java.security.Principal;

import jakarta.servlet.http.HttpServletRequest;
import matrix.db.Context;
import matrix.util.MatrixException;

public abstract class RestService {
	/** The request header that names the user when the server did not sign the request in itself. */
	public static final String USER_HEADER = "X-PLM-User";
	/** The request header that carries the user's security context ("ctx::role.organization.project"). */
	public static final String SECURITY_CONTEXT_HEADER = "SecurityContext";

	/**
	 * A context for the user the request carries: the server's signed-in user (remote user or user
	 * principal), else the USER_HEADER header. No password service: the web server is trusted to have
	 * signed the user in. Without a user, a MatrixException. With withSecurityContext, the context's role is the
	 * request's SecurityContext header, when it has one.
	 */
	protected Context getAuthenticatedContext(HttpServletRequest request, boolean withSecurityContext) throws MatrixException {
		String user = request == null ? null : request.getRemoteUser();
		if (isEmpty(user) && request != null) {
			Principal p = request.getUserPrincipal();
			user = p != null ? p.getName() : request.getHeader(USER_HEADER);
		}
		if (isEmpty(user))
			throw new MatrixException("No signed-in user in the request");
		Context context = new Context(user.trim());
		String securityContext = request.getHeader(SECURITY_CONTEXT_HEADER);
		if (withSecurityContext && !isEmpty(securityContext))
			context.resetRole(securityContext.trim());
		return context;
	}

	protected Context authenticate(HttpServletRequest request) throws MatrixException {
		return getAuthenticatedContext(request, true);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
