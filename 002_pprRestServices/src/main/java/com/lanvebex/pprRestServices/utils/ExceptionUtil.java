package com.lanvebex.pprRestServices.utils;

import com.lanvebex.platform.model.AbstractWebException;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.matrixone.apps.domain.util.MessageUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;

public class ExceptionUtil extends ExceptionUtilBase {

	/**
	 * Create the WebApplicationException with as message : msg and the as HttpCode : httpCode.
	 * It will exit and return the appropriated Response with error.
	 * @param context is the webServiceContext
	 * @param httpCode
	 * @param msg is the message
	 * @throws WebApplicationException error message with httpCode as httpStatus
	 */
	public static void ThrowWebApplicationException(WebServiceContext context, int httpCode, String msg) throws WebApplicationException {
		throw getWebApplicationException_GenericError(context, httpCode, msg);
	}

	
	/**
	 * Create the WebApplicationException corresponding to msgKey (properties) and as HttpCode : 500.
	 * It will exit and return the appropriated Response with error.
	 * A call of method getWebApplicationException_SepcificError is done, to follow the exception in runtime.
	 * @param context is the webServiceContext
	 * @param msgKey is the key message of properties
	 * @throws WebApplicationException error message with internal error code as httpStatus
	 */
	public static void ThrowWebApplicationException(WebServiceContext context, String msgKey,String[] msgValues) throws WebApplicationException {
		 throw ExceptionUtil.getWebApplicationException_SepcificError(context, msgKey,msgValues);
	}

	
	/**
	 * Create the WebApplicationException corresponding to msgKey (properties) and as HttpCode : 500.
	 * It will exit and return the appropriated Response with error.
	 * A call of method getWebApplicationException_SpecificError is done, to follow the exception in runtime.
	 * @param context is the webServiceContext
	 * @param msgKey is the key message of properties
	 * @throws WebApplicationException error message with internal error code as httpStatus
	 */
	public static void ThrowWebApplicationException(WebServiceContext context, String msgKey) throws WebApplicationException {
		throw ExceptionUtil.getWebApplicationException_SpecificError(context, msgKey);
	}

		
	/**
	 * Create the WebApplicationException corresponding to msgKey (properties) and attrName in bus and as HttpCode : 500.
	 * It will exit and return the appropriated Response with error.
	 * A call of method getWebApplicationException_SepcificError is done, to follow the exception in runtime.
	 * @param context is the webServiceContext
	 * @param msgKey is the key message of properties
	 * @param bus Object to search the attribute
	 * @param attrName string attribute name
	 * @throws WebApplicationException error message with internal error code as httpStatus
	 */
		public static void ThrowWebApplicationException(WebServiceContext context, String msgKey, INavBus bus, String attrName) throws WebApplicationException {
			// Getting attribute value
				matrix.db.Context matrixCtx = context.getContext();
				String attrValue;
				try {
					// Any failure reading the attribute is swallowed and replaced by a localized
					// placeholder so the intended error is still thrown.
					attrValue = com.lanvebex.pprRestServices.utils.AttributesUtilLWC.getSingleAttributeByINavBusAsStr(context, bus, attrName);
				} catch (Exception e) {
					attrValue = NLSMessageUtil.getProperty(matrixCtx, "MGA_MFN_WebApplicationException",matrixCtx.getLocale(),"noAttrValueFound");
				}
			throw getWebApplicationException_SepcificError(context,msgKey,new String[] {attrValue});
		}	

	/**
	 * Create the WebApplicationException corresponding to msg (business logics error message ) and as HttpCode : 500.
	 * It will exit and return the appropriated Response with error.
	 * It calls another function, to follow the exception in runtime.
	 * @param context is the webServiceContext
	 * @param msg is the message to settle on other
	 * @throws WebApplicationException error message with internal error code as httpStatus
	 */
	public static void ThrowWebApplicationExceptionFromBL(WebServiceContext context, String msg) throws WebApplicationException {
		 // Getting user context used to get i18 message
			matrix.db.Context matrixCtx = context.getContext();
			Locale lcl = matrixCtx.getLocale();
			// Getting msg to send, taking socket msg when exist or default message of Properties
			String[] msgVal = new String[1];
			String msgKey = "BLError";
			// A null or empty business message is replaced by a localized default so the client
			// never gets an empty message.
			if ((null != msg) && (msg.length() > 0)){
				msgVal[0] = msg;
			}else {
				msgVal[0] = NLSMessageUtil.getProperty(matrixCtx, "MGA_MFN_WebApplicationException",lcl,"NoBLMessage");
			}
			throw getWebApplicationException_BLError(context,msgKey,msgVal);
	}

	
	
	/**
	 * Generate a reponse  to send to client with the root cause message of exception e.
	 * @param context is the webServiceContext
	 * @param e is the exception dealt with
	 * @throws WebApplicationException error message with internal error code as httpStatus
	 */
	public static void ThrowExceptionWithRootCause(WebServiceContext context, CommonWebException e) throws WebApplicationException{
		// The status comes from the original exception while the text comes from its root cause; a
		// root cause without a message yields the localized generic text at 500.
		CommonWebException rootException = getRootCauseIfDifferent(e);
		Throwable rootCause = rootException.getRootCause();
		String finalMsg = null;
		if (null != rootCause) {
			finalMsg = rootCause.getMessage();
		}	
		Response r = handleErrorCodeExceptionForClient(finalMsg, eErrorType.GenericError, e.getHttpCode(), context);
		throw new WebApplicationException(r);		
	}


	/**
	 * Create the WebApplicationException corresponding to abstException and as HttpCode from abstException.
	 * It will exit and return the appropriated Response with error.
	 * It calls another function, to follow the exception in runtime.
	 * @param context is the webServiceContext
	 * @param abstException is the exception dealt with
	 * @throws WebApplicationException error message with internal error code as httpStatus
	 */
	public static void ThrowWebApplicationException(WebServiceContext context, AbstractWebException abstException)	throws WebApplicationException {
		Locale matrixLocale = null;
		// A null context is allowed: the exception is then not logged and the message is resolved
		// with a null locale.
		if (null != context) {
			printException(abstException,context.getLogContext(),"!!! WebApplicationException with abstException !!!");
			matrix.db.Context matrixCtx = context.getContext();
			// Getting Matrix local
			if (null != matrixCtx) {
				matrixLocale = matrixCtx.getLocale();
			}
		}
		Response r = handleErrorCodeExceptionForClient(abstException.getMessage(matrixLocale), eErrorType.GenericError, abstException.getHttpCode(), context);
		// The original exception is kept as cause so it stays visible to server-side handlers.
		throw new WebApplicationException(abstException, r);
	}	

	/**
	 * Create the WebApplicationException corresponding to msgKey (properties) and as HttpCode : 500.
	 * It will exit and return the appropriated Response with error.
	 * It calls another function, to follow the exception in runtime.
	 * @param context is the webServiceContext
	 * @param msgKey is the key message of properties
	 * @return WebApplicationException error message with internal error code as httpStatus
	 */
	public static WebApplicationException getWebApplicationException_SpecificError(WebServiceContext context, String msgKey) {
		return ExceptionUtil.getWebApplicationException_SepcificError(context, msgKey, null);
	}	
	
	/**
	 * Create the WebApplicationException corresponding to msgKey (properties) and as HttpCode : 500 and its code error.
	 * It will exit and return the appropriated Response with error.
	 * It calls another function, to follow the exception in runtime.
	 * @param context is the webServiceContext
	 * @param msgKey is the key message of properties
	 * @return WebApplicationException error message with internal error code as httpStatus
	 */
	public static WebApplicationException getWebApplicationException_SepcificError(WebServiceContext context, String msgKey,String[] msgValues) {
		Response responseForWebAppExcep = getResponseForWebAppExcep(context, msgKey, msgValues,eErrorType.SpecificError);
		return new WebApplicationException(responseForWebAppExcep);
	}
	
	/**
	 * Same as the specific error but typed as a BL error in the response body.
	 */
	public static WebApplicationException getWebApplicationException_BLError(WebServiceContext context, String msgKey,String[] msgValues) {
		Response responseForWebAppExcep = getResponseForWebAppExcep(context, msgKey, msgValues,eErrorType.BLError);
		return new WebApplicationException(responseForWebAppExcep);
	}
	
	private static Response getResponseForWebAppExcep(WebServiceContext context, String msgKey,String[] msgValues, eErrorType typeOfError) {
		Context matrixContext = null;
		Locale matrixLocale = null;
		String message = null;
		// Every specific and BL error is reported with status 500, whatever the msgKey.
		int httpCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		// Generating message log for ctrc
		if (null != context) {
			StringBuilder strBuild;
			// Building msgValues
			if ((null != msgValues) && (msgValues.length > 0)){
				strBuild = new StringBuilder("!!! WebApplicationException !!! (msgKey, msgValues) => ("); 
				strBuild.append(msgKey).append(", [");
				int i=0;
				// The loop stops one short so the last value closes the list without a trailing
				// separator, e.g. {"a","b"} gives "(key, [a, b])".
				for (i=0; i<msgValues.length-1; i++) {
					strBuild.append(msgValues[i]).append(", ");
				}
				// to have result "Message, Argument, [aaaa, bbbb" ready to add last value
				strBuild.append(msgValues[i]).append("])");
				
			}else {
				strBuild = new StringBuilder("!!! WebApplicationException !!! (msgKey) => "+ msgKey);
			}
			context.getLogContext().println(strBuild.toString());
			// Getting Matrix Context
			matrixContext = context.getContext();
			// Getting Matrix local
			if (null != matrixContext) {
				matrixLocale = matrixContext.getLocale();
			}			
		}
		try {
			// Values are substituted into the property text of msgKey; on any failure the raw
			// property is used, without the values.
			message = MessageUtil.getMessage(matrixContext, null, msgKey, msgValues, null, matrixLocale, "MGA_MFN_WebApplicationException");
		} catch (Exception e) {
			message = NLSMessageUtil.getProperty(matrixContext, "MGA_MFN_WebApplicationException",matrixLocale,msgKey);
		}
		return handleErrorCodeExceptionForClient(message, typeOfError, httpCode, context);		
	}
	
	/**
	 * The given status is used as is; only 500 gets the typed body with a fallback message.
	 */
	public static WebApplicationException getWebApplicationException_GenericError(WebServiceContext context, int httpCode, String msg) {
		Response r = handleErrorCodeExceptionForClient(msg, eErrorType.GenericError, httpCode, context);
		return new WebApplicationException(r);
	}
	
	/**
	 * Check that the value is not empty, otherwise throw a WebApplicationException corresponding to its information.
	 * It will exit and return the appropriated Response with error.
	 * @param context is the webServiceContext
	 * @param name is the name of value
	 * @param value is the value to check
	 * @throws WebApplicationException error message with internal error code as httpStatus
	 */
	public static void checkInput(WebServiceContext context, String name, String value) throws WebApplicationException {
		// Only null and "" are rejected; whitespace-only values pass.
		if (value == null || value.equals("")) {
			ThrowWebApplicationException(context, HttpServletResponse.SC_BAD_REQUEST, name+" must be specified");
		}			
	}
	
	/**
	 * Check if the value is a PID , otherwise throw a WebApplicationException corresponding to its information.
	 * Moreover, it is checked if was empty.
	 * It will exit and return the appropriated Response with error.
	 * @param context is the webServiceContext
	 * @param name is the name of value
	 * @param value is the value to check
	 * @throws WebApplicationException error message with internal error code as httpStatus
	 */
	public static void checkInputPID(WebServiceContext context, String name, String value) throws WebApplicationException {
		// An empty value is rejected before the pattern test, so the matcher never sees null.
		if (value == null || value.equals("")) {
			ThrowWebApplicationException(context, HttpServletResponse.SC_BAD_REQUEST, name+" must be specified");
		}				
		// Business Logic value
		Matcher matcher =  patternPID.matcher(value);
		// find() accepts a value that merely contains a match of patternPID somewhere, not only a
		// full match.
		if (false == matcher.find()) {
			ThrowWebApplicationException(context, HttpServletResponse.SC_BAD_REQUEST, name+" has a wrong format: "+value);
		}
	}

	/**
	 * Check if the values are PIDs , otherwise throw a WebApplicationException corresponding to its information.
	 * It will exit and return the appropriated Response with error.
	 * @param context is the webServiceContext
	 * @param name is the name of value
	 * @param values are the values to check
	 * @throws WebApplicationException error message with internal error code as httpStatus
	 */
	public static void checkInputPID(WebServiceContext context, String name, String[] values) throws WebApplicationException {
		// Stops at the first invalid value; a null array or list throws NullPointerException and
		// an empty one passes.
		for (String value : values) {
			checkInputPID(context, name,value);
		}
	}

	
	/**
	 * Check if the values are PIDs , otherwise throw a WebApplicationException corresponding to its information.
	 * It will exit and return the appropriated Response with error.
	 * @param context is the webServiceContext
	 * @param name is the name of value
	 * @param values are the values to check
	 * @throws WebApplicationException error message with internal error code as httpStatus
	 */
	public static void checkInputPID(WebServiceContext context, String name, List<String> values) throws WebApplicationException {
		for (String value : values) {
			checkInputPID(context, name,value);
		}
	}
	
	//Utility methods
	/**
	 * Create the reponse corresponding to PLMxModelerException (MgaBdf exception).
	 * It will exit and return the appropriated Response with error.
	 * It calls another function, to follow the exception in runtime.
	 * @param context is the webServiceContext
	 * @param e is the exception
	 * @return Response with message failure
	 */
	public static Response printModelerException(PLMxModelerException e, WebServiceContext context) {
		int httpCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		// The locale is read before the null check on logContext, so a null context or matrix
		// context fails here.
		Locale matrixLocale = context.getContext().getLocale();
		Response r = null;
		LogContext logContext = null;
		String errroInfoToClient = null;
		String component = null;
		String message = e.getMsgId();
		// Only these three message ids produce text for the client; any other id sends a null
		// message, which becomes the localized generic server error.
		if (message.equals("checkAggregationBusinessRule_Exception")){
			errroInfoToClient = e.getFatherError().getMessage();
		} else if (message.equals("checkGenericBusinessRulesOnCnx_Exception")) {
			errroInfoToClient = e.getComponent();
		}else if (message.equals("checkLinkAlreadyExists_Exception")) {		
			errroInfoToClient = NLSMessageUtil.getProperty(context.getContext(), "MGA_MFN_WebApplicationException",matrixLocale,"LinkAlreadyExists");
		}
		logContext = context.getLogContext();
		// This line runs before the null check below, so a null logContext fails here rather than
		// being skipped.
		logContext.println("PLMxModelerException msgId: '"+message+"' message: '"+errroInfoToClient+"'");
		// Printing stack trace
		if (null != logContext) {
			logContext.println(getStackTrace(e), XLogger.Level.DEBUG);
		}
		r = handleErrorCodeExceptionForClient(errroInfoToClient, ExceptionUtilBase.eErrorType.BLError, httpCode, context);
		return r;
	}
	
	
	public static Response handleErrorCodeExceptionForClient(String msg, ExceptionUtilBase.eErrorType typeOfError, int httpCode, WebServiceContext context) {
		LogContext logContext = null;
		Locale locale = null;
		Response r;
		// Serialized through JsonUtil so that quotes in the message cannot break the JSON
		Map<String, Object> genericMap = new HashMap<String, Object>();
		genericMap.put("type", "Generic Error");
		// String.valueOf turns a null message into the text "null" for non-500 responses; the 500
		// branch replaces it with the localized generic server error.
		genericMap.put("message", String.valueOf(msg));
		String jsonReponse = JsonUtil.convertToJsonString(genericMap);
		if (null != context) {	
			matrix.db.Context matrixCtx = context.getContext();
			// Getting Matrix local
			if (null != matrixCtx) {
				locale = matrixCtx.getLocale();
			}
			logContext = context.getLogContext();
		}
		// Specific case to prevent null message
		if (HttpServletResponse.SC_INTERNAL_SERVER_ERROR == httpCode) {
			Map<String, Object> map = new HashMap<String, Object>();
			String errorType = "";
			switch (typeOfError) {
			case GenericError:
				errorType = "Generic Error";
				break;
			case SpecificError:
				errorType = "Specific Error";
				break;
			case BLError:
				errorType = "BL Error";
				break;
			default:
				errorType = "Unknown Error";		
			}
			
			if (null != msg) {
				map.put("type", errorType);
				map.put("message", msg);
				
				jsonReponse = JsonUtil.convertToJsonString(map);
			}else {
				// This body is assembled by concatenation instead of JsonUtil, so quotes in the
				// property text are not escaped; it also calls context.getContext() without a null
				// check on context.
				jsonReponse = "{\"type\": \"" + errorType + "\", \"message\": \"" +
						NLSMessageUtil.getProperty(context.getContext(), "MGA_MFN_WebApplicationException",locale,"GenericServerError") + "\"}";
			}
			r = Response.status(httpCode).entity(jsonReponse).type(MediaType.APPLICATION_JSON).build();
		}else {
			r = Response.status(httpCode).entity(jsonReponse).type(MediaType.APPLICATION_JSON).build();
		}
			
		if (null != logContext) {
			logContext.println("handleErrorCodeExceptionForClient message: "+jsonReponse);
		}
		return r;
	}
	
	/**
	 * Build the message for the client and extract root cause as it contains the real error message
	 * 
	 * @param context
	 * @param e
	 * @return
	 */
	public static String getExceptionMsg(WebServiceContext context, Exception e) {
		LogContext logContext = context.getLogContext();
		String msgToClient = null;
		String msgForLog = null;
		String errorCode = null;
		String exceptionName = e.getClass().getName();
		String logMsg = String.format("Exception occurred is '%s'. And its details...", exceptionName);
		// Getting RootCause
		CommonWebException rootException = getRootCauseIfDifferent(e);
		// Getting Primary message
		Throwable rootCause = rootException.getRootCause();
		String msgOfException = null;
		// The exact class name is compared, so subclasses of WebApplicationException,
		// CommonWebException or MatrixException fall through to the generic branch below.
		if (WebApplicationException.class.getName().equals(exceptionName)) { 
			// Extracting "message" from the JSON response
			WebApplicationException webAppEx = (WebApplicationException) e;
			// The entity is expected to be the JSON text built by
			// handleErrorCodeExceptionForClient, so its "message" field is read back; an exception
			// without an entity fails here.
			String responseJSON = webAppEx.getResponse().getEntity().toString();
			Map<String, Object> jsonMap = JsonUtil.jsonToMap(responseJSON);
			msgOfException = (String) jsonMap.get("message");
		}else if (CommonWebException.class.getName().equals(exceptionName)) {
			CommonWebException commoneEx = (CommonWebException) e;
			errorCode = commoneEx.getErrorCode();
			logMsg = String.format("The exception is '%s' with errorCode '%s'. And its details...", exceptionName, errorCode);
			if (null != rootCause) {
				if (null != rootCause.getLocalizedMessage()) {
					msgOfException = rootCause.getLocalizedMessage();
				}else {
					msgOfException = rootCause.getMessage();
				}	
			}else {
				Context context2 = context.getContext();					
				msgOfException = commoneEx.getMessage(context2.getLocale());
			}
			// Specific case for some CFG errors using the rootCause
			if (null != msgOfException && null != rootCause && msgOfException.contains("CfgException(ErrorOperationNotAllowed)")) {
				msgOfException = rootCause.getMessage();
			}
		}else if (MatrixException.class.getName().equals(exceptionName)) {
			msgOfException = ((MatrixException) e).getMessage();
		}else {
			if (null != rootCause) {
				if (null != rootCause.getLocalizedMessage()) {
					msgOfException = rootCause.getLocalizedMessage();
				}else {
					msgOfException = rootCause.getMessage();
				}
			}else {
				if (null!=e.getLocalizedMessage()) {
					msgOfException = e.getLocalizedMessage();
				}else{
					msgOfException = e.getMessage();
				}
			}
		}
		String localizedMessage = e.getLocalizedMessage();
		String exceptionMsg = e.getMessage();
		Throwable cause = e.getCause();

		logContext.println(logMsg);

		// Message for client
		if (UIUtil.isNotNullAndNotEmpty(msgOfException)){
			if (WebApplicationException.class.getName().equals(exceptionName)) {
				msgForLog = msgOfException; 
				// Here we don't add any exception name as these kind of exceptions already show a message in a user friendly way
			}else if (null != rootCause && !MatrixException.class.getName().equals(exceptionName)) {
				msgForLog = rootCause.getClass().getSimpleName()+": "+msgOfException;
			}else {
				msgForLog = e.getClass().getSimpleName()+": "+msgOfException;
			}
			msgToClient = msgForLog;
			logContext.println("\t Message for client: " + msgForLog);			
		}

		// Exception Message
		if (exceptionMsg != null){
			logContext.println("\t Exception Message: " + exceptionMsg);
		}
		
		// Localized mesage
		if (localizedMessage != null){
			logContext.println("\t Localized mesage: " + localizedMessage);
		}

		// Cause
		if (cause != null){
			logContext.println("\t Cause: " + cause.toString());
		}
		return msgToClient;
	}	

}
