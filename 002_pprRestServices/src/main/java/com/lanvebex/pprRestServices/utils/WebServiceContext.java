package com.lanvebex.pprRestServices.utils;

import com.lanvebex.enovia.changeaction.exceptions.ChangeActionException;
import com.lanvebex.enovia.changeaction.interfaces.IChangeActionServices;
import com.lanvebex.pprRestServices.itf.IAuthServices;
import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.lanvebex.restWebServicesBase.RestClientHelper;
import com.lanvebex.restWebServicesBase.WebServiceContextBase;
import com.lanvebex.restWebServicesBase.auth.CookieRegistry;
import com.lanvebex.restWebServicesBase.mbomHelpers.BaseLineState;
import com.lanvebex.restWebServicesBase.serviceDiscovery.ServiceURLRegistry;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlExpandCfg;
import com.lanvebex.restWebServicesBase.utils.DeclarativeXmlPhantomCfg;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.framework.ui.UINavigatorUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import matrix.db.Context;

import org.slf4j.ext.XLogger;

public class WebServiceContext extends WebServiceContextBase {

	private Context _context = null;
	
	private final String _correlationId;
	
	private PLMCoreModelerSession 	_session = null;
	
	private IAuthServices _authServices = null;
	
	private String		_csrfTokenName = null;
	private String		_csrfTokenValue = null;
	
	private boolean 	_isCloud = false;
	
	private Map<String, String> _organisationToTitleMap = null;
	
	private final LazyInitializedSingletons4WebServiceContext _lazyInitializedSingletons4WSC;

	public WebServiceContext(final IAuthServices authServices,
			final HttpServletRequest request, final Context context,
			final PLMCoreModelerSession session, final LogContext logContext) {
		super(request, logContext);
		_authServices  = authServices;
        _context = context;
        _session  = session;
        
        if (null!=context)
        	logContext.setTenantId(context.getTenant());
        
        // The correlation id comes from the X-Correlation-Id header when present, otherwise a
        // fresh random UUID is used. Sub-contexts copy it, so one request keeps one id.
        _correlationId = RestClientHelper.getHeaderFromRequest("X-Correlation-Id", request).orElseGet(UUID.randomUUID()::toString);
        initializeDELPPWContext();
		commonInit();
		_lazyInitializedSingletons4WSC = new LazyInitializedSingletons4WebServiceContext();
	}

	/**
	 * Creates a sub-context sharing the request, the authentication services, the correlation ID
	 * and the lazily initialized singletons of the given context
	 * @param wsc 
	 * @param commandName
	 * @param commandParamId
	 * @param openSession
	 * @throws WebApplicationException failed to open 3DS Session 
	 */
	public WebServiceContext(final WebServiceContext wsc, final String commandName, final long commandParamId, final boolean openSession) throws WebApplicationException {
		// The sub-context opens a child log context under the parent's and re-authenticates on the
		// same request. It does not reuse the parent's database context.
		super(wsc._req, LogUtil.startSubLogContext(wsc._req, wsc._logContext, commandName, commandParamId));
		_authServices  = wsc._authServices;
		_correlationId = wsc._correlationId;
		copyDELPPWContext(wsc.getDELPPWContext());
        
        if (null!=_authServices) {
            _context = _authServices.authenticate2Try(_req, _logContext);
            if (null!=_context) {
            	_logContext.setTenantId(_context.getTenant());
                // A modeler session is opened only if the parent had one. A parent without a
                // session therefore yields a child without one, whatever openSession says.
                if (null!=wsc._session) {
                	_session = AuthenticateUtil.openSession(_context, _logContext, openSession);
                }
            }
        }

        // Deep copy
        _myCustomData = JsonUtil.jsonToMap(JsonUtil.convertToJsonString(wsc._myCustomData));
        // commonInit must run after _context is set, because the cloud check reads it. It also
        // starts a fresh organisation-to-title map for each context.
        commonInit();
        // The lazily built singletons are shared with the parent, so they are computed at most
        // once across all sub-contexts.
        _lazyInitializedSingletons4WSC  = wsc._lazyInitializedSingletons4WSC;
	}
	
	/**
	 * Constructor without HTTP request.
	 * @param context 
	 * @param modelerSession 
	 * @param logContext 
	 */
	public WebServiceContext(final Context context, final PLMCoreModelerSession modelerSession, final LogContext logContext) {
		this (null, null, context, modelerSession, logContext );
	}
	
	/**
	 * Constructor without HTTP request and session.
	 * @param context 
	 * @param logContext
	 */
	public WebServiceContext(final Context context, final LogContext logContext) {
		this (null, null, context, null, logContext );
	}
	
	/**
	 * Common initialization for constructors
	 */
	private void commonInit() {
		_isCloud = computeCloudLocation();
		_organisationToTitleMap = new HashMap<>(5);
		parseDisplayUnit();
	}

	/**
	 * @return True if ENO Plugin or Cloud, depending on Context 
	 */
	private boolean computeCloudLocation() {
		boolean computeCloudLocation = false;
		// A FrameworkException is swallowed, and the location then reads as not cloud.
		try {
			if (null!=_context)
				computeCloudLocation = UINavigatorUtil.isCloud(_context);
		} catch (FrameworkException e) {};
		return computeCloudLocation;
	}
	
    public Map<String, String> getOrganisationToTitleMap() {
		return _organisationToTitleMap;
	}
    
	/**
	 * @return True if ENO Plugin or Cloud, depending on Context 
	 */
	public boolean isCloud() {
		return _isCloud;
	}
	

	
	/**
	 * Create the URI for a relative PATH
	 * @param path
	 * @return URI
	 */
	public URI getURI(final String path) {
		URI ret = null;
		if (null!=_req) {
			try {
				// The path is URL-encoded as one segment, so a "/" inside it becomes %2F and is
				// not treated as a separator.
				String burl = _req.getRequestURI() + "/" + URLEncoder.encode(path, StandardCharsets.UTF_8.toString());
				ret = URI.create(burl);
			} catch (UnsupportedEncodingException e) {
				StringBuilder sb = new StringBuilder().append("Server do not support ")
						              				  .append(StandardCharsets.UTF_8.toString())
						              				  .append(" encoding !!!");
				if (null!=_logContext)
					_logContext.println(sb.toString(), XLogger.Level.ERROR);
				else
					System.out.println(sb);
			}
		} else {
			// Without a request, for example in the request-less constructors, a fixed placeholder
			// URI is returned instead of null.
			ret = URI.create("/dummyURIforODT");
		}
		return ret;
	}
	
	/**
	 * @return context
	 */
	public Context getContext() {
		return _context;
	}

	/**
	 * Terminate Back Database Context
	 * @return True if shut ok
	 */
	public boolean terminateM1Ctx() {
		boolean ret = false;
		if (null!=_context) {
	        try {
				// The context reference is cleared only after a successful shutdown. On failure it
				// stays set and false is returned.
				_context.shutdown();
				_context = null;
				ret = true;
			} catch (Throwable e) {
				if (null!=_logContext) {
		        	_logContext.println("WebServiceContext.terminateM1Ctx Exception: ");
		        	_logContext.println(ExceptionUtilBase.getStackTrace(e));
				}
			}
		} else
			_logContext.println("Context NOT found, so not shut !!!");
        return ret;
	}

    /**
     * Set the CSRF Token Name & Value Pair
     * @param logContext 
     * @param name
     * @param value
     */
    public void setCSRFTokenNameAndValue(final LogContext logContext, final String name, final String value) {
    	// By default the log shows a hash of the token value. The raw value appears only when
    	// security information display is enabled.
    	String displayText = logContext.getStringHash(value);
        _csrfTokenName = name;
        _csrfTokenValue = value;
        if (null!=_logContext) {
       		if (logContext.isSecurityInformationDisplayed())
       			displayText = value;
            _logContext.println("New CSRF Map Stored (name, value): "+_csrfTokenName+", " + displayText);
        }
    }

    /**
     * Get the CSRF Token Name
     * @return CSRF Token name
     */
    public String getCSRFTokenName() 	    { return _csrfTokenName; }
    /**
     * Get the CSRF Token Value
     * @return CSRF Token Value
     */
    public String getCSRFTokenValue() 	    { return _csrfTokenValue; }

    /**
     * get session opened for the HTTP Request 
     * @return Session
     */
    public PLMCoreModelerSession getSession()     { return _session; }
    
    public void println(String mess) { System.out.println("DEPRECATED"); }
    
	/**
	 * Terminate the context (close the 3DS ME Session )
	 */
    public void terminate() {
		// The session is closed before the fields are cleared, because closing uses this context.
		// After this call the getters return null.
		AuthenticateUtil.closeSession(this);
		if (null!=_logContext)
			_logContext.stop();
		_req = null;
		_context = null;
		_session = null;
		_logContext = null;
    }
    
    /**
     * Return declarative Xml Phantom type Configuration in the DB
     * @return the {@link DeclarativeXmlPhantomCfg}
     */
    public DeclarativeXmlPhantomCfg getDeclarativeXmlPhantomCfg() {
    	return _lazyInitializedSingletons4WSC.getDeclarativeXmlPhantomCfg(this);
    }
    /**
     * Return declarative Xml Expand type Configuration in the DB
     * @return the {@link DeclarativeXmlExpandCfg}
     */
    public DeclarativeXmlExpandCfg getDeclarativeXmlExpandCfg() {
    	return _lazyInitializedSingletons4WSC.getDeclarativeXmlExpandCfg(this);
    }
    
    public IChangeActionServices getCAServices() throws ChangeActionException {
    	return  _lazyInitializedSingletons4WSC.getCAServices();
    }
    
    public List<Object> getMfgParameters() {
    	return _lazyInitializedSingletons4WSC.getMfgParameters(this);
    }
    
    /**
     * Parses the DISPLAY_UNIT request parameter ("key:value" pairs separated by spaces)
     * into the "DisplayUnit" custom data
     */
    private void parseDisplayUnit()
{
	if (_req==null)
	{
		return;
	}
	String rawData = _req.getParameter("DISPLAY_UNIT");
	if (rawData==null || rawData.isEmpty())
	{
		return;
	}
	// A "+" is treated as a space before splitting. Example: "LENGTH:mm+MASS:kg" becomes
	// {LENGTH=mm, MASS=kg}.
	rawData = rawData.replace("+", " ");
	String[] pairs = rawData.split(" ");
	Map<String, String> ret = new HashMap<>();
	for (String pair:pairs)
	{
		// Parts without a colon are skipped, and the split uses the first colon, so "a:b:c" maps a
		// to "b:c". A repeated key keeps its last value.
		int sep = pair.indexOf(":");
		if (sep < 0)
			continue;
		ret.put(pair.substring(0, sep),  pair.substring(sep+1));
	}
	setCustomData("DisplayUnit", ret);
} 
    
    /** Get the MfgPartNumberServicesProvider
	 * @exception       Exception in construction
	 */
	public MfgPartNumberServicesProvider getMfgPartNumberServicesProvider() throws Exception {
    	return _lazyInitializedSingletons4WSC.getMfgPartNumberServicesProvider(this);
	}
	
	/**
	 * @return List of String values for the mapped baseline states
	 */
	public List<String> getListOfBaseLineMappedStateValue() throws Exception{
		return _lazyInitializedSingletons4WSC.getListOfBaseLineMappedStateValue(this);
	}
	
	/* @return Optional<String>
	 * @desc returns the optional of tenant identifier as string
	 */
	Optional<String> getTenant(){
		// Returns empty when there is no database context.
		return Optional.ofNullable(_context != null ? _context.getTenant() : null);
	}
	
	public ServiceURLRegistry getServiceURLRegistry() {
		return _lazyInitializedSingletons4WSC.getServiceURLRegistry(this);
	}
	
	public CookieRegistry getCookieRegistry() {
		return _lazyInitializedSingletons4WSC.getCookieRegistry();
	}
	
	/**
	 * @return BaseLineState object
	 */
	public BaseLineState getBaseLineStateValues() throws Exception {
		return _lazyInitializedSingletons4WSC.getBaseLineStateValues(this);
	}
	
	/**
	 * @return the mapped obsolete state name
	 */
	public String getBaseLineMappedObsoleteStateValue() throws Exception {
		return _lazyInitializedSingletons4WSC.getBaseLineMappedObsoleteStateValue(this);
	}

	/**
	 * @return The correlation ID of the request
	 */
	public String getCorrelationId() {
		return _correlationId;
	}
}
