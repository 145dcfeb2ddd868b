package com.lanvebex.pprRestServices.utils;

import jakarta.servlet.http.HttpServletRequest;

public class LogUtil
{
	/**
	 * Plain static counter with no synchronization; concurrent callers can receive the same
	 * serial.
	 */
	static long _staticCounter = 0;

	public static LogContext startLogContext(String contextName) 
	{
		// Pre-increment, so the first context gets serial 1.
		return new LogContext(++_staticCounter, contextName);
	}

	/**
	 * Same as {@link #startLogContext(String)}, then logs the request's method and URI when there
	 * is a request.
	 */
	public static LogContext startLogContext(HttpServletRequest request, String contextName) 
	{
		LogContext logContext = startLogContext(contextName);
		if (null != request)
			logContext.println("Request: " + request.getMethod() + " " + request.getRequestURI());
		return logContext;
	}
	
	/**
	 * Child context of a command run for the request: its lines group with the parent's and carry
	 * the command name and its id. Without a parent, a root context named after the command is
	 * started.
	 */
	public static LogContext startSubLogContext(HttpServletRequest request, LogContext parent, String commandName, long commandParamId) 
	{
		if (null == parent)
			return startLogContext(request, commandName);
		return new LogContext(parent, commandName, commandParamId);
	}
}
