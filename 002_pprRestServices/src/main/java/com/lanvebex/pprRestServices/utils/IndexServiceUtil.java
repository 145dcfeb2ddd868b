/*
 * Sends JSON POST requests to an index service and related 6W endpoints, and returns either the
 * raw response body or a small JSON object of the form {"failed": message}. Requests are
 * authenticated in one of two ways: sendHttpRequest sends a SecurityToken header plus an optional
 * Cookie, while sendHttpRequestWithTicket sends a login-ticket header plus a SecurityContext
 * header. expandUsingIndexService builds its URL first, because getIndexServiceUrl may store a
 * session cookie in the context's custom data, and sendHttpRequest reads that cookie back.
 * searchUsingIndexService and getPredicates choose the authentication route from the keys present
 * in the caller map.
 */
package com.lanvebex.pprRestServices.utils;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.servlet.http.HttpSession;

import matrix.db.Context;

import org.slf4j.ext.XLogger;

public class IndexServiceUtil {
	public static final String PREDICATES = "resources/6WVocab/access/Predicates";

	public static final String FEDERATEDSEARCH = "cvservlet/search";
	/**
	 * Used both as the caller-map key for the login ticket and as the HTTP header name that
	 * carries it in sendHttpRequestWithTicket.
	 */
	public static final String DSLOGINTICKET = "x-3dslogin-ticket";
	public static final String HOSTNAME = "hostname";
	public static final String ROOTURI = "rootURI";
	public static final String EDITATTRIBUTES = "resources/v1/collabServices/attributes/op/update";
	public static final String SECURITYCONTEXT = "securitycontext";
	public static final String POST = "POST";
	public static final String PUT = "PUT";
	public static final String RESULTS = "results";
	public static final String URL = "url";
	public static final String ORGANIZATION = "organization";
	public static final String PROJECT = "project";
	public static final String RC = "rc";

	/**
	 * Prefix put in front of the caller-map hostname when the search and predicate URLs are built.
	 */
	public static final String HTTPS = "https://";
	public static final String SLASH = "/";
	
	/** Custom data of the call's context holding its own session cookie, for ODT only */
	private static final String COOKIE_STR_FOR_ODT_ONLY = "IndexServiceUtil.cookieStrForODTOnly";

	/**
	 * Call the Index Service servlet to compute the expanded list of feature from the document Ids
	 * @param context the webservice context
	 * @param featureIdsExpandStr a json Structure containing array of fmIds 
	 * [{"id":["xxx", "yyy","zzz"]}]
	 * @param fileHeader the cookie header to send, may be empty
	 * @return the response, or a json error structure
	 */
	public static String expandUsingIndexService(
			WebServiceContext context, String featureIdsExpandStr,
			String fileHeader) {
		// The URL must be computed before sending, since in the empty-MYAPPS_URL case this call is
		// what stores the cookie that sendHttpRequest attaches.
		String urlStr = getIndexServiceUrl(context);
		return sendHttpRequest(context, urlStr, featureIdsExpandStr, fileHeader);
	}


	/**
	 * Send the Http request using a given url 
	 * @param context the webservice context
	 * @param urlStr the indexing service url
	 * @param payloadStr the json data including a list of feature objects. 
	 * @param fileHeader the cookie header to send, may be empty
	 * @return the response, or a json error structure
	 */
	private static String sendHttpRequest(WebServiceContext context,
			String urlStr, String payloadStr, String fileHeader) {
		// Stays "" when a MalformedURLException or IOException is caught, so callers receive an
		// empty string rather than an error JSON in those cases.
		String responseStr = "";
		
		LogContext logContext = context.getLogContext();
		logContext.println("Entering IndexServiceUtil.sendHttpRequest ....");
		try {
			URL url = new URL(urlStr);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", 		"application/json");
			conn.setRequestProperty("Content-type", "application/json");
			
			// Header value has the form user|role|preferred, built by getSecurityToken from the
			// current Context.
			conn.setRequestProperty("SecurityToken", getSecurityToken(context));
			
			// Present only after getIndexServiceUrl has taken its empty-MYAPPS_URL branch in this
			// context; otherwise the default "" skips the header.
			String cookieStrForODTOnly = (String) context.getCustomDataOptional(COOKIE_STR_FOR_ODT_ONLY).orElse("");
			if(!cookieStrForODTOnly.isEmpty()) {
				conn.setRequestProperty("Cookie", cookieStrForODTOnly);
			}
			
			// fileHeader must not be null. setRequestProperty replaces any earlier value, so a
			// non-empty fileHeader overrides the stored cookie set just above.
			if(!fileHeader.isEmpty()) {
				conn.setRequestProperty("Cookie", fileHeader);
			}
			
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			// The body is written and the stream closed before getResponseCode, which is the call
			// that completes the exchange and reads the status line.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(payloadStr.getBytes(StandardCharsets.UTF_8));
			dos.flush();
			dos.close();
			
			int responseCode = conn.getResponseCode();
			logContext.println("responseCode = " + responseCode);
			
			// Only status 200 counts as success; any other code, including other 2xx codes, goes
			// through the error-body parsing path.
			if (200 == responseCode) {
				InputStream in = conn.getInputStream();
				StringBuilder sb = new StringBuilder();
				// InputStreamReader without a charset decodes with the platform default, and
				// readLine drops line breaks, so a multi-line body is joined into one line.
				BufferedReader rd = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while (null != (line = rd.readLine())) {
					sb.append(line);
				}
				responseStr = sb.toString();
				logContext.println("Leaving IndexServiceUtil.sendHttpRequest (result): " + responseStr);
			} else {
				Map<String, Object> errorMap = new HashMap<String, Object>();
				InputStream in = conn.getErrorStream();
				StringBuilder sb = new StringBuilder();
				BufferedReader rd = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while (null != (line = rd.readLine())) {
					sb.append(line);
				}
				String response = sb.toString();
				logContext.println("response =" + response);
				
				// The error body is expected to be JSON. For example,
				// {"error":{"errorMessage":"Bad id"}} becomes {"failed":"Bad id"}.
				Map<String, Object> jsonMap = JsonUtil.jsonToMap(response);
				if (jsonMap.containsKey("error")) {
					Map<String, String> subMap = (Map<String, String>)jsonMap.get("error");
					if (subMap.containsKey("errorMessage")) {
						errorMap.put("failed", subMap.get("errorMessage"));
						responseStr = JsonUtil.convertToJsonString(errorMap);
					}
				}
				// Fallback when the body has no error.errorMessage: the HTTP reason phrase is used
				// instead, e.g. a 404 gives {"failed":"Not Found"}.
				if ("".equals(responseStr)) {
					errorMap.put("failed", conn.getResponseMessage());
					responseStr = JsonUtil.convertToJsonString(errorMap);
				}
				logContext.println("Leaving IndexServiceUtil.sendHttpRequest (error): " + responseStr);
			}
		} catch (MalformedURLException me) {
			ExceptionUtil.printException(me, logContext, "IndexServiceUtil.sendHttpRequest (MalformedURLException)");
		} catch (IOException ioe) {
			ExceptionUtil.printException(ioe, logContext, "IndexServiceUtil.sendHttpRequest (IOException)");
		}

		return responseStr;
	}

	/**
	 * Returns the indexing service url.
	 * 
	 * @return The indexing url.
	 */
	private static String getIndexServiceUrl(WebServiceContext context) {
		
		// Accumulates the target URL; whatever it holds is returned, and it is emptied when the
		// environment property cannot be read.
		StringBuilder call = new StringBuilder();
		try {			
			// MYAPPS_URL is the root of the target service; an empty value selects the branch that
			// takes the host and cookie from the database session instead of a ticket.
			String strRootUrl = PropertyUtil.getEnvironmentProperty(context.getContext(), "MYAPPS_URL");

			// In this branch no ticket is appended: the URL is session host + "/cvservlet/expand",
			// and the session's cookie string is stored for sendHttpRequest to use.
			if(strRootUrl.isEmpty()) { // ODT
				try {
				call.append(context.getContext().getSession().getHost());
				call.append("/cvservlet/expand");
				context.setCustomData(COOKIE_STR_FOR_ODT_ONLY, context.getContext().getSession().getCookieString());
				} catch(Exception e) {
					// If the session lookup fails part-way, whatever has been appended so far is
					// returned, possibly an empty string.
					e.printStackTrace();
				}
				return call.toString();
			}
			
			call.append(strRootUrl);
			call.append("/cvservlet/expand");
			// The proxy ticket is requested for the URL before any query string is added, so it is
			// bound to root + "/cvservlet/expand".
			String strProxyTicket = getProxyTicketForUrl(context, call.toString());
			
			if(call.toString().contains("?")) {
				call.append("&ticket=");
				call.append(strProxyTicket);
			}
			else {
				call.append("?ticket=");
				call.append(strProxyTicket);
			}
			
		} catch (FrameworkException fe) {
			fe.printStackTrace();
			// An empty URL makes new URL("") fail in sendHttpRequest, whose MalformedURLException
			// handler then yields an empty response.
			call = new StringBuilder();
		}

		return call.toString();
	}

	/**
	 * Get the proxy ticket for the url.
	 * 
	 * @param strUrl
	 *            The URL for which we need the proxy ticket.
	 * @return The proxy ticket.
	 */
	private static String getProxyTicketForUrl(WebServiceContext context,
			String strUrl) {
		
		// the _const_cas_assertion_ object that is used to retrieve the proxy ticket is not accessible using
		// regular java code as it pertains to authentication mechanism using CAS=SSO mechanism... 
                HttpSession session = context.getHttpRequest().getSession(false);
                LogContext logContext = context.getLogContext();
		String proxyTicket = "";

		try {
                // Each step goes through reflection because the assertion object is only reachable
                // as a session attribute, with no compile-time type:
                // getAttribute("_const_cas_assertion_"), then getPrincipal(), then
                // getProxyTicketFor(strUrl).
                Object assertion = session.getClass().getMethod("getAttribute", new Class[] { java.lang.String.class }).invoke(session, new Object[] { "_const_cas_assertion_" });
                if(null!=assertion) {
                    Object principal = assertion.getClass().getMethod("getPrincipal",new Class[]{ }).invoke(assertion, new Object[]{  }); 
                    if(null!=principal) {
                        String tmpProxyTicket = (String)principal.getClass().getMethod("getProxyTicketFor", new Class[] { java.lang.String.class }).invoke(principal, new Object[] { strUrl });
                        // A non-null ticket from the principal returns at once; a null value at
                        // any step falls through to the session-credential ticket below.
                        if(null!=tmpProxyTicket) {
                            proxyTicket = tmpProxyTicket;
                            return proxyTicket;
                        }
                    }
                }
            } catch (IllegalAccessException e) {
            ExceptionUtil.printException(e, logContext, "exception IndexServiceUtil.getProxyTicketForUrl (IllegalAccessException): ");
            } catch (IllegalArgumentException e) {
                ExceptionUtil.printException(e, logContext, "exception IndexServiceUtil.getProxyTicketForUrl (IllegalArgumentException): ");
            } catch (InvocationTargetException e) {
                ExceptionUtil.printException(e, logContext, "exception IndexServiceUtil.getProxyTicketForUrl (InvocationTargetException): ");
            } catch (NoSuchMethodException e) {
                ExceptionUtil.printException(e, logContext, "exception IndexServiceUtil.getProxyTicketForUrl (NoSuchMethodException): ");
            } catch (SecurityException e) {
                ExceptionUtil.printException(e, logContext, "exception IndexServiceUtil.getProxyTicketForUrl (SecurityException): ");
            }
		
		// Fallback used after any caught reflection failure or null result: the "ticket" entry of
		// the database session's credentials.
		return ((String) context.getContext().getSession().getCredentials()
				.get("ticket")).toString();
	}

	/**
	 * Returns the Security Token.
	 * 
	 * @param context
	 *            The web service context.
	 * @return The Security Token information.
	 */
	private static String getSecurityToken(WebServiceContext context) {
		// The third token field is always the literal "preferred".
		String collabspace = "preferred";
		
		String strRole = "";
		String strUser = "";

		String securityToken = "";

		if (context != null) {
			Context ctx = context.getContext();
			strUser = ctx.getUser();
			strRole = ctx.getRole();
			// A role such as "ctx::Role.Org.Space" becomes "Role.Org.Space", so user "u1" yields
			// the token "u1|Role.Org.Space|preferred".
			if (strRole.startsWith("ctx::")) {
				strRole = strRole.substring(5);
			}

			securityToken = strUser + "|" + strRole + "|" + collabspace;
		}
		
		// Logged at DEBUG level, unlike the other log lines in this class, which use the default
		// level.
		context.getLogContext().println("Computed SecurityToken is : "+securityToken,XLogger.Level.DEBUG);

		return securityToken;
	}
	
	/**
	 * Run a federated search through the Index Service
	 * @param context the webservice context
	 * @param payloadBufStr the search payload
	 * @param mpE6wcookie the caller information (host, root uri, ticket or cookie)
	 * @return the response, or a json error structure
	 */
	public static String searchUsingIndexService(
			WebServiceContext context, String payloadBufStr,
			Map mpE6wcookie) {
		String responseStr = "";

		LogContext logContext = context.getLogContext();
		logContext.println("entering IndexServiceUtil.searchUsingIndexService ....");
		
		// Only the map's keys are logged, never its values, so ticket and cookie contents stay out
		// of the log.
		logContext.println("mpCaller = "+(null == mpE6wcookie ? null : mpE6wcookie.keySet()));
		logContext.println("payloadStr = "+payloadBufStr);
		
		try {
			// When a map holds both a login ticket and a cookie, the ticket route is taken because
			// it is tested first; SECURITYCONTEXT is optional and is passed as null if absent.
			if (mpE6wcookie.containsKey(HOSTNAME) && mpE6wcookie.containsKey(ROOTURI) && mpE6wcookie.containsKey(DSLOGINTICKET)) {
				
				logContext.println("uri="+((String) mpE6wcookie.get(HOSTNAME))+SLASH+((String) mpE6wcookie.get(ROOTURI))+SLASH+FEDERATEDSEARCH);
				
				responseStr = sendHttpRequestWithTicket(logContext,
						HTTPS+((String) mpE6wcookie.get(HOSTNAME))+SLASH+((String) mpE6wcookie.get(ROOTURI))+SLASH+FEDERATEDSEARCH,
						payloadBufStr, (String) mpE6wcookie.get(DSLOGINTICKET), (String) mpE6wcookie.get(SECURITYCONTEXT), POST);
			}
			else if (mpE6wcookie.containsKey(HOSTNAME) && mpE6wcookie.containsKey(ROOTURI) && mpE6wcookie.containsKey("cookie")) {
				
				logContext.println("call=https://" + ((String) mpE6wcookie.get(HOSTNAME)) + SLASH + ((String) mpE6wcookie.get(ROOTURI)) + SLASH + FEDERATEDSEARCH);
				
				// The caller's cookie is passed as fileHeader, so it becomes the Cookie header,
				// overriding any cookie stored in custom data.
				String cookieStr = (String)mpE6wcookie.get("cookie");
				logContext.println("cookieStr="+(null == cookieStr ? null : "<hidden>"));
				responseStr = sendHttpRequest(context, 
						HTTPS+((String) mpE6wcookie.get(HOSTNAME))+SLASH+ ((String) mpE6wcookie.get(ROOTURI)) + SLASH + FEDERATEDSEARCH, 
						payloadBufStr, cookieStr);
			}

		} catch (Exception e) {
			ExceptionUtil.printException(e, logContext, "exception IndexServiceUtil.searchUsingIndexService: ");
		}
		logContext.println("leaving IndexServiceUtil.searchUsingIndexService ...");
		return responseStr;
	}
	
	/**
	 * Get predicates from predicates code from prefrence cloud
	 * 
	 * @param context
	 * @param liPredicates
	 * @param mpE6wcookie
	 * @return
	 */
	public static List getPredicates(WebServiceContext context,
			List liPredicates, Map mpE6wcookie) {
		LogContext logContext = context.getLogContext();
		logContext.println("entering IndexServiceUtil.getPredicates .........");
		logContext.println("mpCaller="+(null == mpE6wcookie ? null : mpE6wcookie.keySet()));
		logContext.println("liPredicates size="+liPredicates.size());
		for (int i = 0; i < liPredicates.size(); i++) {
			logContext.println("liPredicates="+liPredicates.get(i));
		}

		// Remains null when neither authentication branch matches or any exception is thrown, so
		// callers must handle a null result.
		List liPredicatesCodes = null;

		try {
			String payloadStr = "";
			// Codes are joined with commas, each given the "ds6wg:" prefix; ["a","b"] becomes
			// "ds6wg:a,ds6wg:b", and an empty list gives "".
			for (int i = 0; i < liPredicates.size(); i++) {
				String code = (String) liPredicates.get(i);
				if (payloadStr.equals("")) {
					payloadStr = "ds6wg:" + code;
				} else {
					payloadStr += ",ds6wg:" + code;
				}
			}
			logContext.println("payloadStr="+payloadStr);
			if (mpE6wcookie.containsKey(HOSTNAME) && mpE6wcookie.containsKey(ROOTURI) && mpE6wcookie.containsKey(DSLOGINTICKET)) {
				
				logContext.println("call=" + HTTPS+ (String) mpE6wcookie.get(HOSTNAME) +SLASH +( (String) mpE6wcookie.get(ROOTURI))+SLASH+PREDICATES);
				
				String payloadAfterLDAPauthentication = sendHttpRequestWithTicket(
						logContext,
						HTTPS+ ((String) mpE6wcookie.get(HOSTNAME))+SLASH+ ((String) mpE6wcookie.get(ROOTURI))+SLASH+PREDICATES,
						payloadStr, (String) mpE6wcookie.get(DSLOGINTICKET), (String) mpE6wcookie.get(SECURITYCONTEXT), POST);

				// An error response such as {"failed":...} is still non-null and is handed to
				// extractPredicates like a normal body.
				if (null != payloadAfterLDAPauthentication) {
					logContext.println("payloadResponse="+payloadAfterLDAPauthentication);
					liPredicatesCodes = IndexParserUtil.extractPredicates(context, payloadAfterLDAPauthentication);
				}

			} else if (mpE6wcookie.containsKey(HOSTNAME) && mpE6wcookie.containsKey(ROOTURI) && mpE6wcookie.containsKey("cookie")) {

				logContext.println("call=" + HTTPS+ (String) mpE6wcookie.get(HOSTNAME) +SLASH +( (String) mpE6wcookie.get(ROOTURI))+SLASH+PREDICATES);
				
				String cookieStr = (String)mpE6wcookie.get("cookie");
				logContext.println("cookieStr="+(null == cookieStr ? null : "<hidden>"));

				// Cookie route: sendHttpRequest also adds the SecurityToken header, built from the
				// current context's user and role.
				String payloadAfterLDAPauthentication = sendHttpRequest(context, 
						HTTPS+ ((String) mpE6wcookie.get(HOSTNAME))+SLASH+ ((String) mpE6wcookie.get(ROOTURI))+SLASH+PREDICATES,
						payloadStr, cookieStr);

				if (null != payloadAfterLDAPauthentication) {
					logContext.println("payloadResponse="+payloadAfterLDAPauthentication);
					liPredicatesCodes = IndexParserUtil.extractPredicates(context, payloadAfterLDAPauthentication);
				}
			}

		} catch (Exception e) {
			ExceptionUtil.printException(e, logContext, "exception IndexServiceUtil.getPredicates: ");
		}
		logContext.println("leaving IndexServiceUtil.getPredicates ...");
		return liPredicatesCodes;
	}
	
	/**
	 * Send the payload to the given url, authenticated with a login ticket
	 * 
	 * @param logContext the log context
	 * @param urlStr the target url
	 * @param payloadToSearch the payload to send
	 * @param strLoginTicket the login ticket
	 * @param strSecurityContext the security context
	 * @param strRequestMethod the http method
	 * @return the response, or a json error structure
	 */
	private static String sendHttpRequestWithTicket(LogContext logContext,
			String urlStr, String payloadToSearch, String strLoginTicket,
			String strSecurityContext, String strRequestMethod) {

		// Returned unchanged as "" if any exception is caught below.
		String result = "";
		logContext.println("entering IndexServiceUtil.sendHttpRequestWithTicket ...");
		logContext.println("urlString = " + urlStr);
		logContext.println("loginTicket = " + (null == strLoginTicket ? null : "<hidden>"));
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The method comes from the caller; both callers in this class pass POST.
			conn.setRequestMethod(strRequestMethod);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-type", "application/json");
			// The ticket header name is the same string as the caller-map key, x-3dslogin-ticket.
			conn.setRequestProperty(DSLOGINTICKET, strLoginTicket);
			conn.setRequestProperty("SecurityContext", strSecurityContext);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(payloadToSearch.getBytes(StandardCharsets.UTF_8));
			dos.flush();
			dos.close();
			int responseCode = conn.getResponseCode();
			logContext.println("IndexServiceUtil.sendHttpRequestWithTicket responseCode = "+ responseCode);
			// As in sendHttpRequest, only 200 is success; every other status is turned into a
			// {"failed": ...} JSON.
			if (200 == responseCode) {
				InputStream in = conn.getInputStream();
				StringBuilder sb = new StringBuilder();
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						in));
				String line = null;
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
				logContext.println("leaving IndexServiceUtil.sendHttpRequestWithTicket ...");
			} else {
				Map<String,Object> errorMap = new HashMap<String,Object>();
				InputStream in = conn.getErrorStream();
				StringBuilder sb = new StringBuilder();
				BufferedReader rd = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
				String response = sb.toString();
				logContext.println("response = " + response );
				// Same error mapping as sendHttpRequest: error.errorMessage if present, otherwise
				// the HTTP reason phrase.
				Map<String,Object> jsonMap = JsonUtil.jsonToMap(response);
				if (jsonMap.containsKey("error")) {
					Map<String,String> subMap = (Map<String,String>)jsonMap.get("error");
					if (subMap.containsKey("errorMessage")) {
						errorMap.put("failed", subMap.get("errorMessage"));
						result = JsonUtil.convertToJsonString(errorMap);
					}
				}
				if ("".equals(result)) {
					errorMap.put("failed", conn.getResponseMessage());
					result = JsonUtil.convertToJsonString(errorMap);
				}
				logContext.println("leaving IndexServiceUtil.sendHttpRequestWithTicket with error from http connection ...");
			}

		} catch (Exception e) {
			// Unlike sendHttpRequest, this catches every Exception, so failures while reading or
			// parsing the error body also end in an empty result.
			ExceptionUtil.printException(e, logContext, "Exception in IndexServiceUtil.sendHttpRequestWithTicket: ");
		}

		return result;
	}
}
