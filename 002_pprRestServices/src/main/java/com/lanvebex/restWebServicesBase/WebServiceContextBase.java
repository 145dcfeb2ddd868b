package com.lanvebex.restWebServicesBase;

import com.lanvebex.pprRestServices.utils.LogContext;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * What every web service call carries whatever the service: its HTTP request (null when the
 * service runs without one), its log context, and data that the steps of the call share.
 */
public class WebServiceContextBase {

	protected HttpServletRequest _req;
	protected LogContext _logContext;
	/** Data shared by the steps of one call, by name. */
	protected Map<String, Object> _myCustomData = new HashMap<>();
	/** Values of the call for the process planning work, by name; sub-contexts get a copy. */
	private Map<String, Object> _delppwContext;

	public WebServiceContextBase(final HttpServletRequest request, final LogContext logContext) {
		_req = request;
		_logContext = logContext;
	}

	/**
	 * @return the HTTP request of the call, null without one
	 */
	public HttpServletRequest getHttpRequest() {
		return _req;
	}

	public LogContext getLogContext() {
		return _logContext;
	}

	/**
	 * @return the value stored under the name, null when none
	 */
	public Object getCustomData(final String name) {
		return _myCustomData.get(name);
	}

	/**
	 * @return the value stored under the name, empty when none (or null)
	 */
	public Optional<Object> getCustomDataOptional(final String name) {
		// A name stored with a null value also gives empty. customDataContainsKey tells the two
		// apart.
		return Optional.ofNullable(_myCustomData.get(name));
	}

	/**
	 * @return true when a value is stored under the name
	 */
	public boolean customDataContainsKey(final String name) {
		return _myCustomData.containsKey(name);
	}

	/**
	 * Stores the value under the name, replacing any previous one.
	 */
	public void setCustomData(final String name, final Object value) {
		_myCustomData.put(name, value);
	}

	/**
	 * Starts an empty process planning context for a new call.
	 */
	protected void initializeDELPPWContext() {
		_delppwContext = new HashMap<>();
	}

	/**
	 * Starts this context's process planning context as a copy of the given one (an empty one when
	 * null), so changes in a sub-context do not reach its parent.
	 */
	protected void copyDELPPWContext(final Map<String, Object> delppwContext) {
		// A shallow copy: mutable values inside are still shared with the parent.
		_delppwContext = (delppwContext == null) ? new HashMap<>() : new HashMap<>(delppwContext);
	}

	/**
	 * @return the process planning context of the call
	 */
	public Map<String, Object> getDELPPWContext() {
		// Null until initializeDELPPWContext or copyDELPPWContext has run. The live map is
		// returned, so callers' changes stay in this context.
		return _delppwContext;
	}
}
