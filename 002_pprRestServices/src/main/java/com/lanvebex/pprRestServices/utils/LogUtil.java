package com.lanvebex.pprRestServices.utils;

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
}
