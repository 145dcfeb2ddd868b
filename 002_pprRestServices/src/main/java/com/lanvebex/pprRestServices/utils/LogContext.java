package com.lanvebex.pprRestServices.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Per-request logger that prefixes every line with the context serial, name, optional
 * thread/element ids, wall-clock time, total elapsed ms and ms since the previous line. Not
 * synchronized; the elapsed-since-last value is updated on every message.
 */
public class LogContext
{
	private final long 		_contextTimer;
	private final long 		_contextNumber;
	private final String 	_contextName;
	private final String 	_threadId;
	private final String 	_eltId; 
	private final XLogger 	_logger;
	private final String _loggerName = "PPR_RestServices_Log";
	private long 			_lastDate;
	private String 			_tenantId = null;
	
	/**
	 * Setting (system property) that, when "true", lets security information (user names, tokens)
	 * appear as is in the logs instead of their hash.
	 */
	public static final String SECURITY_INFORMATION_DISPLAYED_PROPERTY = "ppr.log.displaySecurityInformation";
	
	/**
	 * Root context: no thread or element id, so messages use the plain " - " separator. Logs START
	 * on construction.
	 */
	public LogContext(long serial, String contextName)
	{
		_contextTimer = System.currentTimeMillis();
		_lastDate = _contextTimer;
		_contextNumber = serial;
		_contextName = contextName;
		_threadId = null;
		_eltId = null;
		_logger = XLoggerFactory.getXLogger(_loggerName);
		
		println("START");
	}
	
	/**
	 * Child context: reuses the parent's serial and name so its lines group with the parent's, but
	 * its timers restart from now rather than from the parent's start.
	 */
	public LogContext(LogContext parent, String threadId, long serial )
	{
		_contextTimer = System.currentTimeMillis();
		_lastDate = _contextTimer;
		_contextNumber = parent._contextNumber;
		_contextName = parent._contextName;
		_threadId = threadId;
		// Right-aligned to width 3, e.g. serial 7 becomes "  7"; wider values are not truncated.
		_eltId = String.format("%3d", serial);
		_logger = XLoggerFactory.getXLogger(_loggerName);
		println("START");
	}
	
	/**
	 * Once set (non-null), the tenant appears in brackets after the context name in every line.
	 */
	public void setTenantId(String tenantId)
	{
		_tenantId = tenantId;
	}
	
	public void printlnDebug(String msg)
	{
		println(msg, XLogger.Level.DEBUG);
	}
	
	/**
	 * On debug level only, logs the label and the code of each character of the value, e.g. "12,5"
	 * gives "label: [49, 50, 44, 53]"; useful to see unexpected characters (non-breaking spaces,
	 * other decimal separators) in values to parse.
	 */
	public void printCharCodeOnDebug(String label, String value)
	{
		if (isDebug())
		{
			String codes = (value == null) ? "null" : Arrays.toString(value.chars().toArray());
			println(label + ": " + codes, XLogger.Level.DEBUG);
		}
	}
	
	/**
	 * True when the setting {@link #SECURITY_INFORMATION_DISPLAYED_PROPERTY} is "true": security
	 * information may then be logged as is.
	 */
	public boolean isSecurityInformationDisplayed()
	{
		return Boolean.getBoolean(SECURITY_INFORMATION_DISPLAYED_PROPERTY);
	}
	
	/**
	 * Hash to log in place of a security information: the first 16 hexadecimal characters of its
	 * SHA-256, so that equal values can be matched in the logs without being shown. Null gives
	 * "null".
	 */
	public String getStringHash(String value)
	{
		if (value == null)
			return "null";
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(digest, 0, 8);
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java runtime provides SHA-256
			throw new IllegalStateException(e);
		}
	}
	
	public void println(String msg)
	{
		println(msg, XLogger.Level.INFO);	// Par defaut le niveau est Info
	}
	public void println(String msg, XLogger.Level logLevel)
	{
		
		// Test si on tourne dans le contexte serveur
		if (System.getenv("ODTEnoviaServer") != null){
			System.out.println(buildMsg(msg));
		}	
		else
		{
			// The isXxxEnabled check comes first because buildMsg advances the since-last timer; a
			// disabled level therefore leaves the timing untouched.
			switch(logLevel)
			{
			case INFO  : if (_logger.isInfoEnabled()) 	_logger.info	(buildMsg(msg));	break;
			case TRACE : if (_logger.isTraceEnabled()) 	_logger.trace	(buildMsg(msg));	break;
			case ERROR : if (_logger.isErrorEnabled()) 	_logger.error	(buildMsg(msg));	break;
			case WARN  : if (_logger.isWarnEnabled()) 	_logger.warn	(buildMsg(msg));    break;
			case DEBUG : if (_logger.isDebugEnabled()) 	_logger.debug	(buildMsg(msg));    break;
			
			
			}					}
	}
	public boolean isDebug()
	{
		return _logger.isDebugEnabled();
	}
	
	/**
	 * Trace all the list of Keys of the map passed in the arguments
	 * 
	 * @param textTitle  : Title to identify de Map
	 * @param map        : the map which content you want to log
	 */
	public void printMapOnDebugLevel(String textTitle, Map<String, Object> map) 
	{
		// Throws NullPointerException on a null map only when debug is on.
		if(isDebug())
		{
			Set<String> keySet = map.keySet();
			_logger.debug(buildMsg(textTitle + " size: " + keySet.size()));
			
			// Pour l'affichage de la premiere ligne
			StringBuilder keys = new StringBuilder(textTitle + " set: ");
			for(String key : keySet)
			{
				keys.append(key);
				keys.append(", ");
			}
			
			// On retire les 2 derniers charactere
			if(keySet.size() > 0)
				keys.setLength(keys.length() - 2);
			
			_logger.debug(buildMsg(keys.toString()));
		}
	}
	/**
	 * Trace all the list of Key and Value of the map passed in the arguments
	 * 
	 * @param textTitle  : Title to identify de Map
	 * @param map        : the map which content you want to log
	 */
	public void printMapOnDebugLevelWithValue(String textTitle, Map<String, Object> map) 
	{
		if(isDebug())
		{
			Set<String> keySet = map.keySet();
			_logger.debug(buildMsg(textTitle + " size: " + keySet.size()));

			// Pour l'affichage de la premiere ligne
			StringBuilder keysWithVal = new StringBuilder(textTitle + " set: ");
			for(String key : keySet)
			{
				keysWithVal.append(key);
				keysWithVal.append("=");
				keysWithVal.append(map.get(key));
				keysWithVal.append(", ");
			}
			
			// On retire les 2 derniers charactere
			if(keySet.size() > 0)
				keysWithVal.setLength(keysWithVal.length() - 2);
			
			_logger.debug(buildMsg(keysWithVal.toString()));
		}
	}
	
	/**
	 * Example: serial 42, name "getItem", 1500 ms since start and 20 ms since the previous line
	 * gives "    42---getItem - 2024/01/02 10:00:00  1500 ms, (  20 ms)   msg".
	 */
	private String buildMsg(String msg) 
	{
		StringBuilder res = new StringBuilder();
		res.append(String.format("%6d", _contextNumber));
		res.append("---");
		res.append(_contextName);
		if(null != _tenantId)
		{
			res.append(" [" + _tenantId + "]");
		}
		if(null != _threadId && null != _eltId )
		{
			res.append(" -(" + _eltId + " - " + _threadId + ")- ");
		}
		else
		{
			res.append(" - ");
		}
		res.append(getDate());
		res.append(getDuration());
		res.append(msg);
		return res.toString();
	}
	
	public void stop() 
	{
		println("END");
	}
	
	public static String getDate() 
	{
		// A new formatter is built on every call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		return sdf.format(date);
	}
	
	/**
	 * Side effect: resets the since-last reference, so each call measures from the previous built
	 * message.
	 */
	private String getDuration() 
	{
		@SuppressWarnings("unused") SimpleDateFormat ssf = null;
		@SuppressWarnings("unused") Date date = null;
		long curDate = System.currentTimeMillis();
		String res = String.format("%6d ms, (%4d ms)   ", (curDate - _contextTimer), (curDate - _lastDate));
		_lastDate = curDate;
		return res;
	}
	
	/**
	 * Expects System.nanoTime values. Example: 125,000,000,000 ns becomes "2 min, 5000 ms", since
	 * the ms part is the remainder after whole minutes.
	 */
	public void logTimeReqdForOperation(String operation, long startTime, long endTime) 
	{
		try
		{
			long timeTakenInNanoSeconds = endTime - startTime;
			long timeTakenInMinutes = TimeUnit.NANOSECONDS.toMinutes(timeTakenInNanoSeconds);
			long timeTakenInMilliSeconds = TimeUnit.NANOSECONDS.toMillis(timeTakenInNanoSeconds) - TimeUnit.MINUTES.toMillis(TimeUnit.NANOSECONDS.toMinutes(timeTakenInNanoSeconds));
			String timeReqd = String.format("%d min, %d ms", timeTakenInMinutes, timeTakenInMilliSeconds);
			this.println("\t===> Time taken for '" + operation + "': " + timeReqd);
		}
		catch(Exception e)
		{
			;
		}
	}
}
