/*
 * Declares one operation that authenticates an HTTP request and returns a database Context.
 */
package com.lanvebex.pprRestServices.itf;

import com.lanvebex.pprRestServices.utils.LogContext;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;

public interface IAuthServices {
	public Context authenticate2Try(HttpServletRequest request, LogContext pLogContext);
}
