/*
 * Shared base for the PPR REST endpoints. Each endpoint authenticates the servlet request through
 * authenticateLWCInternal, authenticateLWC or authenticateAndOpenSession, hands the work to a
 * utility such as RelationAuthUtilLWC, InstanceAuthUtilLWC, AttributesUtilLWC or TypesUtil, and
 * wraps the result in a JAX-RS Response, most often with the CSRF token header added by
 * AuthenticateUtilLWC. The WebServiceContext built at authentication is the state every later call
 * shares: it holds the started Context, the request, an optional modeler session, the LogContext
 * and custom data such as the link-authoring XML or publicRESTservice. Read calls pass
 * includeDataIntegrity false so a fresh CSRF token is stored, while write calls pass true so the
 * client's token is checked first. Many endpoints close the session in a finally block, and some
 * commit the transaction before closing.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.EKLEngine.services.lib.OpeningFunctionServices;
import com.lanvebex.basicServicesClasses.ENOMaskDefinition;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweDynamicAttributes;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUpdate;
import com.lanvebex.pprRestServices.WorkInstruction.SignOffUtil;
import com.lanvebex.pprRestServices.itf.IAuthServices;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.CallableExpand;
import com.lanvebex.pprRestServices.utils.CommonUtils;
import com.lanvebex.pprRestServices.utils.DicoUtil;
import com.lanvebex.pprRestServices.utils.EntityAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.IndexParserUtil;
import com.lanvebex.pprRestServices.utils.IndexServices;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.ModelerUtil;
import com.lanvebex.pprRestServices.utils.NLSMessageUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.PLMIDUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.PPRWebXMLUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ReferenceNavUtil;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.WidgetCustomizationInformation;
import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.utils.CacheControlManagement;
import com.lanvebex.restWebServicesBase.utils.ConfigurationXMLUtilBase;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProcessExtensionMngt;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMProcessExtensionProvider;
import com.lanvebex.vplm.ProcessManagementItf.services.VPLMProcessAttributesAccess;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.PLMxKEntityWrapper;
import com.lanvebex.vplm.modeler.PLMxTemplateFactory;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;

/**
 * Top level web service class for Process Product Unique web services
 * components, authentication management, and so on.
 * 
 */
public abstract class DELPPRRestServiceBase extends RestService implements IAuthServices {

	/**
	 * Fragments for messages about missing references and keys; the $NON-NLS markers tell the
	 * Eclipse string externalizer to leave these literals untranslated.
	 */
	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
	protected static final String MISSING_REFERENCE_STRING = "*** Missing reference for '"; //$NON-NLS-1$
	protected static final String MISSING_STRING = "*** Missing "; //$NON-NLS-1$
	protected static final String ID_STRING = "' ID: '"; //$NON-NLS-1$
	protected static final String KEY_STRING = "' key"; //$NON-NLS-1$
	protected static final String ORDERED_STRING = "ordered"; //$NON-NLS-1$
	/**
	 * Request parameter names that subclasses read from query strings and payloads; the Java names
	 * differ from the wire names in places, for example PRODUCT3_STRING holds roleTrigram.
	 */
	protected static final String CFG_FILTER = "cfgFilter"; //$NON-NLS-1$
	protected static final String INCLUDE_XCAD_DRAWINGS = "includeXcadDrawings"; //$NON-NLS-1$
	protected static final String EXPANDLEVEL_STRING = "expandLevel"; //$NON-NLS-1$
	protected static final String PID_STRING = "pid"; //$NON-NLS-1$
	protected static final String PRODUCT3_STRING = "roleTrigram"; //$NON-NLS-1$
	protected static final String TYPE_STRING = "type"; //$NON-NLS-1$
	protected static final String FETCH_INVERSE_RELATIONS_STRING = "fetchInverseRelations"; //$NON-NLS-1$
	protected static final String GRID_IDS = "gridIDs"; //$NON-NLS-1$

	/**
	 * Entity type and name attribute names kept for subclasses.
	 */
	protected static final String typeAttr = "PLMEntity";
	protected static final String nameAttr = "V_Name";
	/**
	 * Bundle key prefixes matched by getCurrentNLSValuesForMaturityState; a key made of the first
	 * prefix followed by Approved gives the state Name Approved once the prefix length is cut off.
	 */
	protected static final String statePrefix[] = { "emxFramework.State.VPLM_SMB_Definition.",
			"emxFramework.State.VPLM_SMB_Operation_Execution." };
	/**
	 * Resource bundle name passed to NLSMessageUtil.getBundle together with the caller's
	 * Accept-Language header.
	 */
	protected static final String stateBundle = "emxFrameworkStringResource";

	protected static final String EXTRA_PARAMS = "extraParams";

  /**
   * Authenticates through the inherited getAuthenticatedContext and reports any failure as a 401
   * through ExceptionUtil.ThrowWebApplicationException, logging the exception message first. After
   * success it logs the user and role; the user name is replaced by its hash from
   * LogContext.getStringHash unless the LogContext allows security information to be displayed, so
   * plain user names only reach the log when that display is on.
   */
  @Override
  public Context authenticate2Try(final HttpServletRequest request, final LogContext context)
      throws WebApplicationException
  {
    Context context_out = null;
    // Placeholder logged only if reading the real user name below throws.
    String strFinalUser = "ANONYMOUS USER";
    try {
      context_out = this.getAuthenticatedContext(request, true);
    } catch (final Exception exc) {
      // Authentication failure is reported as a 401 error
      final String errMsg = "Exception caught during authentication: " + exc.getMessage();
      context.println(errMsg);
      ExceptionUtil.ThrowWebApplicationException(null, 401, errMsg);
    }

    // Failures while reading or hashing the user name only affect the log line; the authenticated
    // context is still returned.
    try {
      strFinalUser = context_out.getUser();
      if (false == context.isSecurityInformationDisplayed()) {
        strFinalUser = context.getStringHash(strFinalUser);
      }
    } catch (final Exception e) {
      context.println("Exception caught during real user name: " + e.getMessage());
    }
    context.println("Authentication succeeded: " + strFinalUser + " / Role: " + context_out.getRole());

    return context_out;
  }


  /**
   * Factorization of authentication Open a modeler session
   *
   * @param servletRequest
   * @return a @link{WebServiceContext} object.
   */
  protected WebServiceContext authenticateAndOpenSession(final HttpServletRequest servletRequest,
      final LogContext requestContext, final boolean bCheckReplayCRC) throws WebApplicationException {
    // Convenience overload that fixes the license set to MFN_MGA_XEN_XSR_licensesSet.
    return authenticateAndOpenSession(servletRequest, requestContext, bCheckReplayCRC,
        PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet);
  }

  
  /**
   * Factorization of authentication Open a modeler session
   *  
   * @param servletRequest
   * @return a @link{WebServiceContext} object.
   */
  protected WebServiceContext authenticateAndOpenSession(final HttpServletRequest servletRequest, final LogContext requestContext, final boolean bCheckReplayCRC, EnumSet<PPRRestServiceConstantsBase.LicenseName> ll)
	  throws WebApplicationException {
	// Authenticates, then opens a modeler session on that Context, then builds the
	// WebServiceContext holding both, and only then checks licenses, because checkLicenses
	// receives the complete WebServiceContext. Unlike authenticateLWCInternal, no CSRF token is
	// checked or stored and no transaction start is attempted here.
	final Context context = this.authenticate2Try(servletRequest, requestContext);
	// bCheckReplayCRC is passed unchanged to AuthenticateUtil.openSession.
	final PLMCoreModelerSession modelerSession = AuthenticateUtil.openSession(context, requestContext, bCheckReplayCRC);
	final WebServiceContext lwcContext = new WebServiceContext(this,
		servletRequest, context,
		modelerSession,
		requestContext);
	
	// Checking for licenses
	AuthenticateUtilLWC.checkLicenses(lwcContext, ll);
	
	return lwcContext;
  }
  
  
  /**
   * Pairs with authenticateAndOpenSession: the session opened through AuthenticateUtil is closed
   * through AuthenticateUtil as well.
   */
  protected void closeSession(WebServiceContext lwcContext,  LogContext requestContext) { 	
	  AuthenticateUtil.closeSession(lwcContext);
  }
  
  
  /**
   * Similar to "authenticateAndOpenSession()" except it doesn't open a
   * modeler session
   *
   * @param request
   * @return a @link{WebServiceContext} object.
   */
  protected WebServiceContext authenticateLWC(final HttpServletRequest request, final LogContext requestContext)
      throws WebApplicationException
  {
	  
	// LWC authentication checks for MGA licenses.
    return authenticateLWCInternal(request, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
  }
  

  
  /**
   * Builds a WebServiceContext with a null modeler session and starts a transaction on the Context
   * when none is active. With includeDataIntegrity true, used by write calls, the CSRF token of
   * the request is checked before the licenses in the given set; with false, used by read calls,
   * licenses are checked and a new CSRF token map is stored for the client's later write calls.
   */
  protected WebServiceContext authenticateLWCInternal(final HttpServletRequest request, final LogContext requestContext, EnumSet<PPRRestServiceConstantsBase.LicenseName> diigo, boolean includeDataIntegrity)
	      throws WebApplicationException {

	    WebServiceContext lwcContext = null;
	    final Context context = this.authenticate2Try(request, requestContext);
	    lwcContext = new WebServiceContext(this, request, context, null, requestContext);

	    try {
	      // The start is skipped when a transaction is already active, so an open transaction on
	      // this Context is left as it is.
	      if (context.isTransactionActive() == false) {

	        context.start(true);
	      }
	      
	      // The two branches differ in order as well as content: the token check precedes the
	      // license check, while token storage follows it, so a token is only stored once the
	      // licenses passed.
	      if(includeDataIntegrity) {
	    	  
	    	  // verifying CSRF token: checking header wasn't modified
	    	  AuthenticateUtilLWC.checkCSRFToken(lwcContext);
	    	  
	    	  // Checking for licenses
		      AuthenticateUtilLWC.checkLicenses(lwcContext, diigo);
	      } else {

	    	  // Checking for licenses, then creating CSRF token for future checks
		      AuthenticateUtilLWC.checkLicenses(lwcContext, diigo);
		      AuthenticateUtilLWC.storeCSRFTokenMap(lwcContext);
		    }
	      
	      
	    } catch (final WebApplicationException exc) {
	      // The caller never receives the context on this path, so it is closed here before the
	      // license or token error is rethrown.
	      AuthenticateUtilLWC.closeSession(lwcContext);
	      throw exc;
	    } catch (final MatrixException exc) {
	      // Case : Unable to start context!
	      final String errMsg = "Unable to start context!";
	      requestContext.println(errMsg + "\n" + ExceptionUtil.getStackTrace(exc));
	      // A failed context start is reported as a 401 like an authentication failure; the stack
	      // trace goes to the log only.
	      ExceptionUtil.ThrowWebApplicationException(null, 401, errMsg);
	    }

	    return lwcContext;
	    
	 }
  
    /**
     * Checks one license, wrapped in a single-element EnumSet, with includeDataIntegrity true, so
     * the request must also carry a valid CSRF token. Success is an empty 200 carrying the CSRF
     * header and the cache-control headers added by CacheControlManagement.
     */
    protected Response validateLicense(final HttpServletRequest request, final LogContext requestContext, final PPRRestServiceConstantsBase.LicenseName licenseNameP_in) {
	    
	    WebServiceContext context = authenticateLWCInternal(request, requestContext, EnumSet.of(licenseNameP_in), true);
	    
	    return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,CacheControlManagement.addCacheCtrl(Response.ok()));

	  }
  /**
   * Fetch a single business object from its PID
   *
   * @param servletRequest
   * @param requestContext        trace
   * @param referenceID
   * @return the attributes of the business object as JSON
   * @throws WebApplicationException
   */
  protected Response getReference(final HttpServletRequest servletRequest, final LogContext requestContext, final String referenceID)
      throws WebApplicationException
  {
    // Read endpoint: the PID is resolved to a nav-bus object, its attributes are read into a map,
    // and getFullOwner_bulk is applied to that map wrapped in a one-element list before it is
    // serialized to JSON.
    final WebServiceContext cimContext = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, false);
    Map<String, Object> value = null;
    
    try{
    	value = AttributesUtilLWC.getAttributesByINavBus(cimContext, NavBusUtil.getNavBusObjectFromPID(cimContext,referenceID), null);
    	AttributesUtilLWC.getFullOwner_bulk(cimContext, requestContext, Collections.singletonList(value));
    }
    catch(final Exception exc){
      requestContext.println(ExceptionUtil.getStackTrace(exc));
      // Any failure of the lookup or owner step is logged with its stack trace and turned into a
      // 500 naming the PID.
      ExceptionUtil.ThrowWebApplicationException(null, 500, "Couldn't retrieve business object with PID " + referenceID);
    }
    finally {
    	// Closed in finally so the session ends whether the read succeeded or not; the response
    	// below is built afterwards from the same cimContext.
    	AuthenticateUtilLWC.closeSession(cimContext);
    }
    
    
    return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(cimContext, Response.ok(JsonUtil.convertToJsonString(value)));
    
  }

  /**
   * Same flow as getReference, but the PID is resolved as a connection, no owner information is
   * added, and only the MFN_MGA license set is required.
   */
  protected Response getInstance(final HttpServletRequest servletRequest, final LogContext requestContext, final String instanceID)
	      throws WebApplicationException
{
	    final WebServiceContext cimContext = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
	    Map<String, Object> value = null;
	    
	    try{
	    	value = AttributesUtilLWC.getAttributesByINavBus(cimContext, NavBusUtil.getNavBusConnectionFromPID(cimContext,instanceID), null);
	    }
	    catch(final Exception exc){
	      requestContext.println(ExceptionUtil.getStackTrace(exc));
	      ExceptionUtil.ThrowWebApplicationException(null, 500, "Couldn't retrieve connection with PID " + instanceID);
	    }
	    finally {
	    	AuthenticateUtilLWC.closeSession(cimContext);
	    }
	    
	    
	    return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(cimContext, Response.ok(JsonUtil.convertToJsonString(value)));
	    
	  }
  
  /**
   * Bulk version of getReference: all PIDs are resolved in one call, their attributes read in
   * bulk, owners filled for the whole list, and the result returned as a map under the key
   * references.
   */
  protected Response getReferences(final HttpServletRequest servletRequest, final LogContext requestContext, List<String> PIDs)
	      throws WebApplicationException
{
	    final WebServiceContext cimContext = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, false);
	    List<Map<String, Object>> value = null;
	    
	    try{
	    	// Copied into an ArrayList typed on INavBus because the bulk attribute reader takes
	    	// INavBus elements.
	    	value = AttributesUtilLWC.getAttributesByINavBus_bulk(cimContext, new ArrayList<INavBus>(NavBusUtil.getListOfNavBusObjectsFromPIDs(cimContext,PIDs)),null);
	    	AttributesUtilLWC.getFullOwner_bulk(cimContext, requestContext, value);
	    }
	    catch(final Exception exc){
	      requestContext.println(ExceptionUtil.getStackTrace(exc));
	      // The error message lists every requested PID joined with comma and space, for example
	      // a, b.
	      ExceptionUtil.ThrowWebApplicationException(null, 500, "Couldn't retrieve business objects with PIDs " + String.join(", ", PIDs));
	    }
	    finally {
	    	AuthenticateUtilLWC.closeSession(cimContext);
	    }
	    
	    Map<String, Object> map = new HashMap<>();
	    map.put("references", value);
	    
	    return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(cimContext, Response.ok(JsonUtil.convertToJsonString(map)));
	    
	  }

  /**
   * Bulk version of getInstance returning the connection attributes under the key instances. PIDs
   * is a raw List; the double cast through the raw List type lets the list of connections be
   * passed where INavBus elements are expected.
   */
  protected Response getInstances(final HttpServletRequest servletRequest, final LogContext requestContext, List PIDs)
	      throws WebApplicationException
{
	    final WebServiceContext cimContext = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
	    List<Map<String, Object>> value = null;
	    
	    try{
	    	value = AttributesUtilLWC.getAttributesByINavBus_bulk(cimContext, (List<INavBus>) (List) NavBusUtil.getListOfNavBusConnectionsFromPIDs(cimContext,PIDs),null);

	    }
	    catch(final Exception exc){
	      requestContext.println(ExceptionUtil.getStackTrace(exc));
	      ExceptionUtil.ThrowWebApplicationException(null, 500, "Couldn't retrieve connections with PIDs " + String.join(", ", PIDs));
	    }
	    finally {
	    	AuthenticateUtilLWC.closeSession(cimContext);
	    }
	    
	    Map<String, Object> map = new HashMap<>();
	    map.put("instances", value);
	    
	    return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(cimContext, Response.ok(JsonUtil.convertToJsonString(map)));
	    
	  }
  /**
   * Returns each connection's attributes under instances and, under references, the attributes of
   * the objects those connections point to through getTo.
   */
  protected Response getInstancesAndTheirReferences(final HttpServletRequest servletRequest, final LogContext requestContext, List<String> PIDs)
	      throws WebApplicationException
{
	    final WebServiceContext cimContext = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
	    List<Map<String, Object>> value = null;
	    List<Map<String, Object>> valueWhere = null;
	    
	    try{
	    	final List<INavBusConnection> listconnection = NavBusUtil.getListOfNavBusConnectionsFromPIDs(cimContext,PIDs);
		    // Each connection is mapped to its target object, turned back into a PID and resolved
		    // again as an object, so valueWhere holds one attribute map per resolved target rather
		    // than per input PID.
		    valueWhere = AttributesUtilLWC.getAttributesByINavBus_bulk(cimContext, (List<INavBus>) (List) NavBusUtil.getListOfNavBusObjectsFromPIDs(cimContext,listconnection.stream().map(INavBusConnection::getTo).map(NavBusUtil::getPIDFromNavBus).collect(Collectors.toCollection(ArrayList::new))),null);
	    	
	    	// Connection attributes are read after the targets, from the connection list resolved
	    	// at the start of the block.
	    	value = AttributesUtilLWC.getAttributesByINavBus_bulk(cimContext, (List<INavBus>) (List) listconnection,null);

	    }
	    catch(final Exception exc){
	      requestContext.println(ExceptionUtil.getStackTrace(exc));
	      ExceptionUtil.ThrowWebApplicationException(null, 500, "Couldn't retrieve instances with PIDs " + String.join(", ", PIDs));
	    }
	    finally {
	    	AuthenticateUtilLWC.closeSession(cimContext);
	    }
	    
	    // The two lists are returned side by side under separate keys; nothing links an entry in
	    // instances to its entry in references except the data inside the maps.
	    Map<String, Object> map = new HashMap<>();
	    map.put("instances", value);
	    map.put("references", valueWhere);
	    
	    return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(cimContext, Response.ok(JsonUtil.convertToJsonString(map)));
	    
	  }
  /**
   * Creates a link between two references.
   * 
   * @param servletRequest
   * @param requestContext
   * @param businessType
   * @param parentPID
   * @param childPID
   * @param occurrence
   *            In case of "asmCanUse", the optional occurrence number
   * @param expression
   * @param flagText
   * @param payload
   * @return the newly created connection as JSON
   * @throws WebApplicationException
   * @throws Exception 
   */
  protected Response createConnection(final HttpServletRequest servletRequest, final LogContext requestContext,
      final String businessType,
      final String parentPID, final String childPID, final String occurrence, final String expression,
      final String flagText, final Map<String, Object> payload) throws WebApplicationException, Exception
  {
    // Dispatches on the DS-API-Version header: exactly 2.0 selects createConnectionNew, which
    // takes plain link type names and uses the payload; any other value or no header selects
    // createConnectionInternal, which takes prefixed names such as PROCESS_HistorizationLinkRefRef
    // and ignores the payload.
    Response response = null;
    // A null request is tolerated and treated as a call with no API version.
    final String apiVersion = (null != servletRequest) ? servletRequest.getHeader("DS-API-Version") : null;
    requestContext.println("createConnection, apiVersion: " + ((null != apiVersion) ? apiVersion : "NO API Version defined !!!"));
    
	if ( null != apiVersion && apiVersion.equals("2.0"))
		   response = createConnectionNew(servletRequest, requestContext, businessType, parentPID, childPID, occurrence, expression,
		              flagText, payload);
	else
	      response = createConnectionInternal(servletRequest, requestContext, businessType, parentPID, childPID, occurrence, expression,
	              flagText);


    return response;
  }

	
  /**
   * Version 2.0 path: authenticates once with the CSRF check, stores the link-authoring XML from
   * the payload in the context's custom data, then calls the RelationAuthUtilLWC method that
   * matches businessType. An unknown type yields a 400 carrying a plain message.
   */
  private Response createConnectionNew(final HttpServletRequest servletRequest, final LogContext requestContext,
	      final String businessType,
	      final String parentPID, final String childPID, final String occurrence, final String expression,
	      final String flagText, final Map<String, Object> payload) throws WebApplicationException, Exception {

	  Response response = null;
	  // Defaults for the time-constraint case: occurrence 1 and flag true unless expression and
	  // flagText supply other values.
	  int iOcc = 1;
	  boolean flag = true;
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	  
	  // Runs before the dispatch so the configuration is already stored in the context that each
	  // branch receives.
	  ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(context,payload, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");

	  requestContext.println("createConnectionNew, type: " + businessType);
	  if ("ProductImplementLink".equals(businessType)) {
		  
		  response = RelationAuthUtilLWC.createProcessProductScope(context, parentPID, childPID);
		  
	  } else if ("ResultingProductLink".equals(businessType)) {

		  response = RelationAuthUtilLWC.createProcessProductResultingProductLink(context, parentPID, childPID);

	  } else if ("MfgProcessAlternate".equals(businessType)) {
		  
		  response = RelationAuthUtilLWC.createAlternateProcess(context, parentPID, childPID);
	  	
	  } else if ("HistorizationLinkRefRef".equals(businessType)) {

		  response = RelationAuthUtilLWC.createHistorizationLink(context, parentPID, childPID);

	  } else if ("ProcessImplementLink".equals(businessType)) {


			  // Passes true as the last argument, the same value the protected
			  // createSystemProcessScope forwards.
			  response = RelationAuthUtilLWC.createSystemProcessScope(context,parentPID, childPID, true);
		 	  
	  } else if ("ProductImplementLinkOcc".equals(businessType)) {
		  
				  // childPID must be a JSON array text here: a value of two quoted PIDs inside
				  // brackets becomes a two-element array; a value without an opening bracket gets
				  // a bare 500 with no body.
				  if(childPID.contains("[")) {
					  
					  requestContext.println("List as argument");
					  List<?> cilList = JsonUtil.jsonToList(childPID);
					  String[] arr = new String[cilList.size()];
					  for (int i = 0; i < arr.length; i++) {
						// Each element is cast to String, so a number or object inside the JSON
						// array fails with ClassCastException.
						arr[i]=(String) cilList.get(i);
						requestContext.println("arr["+i+"]="+arr[i]);
					}
					  response = RelationAuthUtilLWC.createProcessProductImplement(context, parentPID, arr);
				  }else {

					  response = Response.serverError().build();
				  }

	  } else if ("ProcessImplementLinkOcc".equals(businessType)) {

		  // Both arguments are comma-separated PID lists: p1,p2 and c1 become the arrays {p1, p2}
		  // and {c1}; an empty argument gets a bare 500. The payload is forwarded here, unlike the
		  // version-1 path.
		  if (!parentPID.isEmpty() && !childPID.isEmpty()) {
			  response = RelationAuthUtilLWC.createOperationProcessImplement(context, parentPID.split(","), childPID.split(","), payload);
		  } else {
			  response = Response.serverError().build();
		  }
	  } else if ("DELLmiProductionSystemOutputCnxToMBOM".equals(businessType)) {

		  response = RelationAuthUtilLWC.createSystemOutput(context, parentPID, childPID);

	  } else if ("PLMReqSpecifyHowToCnx".equals(businessType)) {

		  response = RelationAuthUtilLWC.createRequirementHowToLink(context, parentPID, childPID);

	  } else if ("DELLmiTimeConstraintCnx".equals(businessType)) {

		  if ((null != expression) && (!expression.isEmpty())) {
			  // For this link type the occurrence travels in expression, so 3 becomes 3; a
			  // non-numeric value throws NumberFormatException out of the method.
			  iOcc = Integer.parseInt(expression);
		  } 

		  if ((null != flagText) && (!flagText.isEmpty())) {
			  // Boolean.parseBoolean gives true only for the text true in any letter case, so yes
			  // or 1 give false.
			  flag = Boolean.parseBoolean(flagText);
		  } 

		  response = RelationAuthUtilLWC.createTimeConstraintForOperations(context, parentPID, childPID, iOcc, flag);

	  } else if ("DELLmiMaterialPathCnxCust".equals(businessType)) {

		  response = RelationAuthUtilLWC.createProductFlowForSystems(context, parentPID, childPID);

	  } else if ("DELAsmProcessCanUseCnx".equals(businessType)) {

		  // The parent's type selects the link: process references get a capable-resource link,
		  // system or operation references get a primary capable-resource link with the payload;
		  // for any other type no branch runs and response stays null.
		  String parentType = NavBusUtil.getTypeFromNavBus(NavBusUtil.getNavBusObjectFromPID(context,parentPID));

		  if (TypesUtil.isProcessReferenceType(context, parentType)) {

			  response = RelationAuthUtilLWC.createCapableResourceForProcess(context, parentPID, childPID);

		  } else if (TypesUtil.isSystemReferenceType(context, parentType) || TypesUtil.isOperationReferenceType(context, parentType)) {

			  response = RelationAuthUtilLWC.createPrimaryCapableResourceLink(context, parentPID, childPID, payload);
		  }

	  } else if ("SecondaryCandidateResourceLink".equals(businessType)) {

		  // Secondary links always go to the same utility call, without the parent-type check used
		  // for the primary link.
		  response = RelationAuthUtilLWC.createSecondaryCapableResourceLink(context, parentPID, childPID, payload);

	  } else if ("CapableResourcesStructureLink".equals(businessType)) {

		  // Only parentPID is used; the structure link is created for the work-plan system alone.
		  response = RelationAuthUtilLWC.createCapableRscStructureForWorkPlanSystem(context, parentPID);

	  } else if ("DELMfgResponsibilityCnx".equals(businessType)) {

		  // Same type split as DELAsmProcessCanUseCnx, choosing process or system responsibility;
		  // other parent types leave response null.
		  String parentType = NavBusUtil.getTypeFromNavBus(NavBusUtil.getNavBusObjectFromPID(context,parentPID));

		  if (TypesUtil.isProcessReferenceType(context, parentType)) {

			  response = RelationAuthUtilLWC.createMfgResponsibilityForProcess(context, parentPID, childPID);

		  } else if (TypesUtil.isSystemReferenceType(context, parentType) || TypesUtil.isOperationReferenceType(context, parentType)) {

			  response = RelationAuthUtilLWC.createMfgResponsibilityForSystem(context, parentPID, childPID);
		  }
	  
		}else if ("DELFmiMfgSubstituteCnx".equals(businessType)) {
  
  
			response = RelationAuthUtilLWC.createMfgSubstituteForProcess(context, parentPID, childPID);
  
		}else if ("DELAssetsStructureLink".equals(businessType)) {
  
  
			response = RelationAuthUtilLWC.createCapableResourceAssetsStructureLinkForSystem(context, parentPID, childPID);
  
		}  
	  
	  else {

		  // The status is 400, and the message names the unsupported type so the client can tell
		  // it from other failures.
		  final String errorMsg = businessType + " link is not supported";
		  requestContext.println(errorMsg);
		  response = Response.status(400).entity(errorMsg).type("application/json").build();
	  }


	  return response;
  }
  
  /**
   * Write call with CSRF check; the list is passed unchanged to
   * RelationAuthUtilLWC.createResourceDetail.
   */
  public Response createResourceDetail(final HttpServletRequest servletRequest, final LogContext requestContext, List listCapaRscConnDetail) {

	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	  return RelationAuthUtilLWC.createResourceDetail(context, listCapaRscConnDetail);
  }
  
  /**
   * Requires only the MGA license set, narrower than the MFN_MGA set that most write endpoints
   * here use.
   */
  public Response createHOPMfgItemPartialScope(final HttpServletRequest servletRequest, final LogContext requestContext,
		  List listItemWoIdAndOpIdWoScope, List scopePIDs) {

	    WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MGA_licensesSet, true);
	    
	    return RelationAuthUtilLWC.createHOPMfgItemPartialScope(context, listItemWoIdAndOpIdWoScope, scopePIDs);
  }
  
  
  /**
   * Version-1 dispatch: businessType starts with a prefix such as PROCESS_, SYSTEM_, OPERATION_,
   * PART_, RESOURCE_ or PRODUCT_ and may end in _inverse. Most _inverse variants swap parentPID
   * and childPID before calling the same helper, so PROCESS_HistorizationLinkRefRef_inverse with
   * parent A and child B creates the link from B to A. Each helper authenticates on its own, so
   * this method makes no authentication call itself.
   */
  private Response createConnectionInternal(final HttpServletRequest servletRequest, final LogContext requestContext, final String businessType,
		      final String parentPID, final String childPID, final String occurrence, final String expression,
		      final String flagText) {
 
		Response response = null;
		// atEnd is fixed to true for every helper call below that takes it.
		Boolean atEnd = true;
		int iOcc = 1;
		boolean flag = true;

		requestContext.println("createConnectionInternal, type: " + businessType);

		if ("PROCESS_MfgProcessAlternate".equals(businessType)) {
			
			response = createAlternateProcess(servletRequest, requestContext, parentPID, childPID, atEnd);
			
		} else if ("PROCESS_MfgProcessAlternate_inverse".equals(businessType)) {
			  
			  response = createAlternateProcess(servletRequest, requestContext, childPID, parentPID, atEnd);
			
		} else if ("PROCESS_HistorizationLinkRefRef".equals(businessType)) {
			  
			  response = createHistorizationLink(servletRequest, requestContext, parentPID, childPID, atEnd);
			
		} else if ("PROCESS_HistorizationLinkRefRef_inverse".equals(businessType)) {
			  
			  response = createHistorizationLink(servletRequest, requestContext, childPID, parentPID, atEnd);
			  
		} else if ("PLMReqSpecifyHowToCnx".equals(businessType)) {
			
			  // Arguments are handed over swapped: childPID is the operation and parentPID the
			  // requirement, whereas the version-2 path passes parentPID first.
			  response = createRequirementHowToLink(servletRequest, requestContext, childPID, parentPID);
			  
		} else if ("PROCESS_DELAsmProcessCanUseCnx".equals(businessType)) {
		  
		  if ((null != occurrence) && (!occurrence.isEmpty())) {
			  // Here the occurrence comes from the occurrence argument, unlike the time constraint
			  // below, which reads it from expression.
			  iOcc = Integer.parseInt(occurrence);
		  } 
		  response = createCapableResourceForProcess(servletRequest, requestContext, parentPID, childPID, iOcc);

		} else if (("PROCESS_ProductImplementLink".equals(businessType))||
				("PART_ProductImplementLink".equals(businessType)) ||
				("RESOURCE_ProductImplementLink".equals(businessType)) ||
				("PRODUCT_ProductImplementLink".equals(businessType))) {
			
			  response = createProcessProductScope(servletRequest, requestContext, parentPID, childPID);
			  
		} else if (("PROCESS_ProductImplementLink_inverse".equals(businessType)) ||
				("PART_ProductImplementLink_inverse".equals(businessType)) ||
				("RESOURCE_ProductImplementLink_inverse".equals(businessType)) ||
				("PRODUCT_ProductImplementLink_inverse".equals(businessType))) {
			  
			  response = createProcessProductScope(servletRequest, requestContext, childPID, parentPID);
			  
		} else if (("PROCESS_ProductImplementLinkOcc".equals(businessType))||
				("PART_ProductImplementLinkOcc".equals(businessType)) ||
				("RESOURCE_ProductImplementLinkOcc".equals(businessType)) ||
				("PRODUCT_ProductImplementLinkOcc".equals(businessType))) {
			
			  // Same JSON array handling as the version-2 path: a bracketed list of PIDs becomes a
			  // String array, anything else gets a bare 500.
			  if(childPID.contains("[")) {
				  
				  requestContext.println("List as argument");
				  List<?> cilList = JsonUtil.jsonToList(childPID);
				  String[] arr = new String[cilList.size()];
				  for (int i = 0; i < arr.length; i++) {
					arr[i]=(String) cilList.get(i);
					requestContext.println("arr["+i+"]="+arr[i]);
				}
				  response = createProcessProductImplement(servletRequest, requestContext, parentPID, arr);
			  }else {

				  response = Response.serverError().build();
			  }
			  
		} else if (("PROCESS_ProductImplementLinkOcc_inverse".equals(businessType)) ||
				("PART_ProductImplementLinkOcc_inverse".equals(businessType)) ||
				("RESOURCE_ProductImplementLinkOcc_inverse".equals(businessType)) ||
				("PRODUCT_ProductImplementLinkOcc_inverse".equals(businessType))) {

			  // The inverse variants of this link pass parentPID and childPID in the same order as
			  // the direct variants above.
			  if(childPID.contains("[")) {
				  
				  requestContext.println("List as argument");
				  List<?> cilList = JsonUtil.jsonToList(childPID);
				  String[] arr = new String[cilList.size()];
				  for (int i = 0; i < arr.length; i++) {
					arr[i]=(String) cilList.get(i);
					requestContext.println("arr["+i+"]="+arr[i]);
				}
				  response = createProcessProductImplement(servletRequest, requestContext, parentPID, arr);
			  } else {
				  response = Response.serverError().build();  
			  }

		 } else if ("PROCESS_ProcessImplementLink_inverse".equals(businessType)) {

			// Request from the process side: childPID is the system and parentPID the process, so
			// they are swapped into system-then-process order.
			response = createSystemProcessScope(servletRequest, requestContext, childPID, parentPID, atEnd);

		 } else if ("PROCESS_DELLmiProductionSystemOutputCnxToMBOM_inverse".equals(businessType)) {

			// Swapped so the system PID comes first and the manufacturing BOM second, matching
			// createSystemOutput.
			response = createSystemOutput(servletRequest, requestContext, childPID, parentPID);
		
		 } else if ("SYSTEM_ProcessImplementLink".equals(businessType)) {
				
			response = createSystemProcessScope(servletRequest, requestContext, parentPID, childPID, atEnd);
			  
		} else if (("SYSTEM_HistorizationLinkRefRef".equals(businessType))||
				("OPERATION_HistorizationLinkRefRef".equals(businessType))) {
		
			response = createHistorizationLink(servletRequest, requestContext, parentPID, childPID, atEnd);
		  
		  } else if (("SYSTEM_HistorizationLinkRefRef_inverse".equals(businessType))||
				  ("OPERATION_HistorizationLinkRefRef_inverse".equals(businessType))) {
		  
			  response = createHistorizationLink(servletRequest, requestContext, childPID, parentPID, atEnd);
		  
		  } else if (("SYSTEM_DELAsmProcessCanUseCnx".equals(businessType))||
				  ("OPERATION_DELAsmProcessCanUseCnx".equals(businessType))) {
		  
			  if ((null != occurrence) && (!occurrence.isEmpty())) {
				  iOcc = Integer.parseInt(occurrence);
			  } 
			  // The occurrence is parsed from the occurrence argument and passed on together with
			  // atEnd true.
			  response = createPrimaryCapableResourceLink(servletRequest, requestContext, parentPID, childPID, iOcc, true);
			  
		  } else if (("SYSTEM_DELLmiProductionSystemOutputCnxToMBOM".equals(businessType))||
				  ("OPERATION_DELLmiProductionSystemOutputCnxToMBOM".equals(businessType))) {

			  response = createSystemOutput(servletRequest, requestContext, parentPID, childPID);
				  
		 } else if ("OPERATION_DELLmiTimeConstraintCnx".equals(businessType)) {
			  
			  if ((null != expression) && (!expression.isEmpty())) {
					  iOcc = Integer.parseInt(expression);
			  } 

			  if ((null != flagText) && (!flagText.isEmpty())) {
					  flag = Boolean.parseBoolean(flagText);
			  } 
			  // Both the occurrence and the flag are parsed above with the same defaults as in
			  // createConnectionNew.
			  response = createTimeConstraintForOperations(servletRequest, requestContext, parentPID, childPID, iOcc, flag);

		  } else if ("SYSTEM_DELLmiMaterialPathCnxCust".equals(businessType)) {

			  response = createProductFlowForSystems(servletRequest, requestContext, parentPID, childPID);

		  } else if (("OPERATION_ProcessImplementLinkOcc".equals(businessType))){

				  // Comma-separated lists as in the version-2 path; the payload is not available
				  // on this path.
				  if((!parentPID.isEmpty()) && (!childPID.isEmpty())) {
					  response = createOperationProcessImplement(servletRequest, requestContext, parentPID.split(","), childPID.split(","));
				  } else {
					  response = Response.serverError().build();  
				  }

		  } else if ("PROCESS_ProcessImplementLinkOcc_inverse".equals(businessType)) {

				  if((!parentPID.isEmpty()) && (!childPID.isEmpty())) {
					  // Inverse of OPERATION_ProcessImplementLinkOcc: childPID lists the source
					  // operations and parentPID the targets.
					  response = createOperationProcessImplement(servletRequest, requestContext, childPID.split(","), parentPID.split(","));
				  } else {
					  response = Response.serverError().build();  
				  }
		  } else if (("RESOURCE_HistorizationLinkRefRef".equals(businessType))) {
				  
				  response = createHistorizationLink(servletRequest, requestContext, parentPID, childPID, atEnd);
				  
		  } else if (("RESOURCE_HistorizationLinkRefRef_inverse".equals(businessType))) {
				  
				  response = createHistorizationLink(servletRequest, requestContext, childPID, parentPID, atEnd);
	
		  } else {
		  
			  final String errorMsg = businessType + " link is not supported";
			  requestContext.println(errorMsg);
			  response = Response.status(400).entity(errorMsg).type("application/json").build();
		  }

    return response;
  }
  /**
   * Creates Scope Link between two references for Process Modeling
   *  
   * @param servletRequest
   * @param requestContext
   * @param functionPID
   * @param productPID
   * @return
   * @throws WebApplicationException
   */
  protected Response createProcessProductScope(final HttpServletRequest servletRequest, final LogContext requestContext,
		      final String functionPID, final String productPID) throws WebApplicationException
  {
	// Each of these single-link helpers runs its own authenticateLWCInternal with the CSRF check
	// and the MFN_MGA license set, so a request that reaches one through createConnectionInternal
	// is authenticated once.
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
    return RelationAuthUtilLWC.createProcessProductScope(context, functionPID, productPID);
  }

  
  /**
   * Creates ProductImplement Links between one reference and a list of references for Process Modeling
   * 
   * @param servletRequest
   * @param requestContext
   * @param functionPID
   * @param productPID
   * @return the newly created connection as JSON
   * @throws WebApplicationException
   */
  protected Response createProcessProductImplement(final HttpServletRequest servletRequest, final LogContext requestContext,
		      final String functionPID, final String[] productPID) throws WebApplicationException
  {
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
    // productPID is the array built from the JSON list in the callers above.
    return RelationAuthUtilLWC.createProcessProductImplement(context, functionPID, productPID);
  }
  
  /**
   * Creates Scope Link between two references for Operation Modeling
   *  
   * @param servletRequest
   * @param requestContext
   * @param systemPID
   * @param processPID
   * @return
   */
  protected Response createSystemProcessScope(final HttpServletRequest servletRequest, final LogContext requestContext, final String systemPID,
			          final String processPID, final boolean checkPropagationState) {
  
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	  // Forwards true as the last argument of RelationAuthUtilLWC.createSystemProcessScope.
	  return RelationAuthUtilLWC.createSystemProcessScope(context, systemPID, processPID, true);
  }
 /**
 * Create Primary Capability Resource For Resource Modeling
 * 
 * @param servletRequest
 * @param systemRefPID
 * @param resourcePID
 * @param occurrence
 * @param atEnd
 * @return
 * @throws WebApplicationException
 */
protected Response createPrimaryCapableResourceLink(final HttpServletRequest servletRequest, final LogContext requestContext, final String systemRefPID, final String resourcePID, final int occurrence, final boolean atEnd) 
		  throws WebApplicationException
  {
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
    // The payload argument is null because this path receives none.
    return RelationAuthUtilLWC.createPrimaryCapableResourceLink(context, systemRefPID, resourcePID, null);
  }
 
/**
* Set Preferred Capability Resource flag to True
* @param servletRequest
* @param capabilityInstanceID
* @return
* @throws WebApplicationException
*/
protected Response setPreferred(final HttpServletRequest servletRequest,final LogContext requestContext, final String capabilityInstanceID ) 
		  throws WebApplicationException
  {
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
    // Marks the capability instance given by its PID as preferred.
    return RelationAuthUtilLWC.setPreferred(context, capabilityInstanceID);
  }

/**
* Set Resource Usage Attribute on Primary Capability Resource
* @param servletRequest
* @param capabilityInstanceID, rscUsageType
* @return
* @throws WebApplicationException
*/
protected Response setResourceUsage(final HttpServletRequest servletRequest,final LogContext requestContext, final String capabilityInstanceID, final String rscUsageType, final String keyInGroup) 
		  throws WebApplicationException
{
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	// rscUsageType and keyInGroup are passed through unchanged to the utility.
	return RelationAuthUtilLWC.setResourceUsage(context, capabilityInstanceID, rscUsageType, keyInGroup);
}

/**
* Create Historization Link between two references
* @param servletRequest
* @param parentRef
* @param childRef
* @return
* @throws WebApplicationException
*/
protected Response createHistorizationLink(final HttpServletRequest servletRequest,final LogContext requestContext, final String parentRef, final String childRef, final boolean atEnd) 
		throws WebApplicationException
{
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	// The link direction is parentRef to childRef; callers reverse them for the _inverse types.
	return RelationAuthUtilLWC.createHistorizationLink(context, parentRef, childRef);
}

/**
* Create Time Constraint Link from Operation to Operation
* @param servletRequest
* @param parentOpRef
* @param childOpRef
* @param occurrence
* @param strTimeConstraint
* @return
* @throws WebApplicationException
*/
protected Response createTimeConstraintForOperations(final HttpServletRequest servletRequest,final LogContext requestContext, final String parentOpRef, final String childOpRef, final int occurrence, final boolean strTimeConstraint) 
		throws WebApplicationException
{
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	// strTimeConstraint is a boolean despite its name; it carries the flag parsed from flagText.
	return RelationAuthUtilLWC.createTimeConstraintForOperations(context, parentOpRef, childOpRef, occurrence, strTimeConstraint);
}

/**
* Create Product Flow link Between product and systems
* @param servletRequest
* @param parentSystemRef
* @param childSystemRef
* @return
* @throws WebApplicationException
*/
protected Response createProductFlowForSystems(final HttpServletRequest servletRequest,final LogContext requestContext, final String parentSystemRef, final String childSystemRef) 
		throws WebApplicationException
{
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	// Creates the product flow from parentSystemRef to childSystemRef.
	return RelationAuthUtilLWC.createProductFlowForSystems(context, parentSystemRef, childSystemRef);
}

/**
* Create process Implement link between Operation and OperationN1
* @param servletRequest
* @param sourceOperationRef
* @param targetOperationRef
* @return
* @throws WebApplicationException
*/
protected Response createOperationProcessImplement(final HttpServletRequest servletRequest,final LogContext requestContext, final String[] sourceOperationRef, final String[] targetOperationRef) 
		throws WebApplicationException
{
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	// Both arguments are arrays, so one call can link several source operations to several
	// targets; the payload argument is null.
	return RelationAuthUtilLWC.createOperationProcessImplement(context, sourceOperationRef, targetOperationRef, null);
}

/**
* Create System output Link from system to MBOM
* @param servletRequest
* @param sourceSystemRef
* @param targetBOMRef
* @return
* @throws WebApplicationException
*/
protected Response createSystemOutput(final HttpServletRequest servletRequest,final LogContext requestContext, final String sourceSystemRef, final String targetBOMRef) 		
		throws WebApplicationException
{
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	// Source is the system reference, target the manufacturing BOM reference.
	return RelationAuthUtilLWC.createSystemOutput(context, sourceSystemRef, targetBOMRef);
}

/**
* Create Capable Resource Link from operation/system to Process/System
* @param servletRequest
* @param operationProcessRef
* @param CapableResourceRef
* @param occurrence
* @return
* @throws WebApplicationException
*/
protected Response createCapableResourceForProcess(final HttpServletRequest servletRequest,final LogContext requestContext, final String operationProcessRef, final String CapableResourceRef, final int occurrence) 		
		throws WebApplicationException
{
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	// The occurrence parameter is not part of the utility call; only the two references are
	// passed.
	return RelationAuthUtilLWC.createCapableResourceForProcess(context, operationProcessRef, CapableResourceRef);
}

/**
* Create Alternate Process Link between process
* @param servletRequest
* @param operationProcessRef
* @param operationProcessAlternateRef
* @param atEnd
* @return
* @throws WebApplicationException
*/
protected Response createAlternateProcess(final HttpServletRequest servletRequest,final LogContext requestContext, final String operationProcessRef, final String operationProcessAlternateRef, final boolean atEnd) 		
		throws WebApplicationException
{
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	// The alternate process is linked to operationProcessRef; the order of the two PIDs sets which
	// one is the alternate.
	return RelationAuthUtilLWC.createAlternateProcess(context, operationProcessRef, operationProcessAlternateRef);
}

/**
* Create link from Requirement to Operation
* @param servletRequest
* @param MBOMOperationPID
* @param requirementPID
* @return
* @throws WebApplicationException
*/
protected Response createRequirementHowToLink(final HttpServletRequest servletRequest,final LogContext requestContext, final String MBOMOperationPID, final String requirementPID) 		
		throws WebApplicationException
{
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	// MBOMOperationPID comes first, then the requirement.
	return RelationAuthUtilLWC.createRequirementHowToLink(context, MBOMOperationPID, requirementPID);
}

/**
* Get connection from it's PID
* 
* @param servletRequest
* @param connectionID
* @return
* @throws WebApplicationException
*/

protected Response getConnection(final HttpServletRequest servletRequest,final LogContext requestContext, final String connectionID) 
		  throws WebApplicationException
  {
    
	// Read call with the widest MFN_MGA_XEN_XSR set, so a fresh CSRF token is stored; the Response
	// comes straight from RelationNavUtilLWC.
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, false);
	return RelationNavUtilLWC.getConnection(context, connectionID);
  }
  
  /**
	 * Creates a reference, with or without the business logic call
	 *
	 * @param servletRequest
	 * @param requestContext
	 * @param type
	 * @param unusedChildID
	 * @param refInputs
	 * @return
	 */
	protected Response createRef(final HttpServletRequest servletRequest, final LogContext requestContext, final String type,
			final String unusedChildID, final Map<String, Object> refInputs, boolean oneDelmiaAggregationMode, boolean blcalled) throws WebApplicationException{
		// Needs the MFN_MGA_FLRFacet license set. The aggregation mode is stored as the text true
		// or false under oneDelmiaAggregationMode so later calls on this context find it, and
		// blcalled chooses createRef or createRefWithoutBLCall.
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_FLRFacet_licensesSet, true);
		context.setCustomData("oneDelmiaAggregationMode", Boolean.toString(oneDelmiaAggregationMode)); 

		if (blcalled)
			return ReferenceAuthUtilLWC.createRef(context, type, refInputs);
		else
			return ReferenceAuthUtilLWC.createRefWithoutBLCall(context, type, refInputs);
	}
	
	
	protected Response createRefWithoutBLCall(final HttpServletRequest servletRequest, final LogContext requestContext, final String type,
			final String unusedChildID, final Map<String, Object> refInputs, boolean oneDelmiaAggregationMode) throws WebApplicationException{
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_FLRFacet_licensesSet, true);
		context.setCustomData("oneDelmiaAggregationMode", Boolean.toString(oneDelmiaAggregationMode)); 
			
		// Same as createRef with blcalled false.
		return ReferenceAuthUtilLWC.createRefWithoutBLCall(context, type, refInputs);
	}
	
	protected Response getProxy(final HttpServletRequest servletRequest, final LogContext requestContext, final String type, String flag, boolean oneDelmiaAggregationMode)
		      throws WebApplicationException
		{
			// Read call: stores the aggregation mode like createRef, then returns the proxy for
			// the given type; flag is not part of the utility call.
			WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_FLRFacet_licensesSet, false);
			context.setCustomData("oneDelmiaAggregationMode", Boolean.toString(oneDelmiaAggregationMode)); 

			return ReferenceAuthUtilLWC.getProxy(context, type);
		}

		/**
		 * Inserts a new reference
		 *
		 * @param servletRequest
		 * @param requestContext
		 * @param type
		 * @param connectionType
		 * @param refInputs
		 * @param parentID
		 * @param numberOfInstances
		 * @return
		 */
		protected Response insertRef(final HttpServletRequest servletRequest, final LogContext requestContext, final String type,
				final String connectionType, final Map<String, Object> refInputs, final String parentID,
				final int numberOfInstances, boolean oneDelmiaAggregationMode, boolean executeBLCall) {
			Response response = null;

			final WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_FLRFacet_licensesSet, true);
			// The aggregation mode and executeBLCall are passed as arguments here rather than
			// stored in custom data.
			response = InstanceAuthUtilLWC.insertRef(context, type, connectionType, refInputs, parentID, numberOfInstances, oneDelmiaAggregationMode, executeBLCall);

			return response;
		}

		/**
		 * Inserts an existing reference
		 * 
		 * @param servletRequest
		 * @param requestContext
		 * @param type              Type of the instance
		 * @param connectionType
		 * @param parentID          Target parent of the link
		 * @param destinationUniqueId Id of the object to link
		 * @return
		 */
		protected Response insertExistingRef(final HttpServletRequest servletRequest, final LogContext requestContext,
				final String type, final String connectionType, final String parentID,
				final String destinationUniqueId, final boolean oneDelmiaAggregationMode, final boolean skipScopeCheck) {
			Response response = null;

			final WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_FLRFacet_licensesSet, true);
			// SkipScopeCheck is stored as a Boolean object, whereas oneDelmiaAggregationMode
			// elsewhere is stored as text.
			context.setCustomData("SkipScopeCheck", skipScopeCheck);
			response = InstanceAuthUtilLWC.insertExistingRef(context, type, connectionType, parentID,
					destinationUniqueId, oneDelmiaAggregationMode);

			return response;
		}

		/**
		 * Inserts several existing references
		 * 
		 * @param servletRequest
		 * @param requestContext
		 * @param body           Array of input maps.
		 * @return instances PIDs as JSON array or a Web App Exception representation.
		 */
		protected Response insertExistingRefs(final HttpServletRequest servletRequest, final LogContext requestContext,
				final List body, final boolean oneDelmiaAggregationMode, final boolean skipScopeCheck) {
			Response response = null;

			final WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_FLRFacet_licensesSet, true);
			context.setCustomData("SkipScopeCheck", skipScopeCheck);
			// Bulk version of insertExistingRef: body is the list of input maps, each handled by
			// InstanceAuthUtilLWC.insertExistingRefs.
			response = InstanceAuthUtilLWC.insertExistingRefs(context, body, oneDelmiaAggregationMode);

			return response;
		}
  
  /**
   * Link and scope in the same session.
   * 
   * @param servletRequest
   * @param requestContext
   * @param body Map holding payload
   * @return instances as JSON or a Web App Exception representation.
   */
  protected Response consumeReferenceWithScopeLink(final HttpServletRequest servletRequest, final LogContext requestContext,
      final Map<String, ?> body) {
    // Starts as a bare 500 so the method has a reply even when no branch below replaces it.
    Response response = Response.serverError().build();
    WebServiceContext context = null;
    boolean bTransactionCommited = false;

    try {
      context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
      
      // Store the link authoring XML configuration given in the payload
      ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(context, body, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
    
      // The payload map is cast to Map of String to Object for the utility; the link-authoring XML
      // was stored just before from the same payload.
      response = InstanceAuthUtilLWC.consumeReferenceWithScopeLink(context, (Map<String, Object>) body);
      // Commits only when the utility left a transaction open; bTransactionCommited then stops the
      // finally block from aborting it.
      if (context.getContext().isTransactionActive()) {
        AuthenticateUtilLWC.commitContext(context);
        bTransactionCommited = true;
      }
    } catch (final WebApplicationException webAppExc) {
      // Rethrown unchanged so its own response reaches the client; the finally block still aborts
      // and closes.
      throw webAppExc;
    } catch (final CommonWebException comWebExc) {
      // CommonWebException is converted by ExceptionUtil using its root cause.
      ExceptionUtil.ThrowExceptionWithRootCause(context, comWebExc);
    } catch (final Exception exc) {
      // Other exceptions become an error response from ExceptionUtil.printException, logged on the
      // context's LogContext.
      return ExceptionUtil.printException(exc, context.getLogContext());
    } finally {
      if (null != context) {
        // Any path that did not commit aborts the transaction before the session is closed.
        if (false == bTransactionCommited) {
          AuthenticateUtilLWC.abortContext(context);
        }
    	  AuthenticateUtilLWC.closeSession(context);
      }
      // The request log is stopped in every case, including when authentication threw and context
      // is still null.
      requestContext.stop();
    }

    return response;
  }


  protected Response createEngMadeFromItem(final HttpServletRequest servletRequest, final LogContext requestContext,
	      final Map<String, ?> body) {
	    // Same commit-or-abort pattern as consumeReferenceWithScopeLink, delegating to
	    // InstanceAuthUtilLWC.createEngMadeFromItem.
	    Response response = Response.serverError().build();
	    WebServiceContext context = null;
	    boolean bTransactionCommited = false;

	    try {
	    	context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
		    
	    	// Store the link authoring XML configuration given in the payload
	        ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(context, body, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
	      
	      response = InstanceAuthUtilLWC.createEngMadeFromItem(context, (Map<String, Object>) body);
	      if (context.getContext().isTransactionActive()) {
	        AuthenticateUtilLWC.commitContext(context);
	        bTransactionCommited = true;
	      }
	      
	    } catch (final WebApplicationException webAppExc) {
	      throw webAppExc;
	      
	    } catch (final CommonWebException comWebExc) {
	      ExceptionUtil.ThrowExceptionWithRootCause(context, comWebExc);
	    } catch (final Exception exc) {
	      return ExceptionUtil.printException(exc, context.getLogContext());
	    } finally {
	      if (null != context) {
	        if (false == bTransactionCommited) {
	          AuthenticateUtilLWC.abortContext(context);
	        }
	        AuthenticateUtilLWC.closeSession(context);
	      }
	      requestContext.stop();
	    }

	    return response;
	  }

  /**
   * Deletes the given instance and post-process a deletion event
   * 
   * @param servletRequest
   * @param referenceId             Id of the instance to delete
   * @return
   */
  protected Response delete(final HttpServletRequest servletRequest, final LogContext requestContext, final String referenceId) {
    // Deletes a reference or instance by PID. When the PID is a connection to an installation
    // type, work under effectivity is off and the environment variable
    // DELWEB_MFN_INSERT_INSTALL_WITH_EDRLINK is set to a non-empty value, the installation's
    // explicit design-rule link is deleted first. Errors come back as responses instead of
    // exceptions.
    Response response = null;
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, true);

    try {
      // Only connection PIDs are checked for the installation case; references go straight to the
      // deletion.
      if (NavBusUtil.isValidPID(context, referenceId, BaseKind.connection)) {
        final INavBusConnection nbc = NavBusUtil.getNavBusConnectionFromPID(context, referenceId);
        final String refType = NavBusUtil.getTypeFromNavBus(nbc.getTo());
        // The environment variable is read on each call, so changing it needs no restart of the
        // class, only of the process environment.
        if (TypesUtil.isInstallationType(context, refType) && false == CommonUtils.isWorkUnderEffectivityON(context)
            && UIUtil.isNotNullAndNotEmpty(System.getenv("DELWEB_MFN_INSERT_INSTALL_WITH_EDRLINK"))) {
          // delete the explicit design-rule link of the installation
          RelationAuthUtilLWC.deleteExplicitDRLink(context, nbc);
        }
      }
      
      response = EntityAuthUtilLWC.delete(context, referenceId);
    } catch (final WebApplicationException e) {
      // A WebApplicationException is returned as its response instead of being rethrown.
      response = e.getResponse();
    } catch (final Exception e) {
      response = ExceptionUtil.printException(e, context.getLogContext());
    } 

    return response;
  }
  
  /**
   * This operation should delete the given reference and 
   * all its linked references and post-processing from a deletion event
   *
   * @param servletRequest
   * @param requestContext
   * @param referenceId             ID of the reference to delete
   * @return operation success information or Web Exception
   */
  protected Response deleteDeep(final HttpServletRequest servletRequest, final LogContext requestContext, final String referenceId)
      throws WebApplicationException
  {
    // Deep deletion of the reference and the references linked to it is done by
    // EntityAuthUtilLWC.deleteDeep.
    final WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, true);
    return EntityAuthUtilLWC.deleteDeep(context, referenceId);
  }

  /**
   * Delete Link
   * 
   * @param servletRequest
   * @param requestContext
   * @param linkId         Id or External Id of the link to delete
   * @return operation success information or Web Exception
   */
  protected Response deleteLink(final HttpServletRequest servletRequest, final LogContext requestContext, final String linkId) throws WebApplicationException {
	WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	// linkId may be the link's ID or its external ID, as the documentation above states.
	return RelationAuthUtilLWC.deleteLink(context,linkId);
  }


  /**
   * Multiple Update
   * @param servletRequest
   * @param requestContext
   * @return operation success information or Web Exception
   * @throws WebApplicationException
   */
  protected Response multiUpdate(final HttpServletRequest servletRequest, final LogContext requestContext,final String instanceID, final Map<String, Object> payload) 
	      throws WebApplicationException {
		
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	  // Updates several attributes of one instance from the payload map.
	  return EntityAuthUtilLWC.multiUpdate(context, instanceID, payload);
  }


  /**
   * Multiple Mass Update
   * 
   * @param servletRequest
   * @param requestContext
   * @return operation success information or Web Exception
   * @throws WebApplicationException
   */
  protected Response multiMassUpdate(final HttpServletRequest servletRequest, final LogContext requestContext,
      final Map<String, Object> payload) throws WebApplicationException {
	  
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	  // Same as multiUpdate but the payload itself names the objects to update.
	  return EntityAuthUtilLWC.multiMassUpdate(context, payload);
  }
  
  /**
   * Function to return the PPR aggregation rules
   * 
   * @param servletRequest
   * @param requestContext
   * @param parentTypeName    Type name of the parent item.
   * @param connectionTypeName Connection type name between parent and child items.
   */   
  protected Response getChildTypes(final HttpServletRequest servletRequest, final LogContext requestContext,final String parentTypeName, final String connectionTypeName,final boolean oneDelmiaAggregationMode) 
	      throws WebApplicationException{
	  // Returns the aggregation rules from TypesUtil for the chosen mode.
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_FLRFacet_licensesSet, false);

	  return TypesUtil.getPPRAggregationRules(context, oneDelmiaAggregationMode);
  }

  /**
   * Returns the PPR types
   * 
   * @param servletRequest
   * @param requestContext
   */   
  protected Response getPPRTypes(final HttpServletRequest servletRequest, final LogContext requestContext) 
	      throws WebApplicationException
  {
	  // Response.fromResponse copies the TypesUtil response into a builder so the CSRF header can
	  // be added before it is built again.
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_WKB_FLRFacet_licensesSet, false);
	  return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.fromResponse(TypesUtil.getPPRTypes(context)));
	  
  }
  
  
  /**
   * Get list of derived Types
   * 
   * @param request
   * @param requestContext
   * @param typeName
   * @throws WebApplicationException
   */  
	protected Response getDerivedTypes(final HttpServletRequest request, final LogContext requestContext, final String typeName) throws WebApplicationException {

		// Uses the inherited authenticate directly: no transaction start, no license or CSRF
		// check, and no modeler session.
		Context context = null;
		try {
			context = authenticate(request);

		} catch (final Exception exc) {
			// Case: Couldn't authenticate, context is null!
	      requestContext.println("Exception caught during authentication: " + exc.getMessage());
	      // An authentication failure becomes a 401, as in authenticate2Try.
	      ExceptionUtil.ThrowWebApplicationException(null, 401, "Couldn't authenticate, context is null");
		}

		final WebServiceContext wsc = new WebServiceContext(this, request, context, null, requestContext);
		return TypesUtil.getDerivedTypes(wsc, typeName);
	}

  /**
   * Expand First level of a reference: instances and references
   * 
   * @param servletRequest
   * @param requestContext
   * @param ID
   * @param expandLevel expand level
   * @return
   */

  protected Response getChildren(final HttpServletRequest servletRequest, final LogContext requestContext, final String ID,
      final String expandLevel)
  {
	// Uses authenticateLWC, so the MGA license set and CSRF token storage apply.
	WebServiceContext context = authenticateLWC(servletRequest, requestContext);
    	
    // expandLevel defaults to -1 when missing or empty; the text 2 becomes 2, and non-numeric text
    // throws NumberFormatException.
    int iExpandLevel = -1;
    if ((null != expandLevel) && (false == expandLevel.isEmpty())) {
        iExpandLevel = Integer.parseInt(expandLevel);
    }
    
    InstanceNavUtilLWC.AttributeExpandOptions opts = new InstanceNavUtilLWC.AttributeExpandOptions();
    // Children come back unordered; getDescendants lets the caller choose.
    opts.ordered = false;
    return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.fromResponse(InstanceNavUtilLWC.getChildren(context, ID, iExpandLevel,opts)));
    
  }

  /**
   * Get a multi-level view of an aggregation tree: descendants as references
   * 
   * @param servletRequest
   * @param requestContext
   * @param ID
   * @param depth
   * @return
   */
  protected Response getDescendants(final HttpServletRequest servletRequest, final LogContext requestContext, final String ID,
  final int depth,final boolean ordered,final boolean includeXcadDrawings) throws WebApplicationException
  {
	 // The options carry ordering and whether xCAD drawings are included; depth is passed
	 // separately.
	 InstanceNavUtilLWC.AttributeExpandOptions opts = new InstanceNavUtilLWC.AttributeExpandOptions();
     opts.ordered = ordered;
     opts.includeXcadDrawings = includeXcadDrawings;
     WebServiceContext context = authenticateLWC(servletRequest, requestContext);
	 return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,Response.fromResponse(InstanceNavUtilLWC.getDescendants(context, ID, depth, opts)));
	 
  }

  /**
   * Replace command entry point
   * @param servletRequest
   * @param requestContext
   * @param body
   * @param type
   * @return
   */
  protected Response replace(final HttpServletRequest servletRequest, final LogContext requestContext, final Map<String, Object> body,final PPRRestServiceConstants.ReplaceType type) 
  {
	// Stores the link-authoring XML, then runs the replace command through MfgItemUpdate. Any
	// exception aborts the transaction before the session is closed; a WebApplicationException is
	// rethrown, others become an error response.
	WebServiceContext context = authenticateLWC(servletRequest, requestContext);
	Response response =null;

	
	try {
		// Store the link authoring XML configuration given in the payload
	    ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(context, body, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
	  
	  MfgItemUpdate mfgItemUpdate = new MfgItemUpdate(context);
	  // type selects the kind of replace among the PPRRestServiceConstants.ReplaceType values.
	  response = mfgItemUpdate.replaceCmdEntryPoint(body, type);
	  
	} catch (WebApplicationException webAppExc) {
		AuthenticateUtilLWC.abortContext(context);
		throw webAppExc;
	} catch (Exception exc) {
		AuthenticateUtilLWC.abortContext(context);
		response = ExceptionUtil.printException(exc, requestContext);
	} finally {

		AuthenticateUtilLWC.closeSession(context);
	}
	 return response;
  }
  
  /**
   * Traversal of the complete structure of the tree searching for Links
   * within the trees
   *
   * @param servletRequest
   * @param requestContext
   * @param rootPID
   * @param payload
   * @return Map describing all objects found during the traversal
   */
  protected Response getDescendantsAndLinks(final HttpServletRequest servletRequest, final LogContext requestContext, final String rootPID,
      final Map<String, Object> payload) throws WebApplicationException
  {
	  Response response = null;
	  // Uses all_licensesSet, the widest set, and sets the custom flag
	  // Expand_PRD_With_Representations before the traversal starts.
	  WebServiceContext cimContext = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.all_licensesSet, false);
	  cimContext.setCustomData("Expand_PRD_With_Representations", true);
	  try {
	      final CallableExpand callableExpand = new CallableExpand(cimContext, rootPID, payload);
	      // CallableExpand is run synchronously through call() on the request thread, unlike
	      // getMultipleDescendantsAndLinks which runs it in a pool.
	      response = Response.ok(JsonUtil.convertToJsonString(callableExpand.call())).build();
	    } catch (final WebApplicationException webAppExc) {
	    	response = webAppExc.getResponse();
	    } catch (final Exception exc) {
	    	response = ExceptionUtil.printException(exc, requestContext);
	    } finally {
	    	  AuthenticateUtilLWC.closeSession(cimContext );
	    }
	    return response;
  }

  /**
   * Run structure traversal in parallel for a collection of references.
   * Structure traversal will run in independent threads and results will be
   * collected when they all have completed their tasks.
   * The threads pool is built with the number of processors of the machine executing this
   * REST services implementation.
   * 
   * @param servletRequest
   * @param requestContext
   * @param rootPIDs Root item PIDs.
   * @return
   */
  protected Response getMultipleDescendantsAndLinks(final HttpServletRequest servletRequest, final LogContext requestContext, final List<String> rootPIDs,
      final Map<String, Object> payload) throws WebApplicationException
  {
	// One CallableExpand per root PID is submitted to a fixed pool, and the results are collected
	// in submission order, so entry i of the reply belongs to rootPIDs entry i. All tasks share
	// the single context authenticated here.
	Response r = null;
    final List<Map<String, Object>> res = new ArrayList<>();
    final int localMaxThreadCount = Runtime.getRuntime().availableProcessors();
    ExecutorService pool = null;
    final List<Future<Map<String, Object>>> futures = new ArrayList<>();
      // Start authentication
    WebServiceContext context = authenticateLWC(servletRequest, requestContext);

      // At least two threads: on a one-processor machine the pool still gets 2, on an
      // eight-processor machine 8.
      final int maxThreadCount = localMaxThreadCount < 2 ? 2 : localMaxThreadCount;
      requestContext.println("maxThreadCount: " + maxThreadCount);

      try {

        pool = Executors.newFixedThreadPool(maxThreadCount);

        for (final String connectionPID : rootPIDs) {
          final CallableExpand callableExpand = new CallableExpand(context, connectionPID, payload);
          final Future<Map<String, Object>> future = pool.submit(callableExpand);
          futures.add(future);
        }
        
          for(final Future<Map<String, Object>> future: futures) {
             // A timeout of Long.MAX_VALUE nanoseconds waits without practical limit; a failed
             // task surfaces as ExecutionException and becomes a 500.
             res.add(future.get(Long.MAX_VALUE, TimeUnit.NANOSECONDS));
          }
          r = Response.ok(JsonUtil.convertToJsonString(res)).build();
      } catch (Exception e) {
	     ExceptionUtil.ThrowWebApplicationException(context, 500, "Exception in getMultipleDescendantsAndLinks");
      }finally {
         // shutdownNow interrupts tasks still running if an earlier future failed, and the shared
         // context is closed after the pool stops.
         pool.shutdownNow();
         AuthenticateUtilLWC.closeSession(context);
      } 
      return r;
    }

  /**
   * Persist external children order preserving link external id
   *
   * @param servletRequest
   * @param requestContext
   * @param linkPIDs
   * @param linkExternalIDs
   * @return Confirmation of the processing
   */
  protected Response persistChildrenOrder(final HttpServletRequest servletRequest, final LogContext requestContext, final List<String> linkPIDs,
      final List<String> linkExternalIDs) throws WebApplicationException
  {
	  // Pairs each link PID with the external ID at the same position in linkExternalIDs.
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	  return InstanceAuthUtilLWC.persistChildrenOrder(context, linkPIDs, linkExternalIDs);
  }

  /**
   * Reparent instances
   * 
   * @param servletRequest
   * @param body
   * @return
   * @throws WebApplicationException
   */
  protected Response reparent(final HttpServletRequest servletRequest, final LogContext requestContext, final Map<String, Object> body) throws WebApplicationException
  {
	 // Payload keys: instancesPIDsToReparent, newParentPID, newParentInstancesOrder and the
	 // optional oneDelmiaAggregationMode, which defaults to true and must be a JSON boolean when
	 // present, because of the Boolean cast.
	 List<String> reparentedInstanceIDs = (List<String>) body.get("instancesPIDsToReparent");
	 String newParentID = (String) body.get("newParentPID");
	 List<String> orderedIDs = (List<String>) body.get("newParentInstancesOrder");
	 boolean oneDelmiaAggregationMode = true;
	 if ( body.containsKey("oneDelmiaAggregationMode")){
		 oneDelmiaAggregationMode = (Boolean) body.get("oneDelmiaAggregationMode");
	 }
     
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	  // Store the link authoring XML configuration given in the payload
      ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(context, body, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
	  
  
	  // Stored as text, like createRef does, so the utility reads the same form from custom data.
	  context.setCustomData("oneDelmiaAggregationMode", Boolean.toString(oneDelmiaAggregationMode)); 

	  return InstanceAuthUtilLWC.reparent(context, reparentedInstanceIDs, newParentID, orderedIDs);
  }

  
  /**
   * Navigate from a Session Instance PID to a Product Reference
   * @param servletRequest
   * @param requestContext
   * @param pid
   * @return
   */
  protected Response whereUsed(final HttpServletRequest servletRequest, final LogContext requestContext,final String  pid) 
	  throws WebApplicationException
  {
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
	  // Navigates from the given instance PID to the references that use it.
	  return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.fromResponse(InstanceNavUtilLWC.whereUsedFrom(context, pid)));
  }

  /**
   * List the where-used information for replacement
   * @param servletRequest
   * @param requestContext
   * @param pidList
   * @return
   */
  protected Response replaceWhereUsed(final HttpServletRequest servletRequest, final LogContext requestContext, final List<String> pidList)
      throws WebApplicationException
  {
	  // For each group of where-used connections from whereUsedInternal, builds a from/to pair:
	  // from holds the parent references with blank instance fields, to holds the child references
	  // carrying the instance PID, instance external ID and tree order of their connection.
	  WebServiceContext cimContext = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
	  List<Object> whereUsedResults = new ArrayList<>();
	  
	  try {
		  for (final List whereUsedConnections : InstanceNavUtilLWC.whereUsedInternal(cimContext, pidList)) {
			  List<Map<String,Object>> from = new ArrayList<>();
			  List<Map<String,Object>> to = new ArrayList<>();
			  Map<Object, Object> fromTo = new HashMap<>();
			  
			  // nbList holds the connection attributes, read from the same group so that position
			  // i describes the connection whose ends are at position i of the two reference
			  // lists.
			  List<Map<String, Object>> nbList = AttributesUtilLWC.getAttributesByINavBus_bulk(cimContext, whereUsedConnections,null);
			  List includingReferences =NavBusUtil.getFromNavBusObjectsFromNavBusConnections(whereUsedConnections);
			  List includedReferences =NavBusUtil.getToNavBusObjectsFromNavBusConnections(whereUsedConnections);
			  
			  List<Map<String, Object>> includingReferencesAttributes = AttributesUtilLWC.getAttributesByINavBusWithFullMaturity_bulk(cimContext, includingReferences,null);
			  List<Map<String, Object>> includedReferencesAttributes = AttributesUtilLWC.getAttributesByINavBusWithFullMaturity_bulk(cimContext, includedReferences,null);
			  
			  // listSize is the larger of the two reference attribute lists: with 3 parents and 2
			  // children it is 3.
			  int listSize = ((includedReferencesAttributes.size()) > (includingReferencesAttributes.size())) ? includedReferencesAttributes.size() : includingReferencesAttributes.size(); 
			  
			  for (int i=0;i<listSize;i++)
			  {
				  Map<String,Object> mpTo = includedReferencesAttributes.get(i);  
				  Map<String,Object> mpFrom = includingReferencesAttributes.get(i);
				  Map<String,Object> mpNb = (Map<String,Object>)nbList.get(i).get("attributesValue");
				  // A child reference is kept only when its PID equals the connection's
				  // isInstanceOf, so the instance data copied onto it belongs to that reference;
				  // Objects.equals also accepts two nulls.
				  if(null != mpTo && java.util.Objects.equals(mpTo.get("PID"), mpNb.get("isInstanceOf"))) {
					  mpTo.put("instancePID",mpNb.get("physicalid"));
					  mpTo.put("PLM_ExternalInstanceID",mpNb.get("PLMInstance.PLM_ExternalID"));
					  mpTo.put("V_TreeOrder",mpNb.get("V_TreeOrder"));
					  // The parent fields are blank so every entry in both lists has the same
					  // keys.
					  mpTo.put("parentReferencePID","");
					  mpTo.put("parentInstancePID","");
					  to.add(mpTo);
				  }
				  if(null !=mpFrom) {
					  // Parents carry blank instance fields because they are listed as references,
					  // not through the connection.
					  mpFrom.put("instancePID","");
					  mpFrom.put("PLM_ExternalInstanceID","");
					  mpFrom.put("V_TreeOrder","");
					  mpFrom.put("parentReferencePID","");
					  mpFrom.put("parentInstancePID","");
					  from.add(mpFrom);
				  }
			  }
			  fromTo.put("from", from);
			  fromTo.put("to", to);
			  
			  whereUsedResults.add(fromTo);
		  }

		  // The reply is a JSON array with one from/to object per input group.
		  return Response.ok(JsonUtil.convertToJsonString(whereUsedResults)).build();
	  }catch(Exception exc) {
		  return ExceptionUtil.printException(exc, requestContext);
	  } finally{
		  AuthenticateUtilLWC.closeSession(cimContext);
	  }
  }
 
  /**
   * Return connections from the given design context connection that should
   * alternate with the target viewing context connection
   * 
   * @param servletRequest
   * @param requestContext
   * @param designViewID
   * @param desContPID
   * @return Response as JSON
   */
  protected Response getAltSubContextProduct(final HttpServletRequest servletRequest, final LogContext requestContext, final String designViewID
		  , final String desContPID)
	      throws WebApplicationException {
			
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
	  // Returns the connections of the design context that should alternate with the target
	  // viewing context.
	  return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.fromResponse(RelationNavUtilLWC.getAltSubContextProduct(context, designViewID, desContPID)));

  }
  
  /**
   * Returns the Manufacturing items derived from the given design alternates
   * 
   * @param servletRequest
   * @param requestContext
   * @return content with all references and connections in Plain JSON format
   */
	protected Response mfgItemsFromDesignAlternates(final HttpServletRequest servletRequest, final LogContext requestContext, final String designRef
			, final String [] designAlternateIds, final String consummationContextRef)
		      throws WebApplicationException {
		  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		  // designAlternateIds is an array; the consummation context reference narrows where the
		  // manufacturing items are looked for.
		  return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.fromResponse(RelationNavUtilLWC.getMfgItemsFromDesignAlternates(context, designRef,designAlternateIds,consummationContextRef)));

	  }
 
  /**
   * List links
   * @param servletRequest
   * @param requestContext
   */
  protected Response getLinks(final HttpServletRequest servletRequest, final LogContext requestContext, final String cimObjectID,
		      final String connectionType, final String[] instancesIDs, final List<String> referencesIDs)
	      throws WebApplicationException {
		 WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, false);
		  // Either instance IDs or reference IDs may be supplied, alongside the object ID and
		  // connection type.
		  return RelationNavUtilLWC.getLinks(context, cimObjectID, connectionType, instancesIDs, referencesIDs);
  }
  
  /**
   * Returns the resource details of the given instances
   * 
   * @param servletRequest
   * @param requestContext
   * @param listInstancePIDs
   * @throws WebApplicationException
   */
  protected Response getResourceDetail(final HttpServletRequest servletRequest, final LogContext requestContext, List listInstancePIDs)
	      throws WebApplicationException
  {
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);

	  // Read call with token storage; the raw list of instance PIDs goes to RelationNavUtilLWC.
	  return RelationNavUtilLWC.getResourceDetail(context, listInstancePIDs);
  }

  /**
   * Returns the resource usage
   * 
   * @param servletRequest
   * @param requestContext
   * @throws WebApplicationException
   */
  protected Response getResourcUsage(final HttpServletRequest servletRequest, final LogContext requestContext, final String capabilityInstanceID, final String rscUsageType)
	      throws WebApplicationException
  {
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);

	  return RelationNavUtilLWC.getResourceUsage(context, capabilityInstanceID, rscUsageType);
  }

	  /**
	   * Search request (a simple index based query)
	   * @throws WebApplicationException 
	   */
	  protected Response search(final HttpServletRequest servletRequest, final LogContext requestContext, final String type,
		      final String searchName, final String searchValue) throws WebApplicationException
	  {
		  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		  // The search is an index-based query on one attribute name and value for the given type.
		  return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.fromResponse(ReferenceNavUtil.searchDomainObject(context,type,searchName,searchValue)));
		  
	  }
	  /*!
	 * @brief
	 *  This is the main function for assign action. It basically do the following steps,
	 *  a. Insert the process reference
	 *  b. Create the scope link between the process and the product, and commit it
	 *  c. Create the implement links between the process and the given PIDs, and commit them
	*/
	  protected Response assignProduct(final HttpServletRequest servletRequest, final LogContext requestContext, final String processID, final String PIDs [], final String productRefPID, 
			  final String ProcessType,final Map<String, ?> functionPayload,final boolean oneDelmiaAggregationMode) throws WebApplicationException {
		  // Each step runs in its own context: the process is inserted in the first, the scope
		  // link is created in a second context that is committed and closed, and the implement
		  // links in a third. returnMap gathers the attributes and results of all steps and
		  // becomes the reply.
		  Response mainResponse = null;
		  WebServiceContext context = null;
		  requestContext.println("Entering AssignProduct...");
		  mainResponse = Response.serverError().build();
		  context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
		  if(null != context) {
		   // Inserts one process instance of ProcessType under processID with connection kind
		   // PROCESS, running the business logic.
		   Response response = InstanceAuthUtilLWC.insertRef(context, ProcessType, "PROCESS", (Map<String, Object>)functionPayload, processID,1, oneDelmiaAggregationMode, true);
			if(null != response) {
				// getResponse parses the JSON entity of the insert reply; attributesValue holds
				// the instance attributes and to.attributesValue those of its reference.
				Map<String, Object> responseMap = getResponse(response);
				if(null != responseMap) {
				    Map<String, Object> returnMap = RelationAuthUtilLWC.createResultReport();
					
					Map<String,Object> fctAttValues = (Map<String,Object>)responseMap.get("attributesValue");
					CommonUtils.addOrUpdateInstOrRefAttValues_FromAttMap(context, fctAttValues, returnMap);
					CommonUtils.addOrUpdateInstOrRefAttValues_FromAttMap(context, (Map<String,Object>)responseMap.get("to.attributesValue"), returnMap);
					
					// PID is the new instance; isInstanceOf is its reference, which receives the
					// scope link to the product.
					String instanceID = (String) fctAttValues.get("PID");
					String refID = (String) fctAttValues.get("isInstanceOf");
					requestContext.println("instanceID: " + instanceID);
					requestContext.println("isInstanceOf: " + refID);
					// An empty instance PID skips both link steps and the initial 500 is returned.
					if(!instanceID.isEmpty()) {
						// Start second context and create the scope link
						WebServiceContext context2 = authenticateLWC(servletRequest, requestContext);
						try {
							RelationAuthUtilLWC.createProcessProductScopeInternal(context2, refID, productRefPID, returnMap);
							AuthenticateUtilLWC.commitContext(context2);
		    		  }catch(WebApplicationException webAppExc) {
		    			  // A failure creating the scope returns at once; the implement step is
		    			  // not attempted.
		    			  return webAppExc.getResponse();
		    		  }catch(Exception exc) {
		    			  return ExceptionUtil.printException(exc, context2.getLogContext());
		    		  }finally {
		    			  AuthenticateUtilLWC.closeSession(context2);
		    		  }

						// link resource to process
						WebServiceContext context3 = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, true);
						requestContext.println("Pt 2");
						try {
							// Implement links attach to the new instance, not its reference;
							// returnMap receives their results too.
							RelationAuthUtilLWC.createProcessProductImplementInternal(context3, instanceID, PIDs, returnMap);
							requestContext.println("Pt 5");
							AuthenticateUtilLWC.commitContext(context3);
							return Response.ok(JsonUtil.convertToJsonString(returnMap)).build();
						}catch(WebApplicationException webAppExc) {
				    		  // This failure does not return at once; its response becomes the
				    		  // method's result after the session is closed.
				    		  mainResponse = webAppExc.getResponse();
				    	  }catch(Exception exc) {
				    		  return ExceptionUtil.printException(exc, context3.getLogContext());
				    	  }finally {
				    		  AuthenticateUtilLWC.closeSession(context3);
				    	  }
					}
				}
			}
		  }

		  return mainResponse;
	  }

	  /**
	   * Stores the link-authoring XML, creates the scope link and, only when the scope reply
	   * contains connections, authenticates again with the MFN_MGA_XEN_XSR set to create the
	   * implement links. Both replies are then merged through prepareResponse.
	   */
	  public Response  createScopeAndImplementLink(final HttpServletRequest servletRequest, final LogContext requestContext, final String processPID, final String productPID, final String implementProcessPID, final String[] PIDs, final Map<String, ?> connectionPayload) {
		  Response mainResponse = null;
		  WebServiceContext context = null;
		  requestContext.println("Entering createScopeAndImplementLink...");
		  mainResponse = Response.serverError().build();
		  context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
		  if(null != context) {
			  // Store the link authoring XML configuration given in the payload
		    ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(context, connectionPayload, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
			  
		    Response scopeResponse = RelationAuthUtilLWC.createProcessProductScope(context, processPID, productPID);
			if(null != scopeResponse) {
				// The scope reply alone is the result unless the implement step below replaces it.
				mainResponse = scopeResponse;
				Map<String, Object> scopeResponseMap = getResponse(scopeResponse);		
				if(null != scopeResponseMap) {
					if(scopeResponseMap.containsKey("connections")) {
						  // The second authentication runs inline as the first argument, with its
						  // own CSRF check.
						  Response implementResponse = RelationAuthUtilLWC.createProcessProductImplement(authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, true), implementProcessPID, PIDs);
						  if(null != implementResponse) {
							  mainResponse = prepareResponse(scopeResponseMap, getResponse(implementResponse));
						  }
					}
				}
			}
		  }
		  return mainResponse;
	  }

	  /**
	   * Starts from a 500 and replaces it with the utility's reply when that reply is non-null;
	   * the usage-point methods below follow the same pattern.
	   */
	  public Response switchScope(final HttpServletRequest servletRequest, final LogContext requestContext,
			  							final List<String> processName,
			  							final List<String> plmReqServiceRoles, 
			  							final List<String> explicitScope,
			  							final String action, final boolean promptErrorIfNotSplitable) {
					requestContext.println("Entering switchScope...");
					Response mainResponse = null;
					WebServiceContext context = null;
					mainResponse = Response.serverError().build();
					context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
					if(null != context) {
						// action and promptErrorIfNotSplitable are passed to the utility
						// unchanged.
						Response response = RelationAuthUtilLWC.switchScope(context, processName,plmReqServiceRoles,explicitScope,action, promptErrorIfNotSplitable);
						if(null != response) {
							mainResponse = response;
						}
					}
					return mainResponse;
	  }

	  public Response createUsagePoints(final HttpServletRequest servletRequest, final LogContext requestContext, final Map PIDsIndexMap, final List conLists) {
			requestContext.println("Entering createUsagePoints...");
			Response mainResponse = null;
		    WebServiceContext context = null;
		    mainResponse = Response.serverError().build();
			context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
			if(null != context) {
				// PIDsIndexMap and conLists are handed over as raw collections.
				Response response = RelationAuthUtilLWC.createUsagePoints(context, PIDsIndexMap, conLists);
				if(null != response) {
					mainResponse = response;
				}
			}
			return mainResponse;
	  }

	  public Response deleteUsagePoint(final HttpServletRequest servletRequest, final LogContext requestContext, final String processFuncID,  final List conList) 
	  {
			requestContext.println("Entering deleteUsagePoints...");
			Response mainResponse = null;
			WebServiceContext context = null;
			mainResponse = Response.serverError().build();
			context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
			if(null != context) {
				// Removes the usage points listed in conList from the process function.
				Response response = RelationAuthUtilLWC.deleteUsagePoint(context, processFuncID, conList);
				if(null != response) {
					mainResponse = response;
				}
			}
			return mainResponse;
	  }

	  public Response assignImplementLinkToUsagePoints(final HttpServletRequest servletRequest, final LogContext requestContext, final String usagePointID, final Map PIDsIndexMap, final List conLists ) {
			requestContext.println("Entering assignImplementLinkToUsagePoints...");
			Response mainResponse = null;
			WebServiceContext context = null;
			mainResponse = Response.serverError().build();
			context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
			if(null != context) {
				// Assigns implement links to the usage point from the index map and connection
				// lists.
				Response response = RelationAuthUtilLWC.assignImplementLinkToUsagePoints(context, usagePointID, PIDsIndexMap, conLists);
				if(null != response) {
					mainResponse = response;
				}
			}
			return mainResponse;
	  }

	  public Response unassignImplementLinkFromUsagePoints(final HttpServletRequest servletRequest, final LogContext requestContext, final String usagePointID, final String productPID ) {
			requestContext.println("Entering unassignImplementLinkFromUsagePoints...");
			Response mainResponse = null;
			WebServiceContext context = null;
			mainResponse = Response.serverError().build();
			context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
			if(null != context) {
				// Unassigns the implement link between the usage point and the product.
				Response response = RelationAuthUtilLWC.unassignImplementLinkFromUsagePoints(context, usagePointID, productPID);
				if(null != response) {
					mainResponse = response;
				}
			}
			return mainResponse;
	  }
	  
	  /**
	   * Appends the implement reply's instancesAndReferences and connections lists to those of the
	   * scope reply and serializes the merged scope map. A null implement map or one without
	   * connections gives null. The casts require both maps to hold these keys as ArrayList
	   * values.
	   */
	  private Response prepareResponse(Map<String, Object> scopeResponseMap, Map<String, Object> implementResponseMap) {
		  Response response = null;
		  if(null != implementResponseMap) {
			  if(implementResponseMap.containsKey("connections")) {
				  ((ArrayList<Object>)scopeResponseMap.get("instancesAndReferences")).addAll(((ArrayList<Object>)implementResponseMap.get("instancesAndReferences")));
				  ((ArrayList<Object>)scopeResponseMap.get("connections")).addAll(((ArrayList<Object>)implementResponseMap.get("connections")));
				  response = Response.ok(JsonUtil.convertToJsonString(scopeResponseMap)).build();
			  }
		  }
		  return response;
	  }
	  
	  /**
	   * Creates the system-process scope only when isSystemScopedWithProcess reports none yet,
	   * with a failed check counted as not scoped, then creates the operation implement links. The
	   * reply merges both results with scope entries first; when the implement reply lacks
	   * connections, the scope reply or the initial 500 is returned instead.
	   */
	  public Response createSystemScopeAndImplementLink(HttpServletRequest servletRequest, final LogContext requestContext, String systemID, String processName, String operationRefs[], String processListName[]) 
			  throws WebApplicationException {
		  requestContext.println("Entering createSystemScopeAndImplementLink...");
		  Response mainResponse = null;
		  WebServiceContext context = null;
		  mainResponse = Response.serverError().build();
		  context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
	      if(null != context) {
	    	  Map<String, Object> scopeResponseMap = null;
	    	  boolean bScopeAlredyCreated = false;
	    	  try {
	    	    bScopeAlredyCreated = RelationNavUtilLWC.isSystemScopedWithProcess(context, processName, systemID); 
	    	  }catch(Exception e) {
	    		  bScopeAlredyCreated = false;
	    	  }
	    	  if(!bScopeAlredyCreated){
		    	  // Passes false as the last argument, whereas createConnectionNew passes true.
		    	  Response scopeResponse = RelationAuthUtilLWC.createSystemProcessScope(context,systemID, processName, false);
		    	  if(null != scopeResponse) {
		    		  mainResponse = scopeResponse;
		    		  scopeResponseMap = getResponse(scopeResponse);
		    	  }
	    	  }
			  Response implementResponse = RelationAuthUtilLWC.createOperationProcessImplement(context, operationRefs, processListName, null);
			  if(null != implementResponse) {
				  Map<String, Object> implementResponseMap = getResponse(implementResponse);		
				  if(null != implementResponseMap && implementResponseMap.containsKey("connections")) {
					  ArrayList<Object> instancesAndRef = new ArrayList<>();
					  // scopeResponseMap is null when the scope already existed, so only the
					  // implement lists are used then.
					  if(null != scopeResponseMap) {
						  instancesAndRef.addAll(((ArrayList<Object>)scopeResponseMap.get("instancesAndReferences")));
					  }
					  instancesAndRef.addAll(((ArrayList<Object>)implementResponseMap.get("instancesAndReferences")));
					  ArrayList<Object> connections = new ArrayList<>();
					  if(null != scopeResponseMap) {
						  connections.addAll(((ArrayList<Object>)scopeResponseMap.get("connections")));
					  }
					  connections.addAll(((ArrayList<Object>)implementResponseMap.get("connections")));
					  Map<String,Object> response = new HashMap<String, Object>();
					  response.put("instancesAndReferences", instancesAndRef);
					  response.put("connections", connections);
					  mainResponse = Response.ok(JsonUtil.convertToJsonString(response)).build();
				  }
			  }
	      }
	      return mainResponse;
	  }

	  /**
	   * Creates the process reference in a first context, then authenticates again with
	   * no_licenseSet for the scope link; the link-authoring XML is stored only in the second
	   * context. The reply is the scope reply, with the new reference added when its
	   * instancesAndReferences list came back empty.
	   */
	  public Response createMfgItemAndScope(final HttpServletRequest servletRequest, final LogContext requestContext, final Map<String, ?> processFctInput) 
	  			throws WebApplicationException{
			requestContext.println("Entering createMfgItemAndScope...");
			Response mainResponse = null;
		  	WebServiceContext context = null;
			mainResponse = Response.serverError().build();
			context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, true);
			if(null != context) {
				try {
					requestContext.println("createMfgItemAndScope before reference creation", XLogger.Level.DEBUG);
					String productID = (String)processFctInput.get("productID");
					// processType names the type to create and processData holds its attributes;
					// productID is read before and used for the scope link.
					Response refResponse = ReferenceAuthUtilLWC.createRef(context,(String)processFctInput.get("processType"), (Map<String, Object>)processFctInput.get("processData"));
					if(null != refResponse) {
						requestContext.println("createRef successfully launched with response code: " + refResponse.getStatus());
						Map<String, Object> referenceMap = getResponse(refResponse);		
						Map<String,Object> refAttValues = (Map<String,Object>)referenceMap.get("attributesValue");
						if(null != refAttValues) {
							requestContext.println("createMfgItemAndScope before reference PID retrieval", XLogger.Level.DEBUG);
							String processPID = (String)refAttValues.get("PID");
							if(!processPID.isEmpty()) {
								requestContext.println("createMfgItemAndScope: before 2nd auth", XLogger.Level.DEBUG);
								// The second authentication replaces context, so an error caught
								// below is reported against the second context once that step was
								// reached.
								context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.no_licenseSet, true);
							    ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(context, processFctInput, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
								requestContext.println("createMfgItemAndScope: after 2nd auth", XLogger.Level.DEBUG);

								Response scopeLinkResponse = RelationAuthUtilLWC.createProcessProductScope(context, processPID, productID);
								if(null != scopeLinkResponse) {
									requestContext.println("createMfgItemAndScope: Scope link created", XLogger.Level.DEBUG);
									Map<String, Object> scopeReponseMap = getResponse(scopeLinkResponse);	
									if(null != scopeReponseMap && scopeReponseMap.containsKey("instancesAndReferences")) {
										requestContext.println("createMfgItemAndScope: Scope link attributes retrival done", XLogger.Level.DEBUG);
										List<Object> list =(List<Object>)scopeReponseMap.get("instancesAndReferences");
										// Makes sure the created reference appears in the reply
										// even when the scope reply listed no objects.
										if(list.isEmpty())
											list.add(referenceMap);
										mainResponse = Response.ok(JsonUtil.convertToJsonString(scopeReponseMap)).build();
									}else {
										requestContext.println("createMfgItemAndScope: issue with scope link attributes retrieval", XLogger.Level.DEBUG);
										// Without the expected key the scope reply is returned as
										// it came.
										mainResponse = scopeLinkResponse;
									}
								}else {
									requestContext.println("createMfgItemAndScope issue with scope link retrieval");
								}
							}else {
								requestContext.println("createMfgItemAndScope issue with reference PID retrieval");
							}
						}else {
							requestContext.println("createMfgItemAndScope issue with reference attributes retrieval", XLogger.Level.DEBUG);
							mainResponse = refResponse;
						}
					}else {
						requestContext.println("createMfgItemAndScope issue with reference creation");

					}
				}catch(WebApplicationException webAppExc) {
					ExceptionUtil.printException(webAppExc, requestContext, "Exception in ReferenceAuthUtilLWC.createRef (check input PID?)");
					mainResponse = webAppExc.getResponse();
				}catch(Exception exc) {
					ExceptionUtil.printException(exc, requestContext, "Exception in ReferenceAuthUtilLWC.createRef (user right?)");
					// Other exceptions become a generic 500 built by
					// ExceptionUtil.handleErrorCodeExceptionForClient.
					mainResponse = ExceptionUtil.handleErrorCodeExceptionForClient(null, ExceptionUtilBase.eErrorType.GenericError, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), context);
				}
			}
			return mainResponse;
	  }

	  /**
	   * Same two-context sequence as createMfgItemAndScope, but the second step links the new
	   * process to productID as its resulting product.
	   */
	  public Response createMfgItemAndResultingProduct(final HttpServletRequest servletRequest, final LogContext requestContext, final Map<String, ?> connectionInfo) {
			requestContext.println("Entering createMfgItemAndResultingProduct...");
			Response mainResponse = null;
		  	WebServiceContext context = null;
			mainResponse = Response.serverError().build();
			context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, true);
			if(null != context) {
				try {
					String lMBOMPID = (String)connectionInfo.get("productID");
					Response refResponse = ReferenceAuthUtilLWC.createRef(context,(String)connectionInfo.get("processType"), (Map<String, Object>)connectionInfo.get("processData"));
					if(null != refResponse) {
						Map<String, Object> referenceMap = getResponse(refResponse);		
						Map<String,Object> refAttValues = (Map<String,Object>)referenceMap.get("attributesValue");
						if(null != refAttValues) {
							String processPID = (String)refAttValues.get("PID");
							if(!processPID.isEmpty()) {
								// Second authentication with no_licenseSet; the link-authoring XML
								// is stored in this context before the link is created.
								context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.no_licenseSet, true);
							    ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(context, connectionInfo, "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");

								Response resultingProduct = RelationAuthUtilLWC.createProcessResultingProduct(context, processPID, lMBOMPID);
								if(null != resultingProduct) {
									Map<String, Object> resultingProductResponseMap = getResponse(resultingProduct);	
									if(null != resultingProductResponseMap && resultingProductResponseMap.containsKey("instancesAndReferences")) {
										List<Object> list =(List<Object>)resultingProductResponseMap.get("instancesAndReferences");
										// Adds the created reference when the link reply listed no
										// objects.
										if(list.isEmpty())
											list.add(referenceMap);
										mainResponse = Response.ok(JsonUtil.convertToJsonString(resultingProductResponseMap)).build();
									}else {
										mainResponse = resultingProduct;
									}
								}
							}
						}else {
							requestContext.println("createMfgItemAndResultingProduct: issue with reference creation", XLogger.Level.DEBUG);
							mainResponse = refResponse;
						}
					}
				}catch(WebApplicationException webAppExc) {
					ExceptionUtil.printException(webAppExc, requestContext, "Exception in ReferenceAuthUtilLWC.createMfgItemAndResultingProduct (check input PID?)");
					mainResponse = webAppExc.getResponse();
				}catch(Exception exc) {
					ExceptionUtil.printException(exc, requestContext, "Exception in ReferenceAuthUtilLWC.createMfgItemAndResultingProduct (user right?)");
					mainResponse = ExceptionUtil.handleErrorCodeExceptionForClient(null, ExceptionUtilBase.eErrorType.GenericError, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), context);
				}
			}else {
				requestContext.println("createMfgItemAndResultingProduct issue with WebServiceContext creation", XLogger.Level.DEBUG);
			}
			return mainResponse;
	  }

	  /**
	   * Parses a Response entity as JSON through its toString; returns null for a null response, a
	   * null entity or an empty string. This works for entities built here from
	   * JsonUtil.convertToJsonString text.
	   */
	  private Map<String, Object> getResponse(Response response){
		Map<String, Object> responseMap = null;
		if(null != response) {
			Object obj = response.getEntity();
			if(null != obj) {
				String responseString = obj.toString();
				if(!responseString.isEmpty()) {
					responseMap = JsonUtil.jsonToMap(responseString);
				}
			}
		}
		return responseMap;
	  }
	    
	/**
	 * Gets alternates from the configured BL
	 * @param servletRequest
	 * @param requestContext
	 * @param ref
	 * @return Response as JSON
	 */
	public Response getAlternatesFromBL(final HttpServletRequest servletRequest, final LogContext requestContext, final String ref) {
			// Opens a full modeler session because getPIDListFromValidationBL needs
			// context.getSession(). Replies with referenceIDS holding the PIDs when the validation
			// passes; otherwise the 500 set below stays.
			requestContext.println("Entering getAlternatesFromBL...");
			
			WebServiceContext context = authenticateAndOpenSession(servletRequest, requestContext, false);
			Response response = Response.serverError().build();
			try {
			  // BLWEBSearchAlternate fills the list parameter named AlternateReferenceList.
			  List<Object> outPIDList = getPIDListFromValidationBL(context, "BLWEBSearchAlternate", "AlternateReferenceList", ref);
			  if(null != outPIDList) {
				Map<String, Object> dataMap = new HashMap<String,Object>();
				dataMap.put("referenceIDS", outPIDList);
				//Generate response
		        response =  Response.ok(JsonUtil.convertToJsonString(dataMap)).build();
			  }else {
				requestContext.println("BLWEBSearchAlternate failed for FromPID = " +  ref);
			  }
			} catch (Exception exc) {
			  	ExceptionUtil.printException(exc, requestContext, "DELWEBSearchAlternate call failed : ");
			} finally {
				// Closed through AuthenticateUtil, the counterpart of authenticateAndOpenSession.
				AuthenticateUtil.closeSession(context);
			}
		
		requestContext.println("Leaving getAlternatesFromBL...");
			
		return response;
	  }

	/**
	 * Gets resources from the configured BL
	 * @param servletRequest
	 * @param requestContext
	 * @return Response as JSON
	 */
	public Response getResourcesFromBL(final HttpServletRequest servletRequest, final LogContext requestContext, final String ref){
				// Same flow as getAlternatesFromBL, running BLWEBSearchRessource and returning the
				// list under resourceIDS.
				requestContext.println("Entering getResourcesFromBL...");
				
				WebServiceContext context = authenticateAndOpenSession(servletRequest, requestContext, false);
				Response response = Response.serverError().build();

				try {
				  // The list parameter name matches the spelling RessourcePIDList used by that
				  // validation.
				  List<Object> outPIDList = getPIDListFromValidationBL(context, "BLWEBSearchRessource", "RessourcePIDList", ref);
				  if(null != outPIDList) {
					Map<String, Object> dataMap = new HashMap<String,Object>();
					dataMap.put("resourceIDS", outPIDList);
					//Generate response
			        response =  Response.ok(JsonUtil.convertToJsonString(dataMap)).build();
				  }else {
					requestContext.println("BLWEBSearchRessource failed for FromPID = " +  ref);
				  }
			}catch (Exception exc) {
				ExceptionUtil.printException(exc, requestContext, "DELWEBSearchResource call failed : ");
				} finally {
						AuthenticateUtil.closeSession(context);
				}
			
			requestContext.println("Leaving getResourcesFromBL...");
				
			return response;
	}

	/**
	 * Returns, for each type, the read-only information of the requested attributes
	 */
	protected Response getAttributesMaskInfo(final HttpServletRequest servletRequest, final LogContext requestContext, final Map<String, String[]> typeAttributesMap) {
		// For each type, builds a Write mask and reports for each requested attribute whether the
		// mask marks it read-only; an attribute missing from the mask counts as writable. The
		// attribute current also gets its localized maturity-state values. The reply is cacheable.
		requestContext.println("Entering getAttributesMaskInfo...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_WKB_FLRFacet_licensesSet, false);
		// The preset 500 already carries the CSRF header and is returned if anything below throws.
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		try {
			List<Object> typesInfo = new ArrayList<>();
			for (Map.Entry<String, String[]> typeEntry : typeAttributesMap.entrySet()) {
				String typeName = typeEntry.getKey();
				String[] attributeNames = typeEntry.getValue();
				// A new mask definition is built per type, so one type's attributes never mix with
				// another's.
				ENOMaskDefinition maskDefinition = new ENOMaskDefinition(context.getContext());
				maskDefinition.addDescription(context.getContext(), typeName, "Write", false);
				ENOMaskDefinition.Attribute[] maskAttributes = maskDefinition.getAttributes();
				List<Object> attributesInfo = new ArrayList<>();
				for (String attributeName : attributeNames) {
					boolean isReadOnly = false;
					// Linear search through the mask attributes; the first entry with the same
					// name and read-only status ends it.
					for (ENOMaskDefinition.Attribute maskAttribute : maskAttributes) {
						if (maskAttribute.getName().equals(attributeName) && maskAttribute.isReadOnly()) {
							isReadOnly = true;
							break;
						}
					}
					Map<String, Object> attributeInfo = new HashMap<>();
					attributeInfo.put("Name", attributeName);
					attributeInfo.put("isReadOnly", isReadOnly);
					if (attributeName.equals("current")) {
						// Only current gets authorized values, read from the bundle in the
						// caller's Accept-Language.
						attributeInfo.put("AuthorizedValues", getCurrentNLSValuesForMaturityState(context, servletRequest));
					}
					attributesInfo.add(attributeInfo);
				}
				Map<String, Object> typeInfo = new HashMap<>();
				typeInfo.put("type", typeName);
				typeInfo.put("info", attributesInfo);
				typesInfo.add(typeInfo);
			}
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					CacheControlManagement.addCacheCtrl(Response.ok(JsonUtil.convertToJsonString(typesInfo))));
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "getAttributesMaskInfo failed: ");
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving getAttributesMaskInfo...");
		return response;
	}

	/**
	 * Lists attribute names for the types that TypesUtil.getPPRTypesInternal knows; includeAll is
	 * forwarded to TypesUtil.getTypeAttributes. A null types array returns the preset 500 without
	 * reading anything.
	 */
	protected Response getTypesAttributes(final HttpServletRequest servletRequest, final LogContext requestContext, final String[] types, final boolean includeAll) {
		requestContext.println("Entering getTypesAttributes...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_WKB_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		if (null != types) {
			try {
				List<String> typeList = Arrays.asList(types);
				Map pprTypes = TypesUtil.getPPRTypesInternal(context, typeList);
				Map<String, Object> result = new HashMap<>();
				List<Object> results = new ArrayList<>();
				for (String typeName : (Set<String>) pprTypes.keySet()) {
					// The results list is registered on each pass; with no known types the loop
					// never runs and the reply is an empty JSON object.
					result.put("results", results);
					Map<String, Object> typeInfo = new HashMap<>();
					typeInfo.put("name", typeName);
					List<?> typeAttributes = TypesUtil.getTypeAttributes(context, typeName, includeAll);
					List<Object> attributesInfo = new ArrayList<>();
					typeInfo.put("attributes", attributesInfo);
					for (int i = 0; i < typeAttributes.size(); i++) {
						IPLMDictionaryPublicAttributeItf attributeItf = (IPLMDictionaryPublicAttributeItf) typeAttributes.get(i);
						// Null entries in the attribute list are skipped.
						if (attributeItf != null) {
							Map<String, Object> attributeInfo = new HashMap<>();
							attributeInfo.put("name", attributeItf.getName());
							attributesInfo.add(attributeInfo);
						}
					}
					results.add(typeInfo);
				}
				response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
						CacheControlManagement.addCacheCtrl(Response.ok(JsonUtil.convertToJsonString(result))));
			} catch (Exception exc) {
				ExceptionUtil.printException(exc, requestContext, "getTypesAttributesMaskInfo failed: ");
			} finally {
				AuthenticateUtilLWC.closeSession(context);
			}
		}
		requestContext.println("Leaving getTypesAttributesMaskInfo...");
		return response;
	}

	/**
	 * Returns, for each known type, a map from attribute name to its readOnly and visible flags
	 * taken from the Write mask; types whose mask lists no attributes are left out of the reply.
	 */
	protected Response getTypesAttributesMaskInfo(final HttpServletRequest servletRequest, final LogContext requestContext, final String[] types) {
		requestContext.println("Entering getTypesAttributesMaskInfo...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_WKB_FLRFacet_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		if (null != types) {
			try {
				List<String> typeList = Arrays.asList(types);
				Map<String, Object> typesMaskInfo = new HashMap<>();
				for (String typeName : (Set<String>) TypesUtil.getPPRTypesInternal(context, typeList).keySet()) {
					ENOMaskDefinition maskDefinition = new ENOMaskDefinition(context.getContext());
					maskDefinition.addDescription(context.getContext(), typeName, "Write", false);
					ENOMaskDefinition.Attribute[] maskAttributes = maskDefinition.getAttributes();
					Map<String, Object> attributesMaskInfo = new HashMap<>();
					for (ENOMaskDefinition.Attribute maskAttribute : maskAttributes) {
						Map<String, Object> attributeMask = new HashMap<>();
						attributeMask.put("readOnly", maskAttribute.isReadOnly());
						attributeMask.put("visible", maskAttribute.isReadable());
						attributesMaskInfo.put(maskAttribute.getName(), attributeMask);
					}
					if (attributesMaskInfo.size() > 0) {
						typesMaskInfo.put(typeName, attributesMaskInfo);
					}
				}
				response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
						CacheControlManagement.addCacheCtrl(Response.ok(JsonUtil.convertToJsonString(typesMaskInfo))));
			} catch (Exception exc) {
				ExceptionUtil.printException(exc, requestContext, "getTypesAttributesMaskInfo failed: ");
			} finally {
				AuthenticateUtilLWC.closeSession(context);
			}
		}
		requestContext.println("Leaving getTypesAttributesMaskInfo...");
		return response;
	}

	/**
	 * Read call: IndexServices maps the given types to their dictionary types; the reply is
	 * cacheable.
	 */
	protected Response getTrueDicoType(final HttpServletRequest servletRequest, final LogContext requestContext, final String[] types) {
		requestContext.println("Entering getTrueDicoType...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_WKB_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		try {
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					CacheControlManagement.addCacheCtrl(Response.ok(JsonUtil.convertToJsonString(IndexServices.getTrueDicoType(context, types)))));
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "getTypesAttributesMaskInfo failed: ");
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving getTrueDicoType...");
		return response;
	}

	/**
	 * Returns the titles of the given organizations from IndexServices, cacheable like
	 * getTrueDicoType.
	 */
	protected Response getOrganizationTitle(final HttpServletRequest servletRequest, final LogContext requestContext, final String[] organizations) {
		requestContext.println("Entering getTrueDicoType...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_WKB_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		try {
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					CacheControlManagement.addCacheCtrl(Response.ok(JsonUtil.convertToJsonString(IndexServices.getOrganizationTitle(context, organizations)))));
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "getTypesAttributesMaskInfo failed: ");
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving getTrueDicoType...");
		return response;
	}

	/**
	 * Returns the NLS values of the maturity states, read in the framework string resource bundle
	 */
	protected static List<Object> getCurrentNLSValuesForMaturityState(final WebServiceContext context, final HttpServletRequest servletRequest) throws Exception {
		// Reads every key of the framework bundle in the caller's language and keeps those that
		// start with one of the state prefixes; each match becomes a map with NLS, the translated
		// text, and Name, the key without its prefix.
		LogContext requestContext = context.getLogContext();
		requestContext.println("Entering getCurrentNLSValuesForMaturityState...");
		String acceptedLanguage = servletRequest.getHeader("Accept-Language");
		List<Object> stateValues = new ArrayList<>();
		requestContext.println("HttpServletRequest Accept-Language in getCurrentNLSValuesForMaturityState: " + acceptedLanguage);
		ResourceBundle bundle = NLSMessageUtil.getBundle(context.getContext(), stateBundle, acceptedLanguage);
		Enumeration<String> keys = bundle.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			for (int i = 0; i < statePrefix.length; i++) {
				if (key.startsWith(statePrefix[i])) {
					String nlsValue = new String(bundle.getString(key).getBytes("UTF8"), "UTF8");
					Map<String, Object> stateValue = new HashMap<>();
					stateValue.put("NLS", nlsValue);
					stateValue.put("Name", key.substring(statePrefix[i].length()));
					stateValues.add(stateValue);
				}
			}
		}
		requestContext.println("Leaving getCurrentNLSValuesForMaturityState...");
		return stateValues;
	}

	/**
	 * Read call returning the major revisions of the given PID as JSON.
	 */
	public Response getMajorRevisions(final HttpServletRequest servletRequest, final LogContext requestContext, final String pid) {
		requestContext.println("Entering getMajorRevisions...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		try {
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.ok(JsonUtil.convertToJsonString(ReferenceNavUtil.getMajorRevisions(context, pid))));
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "getMajorRevisions Failed");
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving getMajorRevisions...");
		return response;
	}

	public Response isReadOnly(final HttpServletRequest servletRequest, final LogContext requestContext, final String pid) {
		requestContext.println("Entering isReadOnly...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		try {
			Map<String, Object> result = new HashMap<>();
			// isReadOnly is the inverse of checkIfWritable for the PID.
			result.put("isReadOnly", !ReferenceAuthUtilLWC.checkIfWritable(context, pid));
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.ok(JsonUtil.convertToJsonString(result)));
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "isReadOnly Failed");
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving isReadOnly...");
		return response;
	}

	public Response isLatestRevision(final HttpServletRequest servletRequest, final LogContext requestContext, final String pid) {
		requestContext.println("Entering isLatestRevision...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		try {
			Map<String, Object> result = new HashMap<>();
			boolean isLatest = false;
			Context ctx = context.getContext();
			// The PID is the latest major revision when majorid.lastmajorid selected on it returns
			// that same PID.
			if (DomainObject.newInstance(ctx, pid).getInfo(ctx, "majorid.lastmajorid").equals(pid)) {
				isLatest = true;
			}
			result.put("isLatestRevision", isLatest);
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.ok(JsonUtil.convertToJsonString(result)));
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "isLatestRevision Failed");
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving isLatestRevision...");
		return response;
	}

	public Response getAssignmentFiltersFromList(final HttpServletRequest servletRequest, final LogContext requestContext, final List<String> pidList) {
		requestContext.println("Entering getAssignmentFiltersFromList...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		try {
			Map<String, Object> result = new HashMap<>();
			// The assignment filter paths are returned under the key paths.
			result.put("paths", RelationNavUtilLWC.getAssignmentFiltersFromList(context, pidList));
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.ok(JsonUtil.convertToJsonString(result)));
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "getAssignmentFiltersFromList Failed");
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving getAssignmentFiltersFromList...");
		return response;
	}

	/**
	 * Uses CSV_licenseSet. The success reply is returned from inside try, and the finally block
	 * closes the session after that value is computed. WebApplicationException is logged and
	 * rethrown; other exceptions return the preset 500.
	 */
	public Response getConfigurationXML(final HttpServletRequest servletRequest, final LogContext requestContext, final String frameworkName, final String fileName, final String custoParamSetPID) {
		requestContext.println("Entering getConfigurationXML...");
		WebServiceContext context = null;
		Response response = null;
		try {
			context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.CSV_licenseSet, false);
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
			return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.fromResponse(PPRWebXMLUtil.getConfigurationXML(context, frameworkName, fileName, custoParamSetPID)));
		} catch (WebApplicationException webAppExc) {
			ExceptionUtil.printException(webAppExc, requestContext, "getConfigurationXML Failed");
			throw webAppExc;
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "getConfigurationXML Failed");
			return response;
		} finally {
			AuthenticateUtilLWC.closeSession(context);
			requestContext.println("Leaving getConfigurationXML...");
		}
	}

	/**
	 * Same pattern as getConfigurationXML, returning the raw server XMLs for the named document.
	 */
	public Response getServerConfigurationRawXMLs(final HttpServletRequest servletRequest, final LogContext requestContext, final String document) {
		requestContext.println("Entering getServerConfigurationRawXMLs...");
		WebServiceContext context = null;
		Response response = null;
		try {
			context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.CSV_licenseSet, false);
			return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.fromResponse(PPRWebXMLUtil.getServerXMLsFromDocument(context, document)));
		} catch (WebApplicationException webAppExc) {
			ExceptionUtil.printException(webAppExc, requestContext, "getConfigurationXML Failed");
			throw webAppExc;
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "getConfigurationXML Failed");
			return response;
		} finally {
			AuthenticateUtilLWC.closeSession(context);
			requestContext.println("Leaving getConfigurationXML...");
		}
	}

	/**
	 * Lists the customization parameter sets matching the regular expression, with names in
	 * acceptedLanguage, converted through WidgetCustomizationInformation.
	 */
	public Response getCustoParametersSetsInfo(final HttpServletRequest servletRequest, final LogContext requestContext, final String custoParameterRegExp, final String acceptedLanguage)
			throws WebApplicationException {
		requestContext.println("Entering getCustoParametersSetsInfo...");
		Response response = null;
		WebServiceContext context = null;
		try {
			context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.CSV_licenseSet, false);
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
			List custoInfo = PPRWebXMLUtil.getCustoParametersSetsInfo(context, custoParameterRegExp, acceptedLanguage);
			return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.ok(JsonUtil.convertToJsonString(new WidgetCustomizationInformation(custoInfo).getListOfDocumentsInformation())));
		} catch (WebApplicationException webAppExc) {
			throw webAppExc;
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "getCustoParametersSetsInfo Failed");
			return response;
		} finally {
			AuthenticateUtilLWC.closeSession(context);
			requestContext.println("Leaving getCustoParametersSetsInfo...");
		}
	}

	/**
	 * Builds the JSON object with key widgetsOptionsList by hand from each
	 * WidgetCustomizationInformation.toString(), which therefore has to produce JSON text.
	 */
	public Response getWidgetsCustomizationForConsole(final HttpServletRequest servletRequest, final LogContext requestContext, final String widgetsType)
			throws WebApplicationException {
		requestContext.println("Entering getWidgetsCustomizationForConsole...");
		Response response = null;
		WebServiceContext context = null;
		StringBuilder jsonBuilder = new StringBuilder("{\"widgetsOptionsList\":[");
		try {
			context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.CSV_licenseSet, false);
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
			List widgetsInfo = PPRWebXMLUtil.getWidgetsCustomizationInformation(context, widgetsType);
			for (WidgetCustomizationInformation information : (List<WidgetCustomizationInformation>) widgetsInfo) {
				jsonBuilder.append(information.toString()).append(',');
			}
			// remove the trailing comma
			if (widgetsInfo.size() > 0) {
				// With two entries the builder ends with a comma after the second; that comma is
				// removed before the closing bracket is appended. With no entries nothing is
				// removed.
				jsonBuilder.deleteCharAt(jsonBuilder.length() - 1);
			}
			jsonBuilder.append("]}");
			return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.ok(jsonBuilder.toString()));
		} catch (WebApplicationException webAppExc) {
			throw webAppExc;
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "getWidgetsCustomizationForConsole Failed");
			return response;
		} finally {
			AuthenticateUtilLWC.closeSession(context);
			requestContext.println("Leaving getWidgetsCustomizationForConsole...");
		}
	}

	/**
	 * Marks the context as a public REST call with publicRESTservice set to 1, creates the items
	 * and answers 201 with the created items. A WebApplicationException returns its own response;
	 * any other exception becomes a 401 whose body names the message under failed.
	 */
	public Response createItems(final HttpServletRequest servletRequest, final LogContext requestContext, final List items) {
		requestContext.println("Entering DELPPRRestServiceBase.createItems...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
		Response response;
		if (null != context) {
			try {
				context.setCustomData("publicRESTservice", "1");
				Map createdItems = ReferenceAuthUtilLWC.createItems(context, items);
				response = Response.status(201).entity(JsonUtil.convertToJsonString(createdItems)).build();
			} catch (WebApplicationException webAppExc) {
				requestContext.println("WebApplicationException");
				AuthenticateUtilLWC.closeSession(context);
				return webAppExc.getResponse();
			} catch (Exception exc) {
				response = Response.status(401).entity("{\"failed\":\"" + exc.getLocalizedMessage() + "\"}").build();
			} finally {
				AuthenticateUtilLWC.closeSession(context);
			}
		} else {
			response = Response.serverError().build();
		}
		requestContext.println("Leaving DELPPRRestServiceBase.createItems...");
		return response;
	}

	/**
	 * Same public-call marking; the transaction is committed before the 201 reply is built.
	 * skipCheckRules and skipPropagateConfigContext are forwarded to
	 * InstanceAuthUtilLWC.createInstances.
	 */
	public Response createInstances(final HttpServletRequest servletRequest, final LogContext requestContext, final List instances, final boolean skipCheckRules, final boolean skipPropagateConfigContext) {
		requestContext.println("Entering DELPPRRestServiceBase.createInstances...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
		Response response;
		if (null == context) {
			response = Response.serverError().build();
		} else {
			try {
				context.setCustomData("publicRESTservice", "1");
				Map createdInstances = InstanceAuthUtilLWC.createInstances(context, requestContext, instances, skipCheckRules, skipPropagateConfigContext);
				AuthenticateUtilLWC.commitContext(context);
				return Response.status(201).entity(JsonUtil.convertToJsonString(createdInstances)).build();
			} catch (Exception exc) {
				// Strips java.lang.Exception and single quotes from the message so it fits inside
				// the hand-built JSON text; the message java.lang.Exception: bad 'x' becomes : bad
				// x.
				String exceptionMessage = exc.getMessage().replace("java.lang.Exception", "").replaceAll("\\'", "");
				requestContext.println("==> ExceptionMessage   :" + exceptionMessage);
				ExceptionUtil.printException(exc, requestContext, "==> Exception Stack Traces:");
				response = Response.status(401).entity("{\"failed\":\"" + exceptionMessage + "\"}").build();
			} finally {
				AuthenticateUtilLWC.closeSession(context);
			}
		}
		return response;
	}

	/**
	 * A null list gives a 500 before any authentication. Otherwise attributes are set in bulk, the
	 * reply is built, and the transaction is committed.
	 */
	public Response setAttributes(final HttpServletRequest servletRequest, final LogContext requestContext, final List attributesList) {
		requestContext.println(">>> Entering DELPPRRestServiceBase.setAttributes...");
		if (attributesList == null) {
			return Response.serverError().build();
		}
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
		if (null == context) {
			Response.serverError().build();
		}
		if (null == context) {
			return Response.serverError().build();
		}
		Response response;
		try {
			context.setCustomData("publicRESTservice", "1");
			response = Response.ok(JsonUtil.convertToJsonString(AttributesUtilLWC.setAttributesBulk(context, requestContext, attributesList))).build();
			// Committed after the reply is built, so a commit failure still ends in the 401 below.
			AuthenticateUtilLWC.commitContext(context);
		} catch (Exception exc) {
			String exceptionMessage = exc.getMessage().replace("java.lang.Exception", "").replaceAll("\\'", "");
			requestContext.println("=== exceptionMessage   :" + exceptionMessage);
			ExceptionUtil.printException(exc, requestContext, "===> Exception Stack Traces:");
			return Response.status(401).entity("{\"failed\":\"" + exceptionMessage + "\"}").build();
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		return response;
	}

	public Response getAttributes(final HttpServletRequest servletRequest, final LogContext requestContext, final String pid, final boolean unused) {
		requestContext.println("Entering DELPPRRestServiceBase.getAttributes...");
		// Read call: the attributes of one PID come from ReferenceAuthUtilLWC.getAttributes.
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		try {
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.ok(JsonUtil.convertToJsonString(ReferenceAuthUtilLWC.getAttributes(context, requestContext, pid))));
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "DELPPRRestServiceBase.getAttributes Failed");
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving DELPPRRestServiceBase.getAttributes...");
		return response;
	}

	public Response expandItems(final HttpServletRequest servletRequest, final LogContext requestContext, final String pid, final String expandLevel,
			final boolean includingReferences, final boolean includingAttributes) {
		requestContext.println("Entering DELPPRRestServiceBase.expandItems...");
		// Read call; the private expandItems below builds the map, which is logged before being
		// serialized.
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		try {
			Map expandInfo = expandItems(context, requestContext, pid, expandLevel, includingReferences, includingAttributes);
			requestContext.println("Expand = " + expandInfo);
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.ok(JsonUtil.convertToJsonString(expandInfo)));
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "DELPPRRestServiceBase.expandItems Failed");
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving DELPPRRestServiceBase.expandItems...");
		return response;
	}

	/**
	 * Creates connections for the public API and answers 201. CommonWebException,
	 * WebApplicationException and any other Throwable are handled separately; null messages become
	 * internal error, and failures other than WebApplicationException answer 401 with a failed
	 * body.
	 */
	public Response createConnections(final HttpServletRequest servletRequest, final LogContext requestContext, final List connections) {
		requestContext.println("Entering DELPPRRestServiceBase.createConnections...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
		Response response;
		if (null == context) {
			response = Response.serverError().build();
		} else {
			try {
				context.setCustomData("publicRESTservice", "1");
				Map createdConnections = RelationAuthUtilLWC.createConnections(context, requestContext, connections);
				response = Response.status(201).entity(JsonUtil.convertToJsonString(createdConnections)).build();
			} catch (CommonWebException comWebExc) {
				String localizedMessage = comWebExc.getLocalizedMessage();
				requestContext.println("CommonWebException=" + localizedMessage);
				if (localizedMessage == null) {
					localizedMessage = "internal error";
				}
				requestContext.println("=== exceptionMessage   :" + localizedMessage);
				response = Response.status(401).entity("{\"failed\":\"" + localizedMessage + "\"}").build();
			} catch (WebApplicationException webAppExc) {
				requestContext.println("WebApplicationException status=" + webAppExc.getResponse().getStatus());
				requestContext.println("WebApplicationException string=" + webAppExc.getResponse().toString());
				response = webAppExc.getResponse();
			} catch (Throwable exc) {
				String message = exc.getMessage();
				if (message == null) {
					message = "internal error";
				}
				requestContext.println("Exception=" + message);
				String exceptionMessage = message.replace("java.lang.Exception", "").replaceAll("\\'", "");
				requestContext.println("=== exceptionMessage   :" + exceptionMessage);
				ExceptionUtil.printException(exc, requestContext, "===> Exception Stack Traces:");
				response = Response.status(401).entity("{\"failed\":\"" + exceptionMessage + "\"}").build();
			} finally {
				AuthenticateUtilLWC.closeSession(context);
			}
		}
		requestContext.println("Leaving DELPPRRestServiceBase.createConnections...");
		return response;
	}

	/**
	 * Collects the physicalid of each input map into one list, wraps it as the only element of a
	 * list of lists and asks getOccurenceBulk for a single result; entries without physicalid are
	 * skipped.
	 */
	public Response getOccurence(final HttpServletRequest servletRequest, final LogContext requestContext, final List occurences) {
		requestContext.println("Entering DELPPRRestServiceBase.getOccurence...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		boolean singleResult = true;
		try {
			context.setCustomData("publicRESTservice", "1");
			List<Object> occurenceListList = new ArrayList<>();
			List<String> physicalidList = new ArrayList<>();
			occurenceListList.add(physicalidList);
			for (int i = 0; i < occurences.size(); i++) {
				Map occurence = (Map) occurences.get(i);
				if (occurence.containsKey("physicalid")) {
					physicalidList.add((String) occurence.get("physicalid"));
				}
			}
			// getOccurenceBulk authenticates again and builds its own reply.
			response = getOccurenceBulk(servletRequest, requestContext, occurenceListList, singleResult);
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "DELPPRRestServiceBase.getOccurence Failed");
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving DELPPRRestServiceBase.getOccurence...");
		return response;
	}

	/**
	 * Each element of occurenceListList is one PID list; with singleResult only the first map of
	 * the bulk reply is returned.
	 */
	public Response getOccurenceBulk(final HttpServletRequest servletRequest, final LogContext requestContext, final List occurenceListList, final boolean singleResult) {
		requestContext.println("Entering DELPPRRestServiceBase.getOccurenceBulk...");
		requestContext.println("ocurenceListList size=" + occurenceListList.size());
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		try {
			context.setCustomData("publicRESTservice", "1");
			List occurenceBulk = InstanceNavUtilLWC.getOccurenceBulk(context, requestContext, occurenceListList);
			if (singleResult) {
				response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
						Response.ok(JsonUtil.convertToJsonString((Map) occurenceBulk.get(0))));
			} else {
				response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
						Response.ok(JsonUtil.convertToJsonString(occurenceBulk)));
			}
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "DELPPRRestServiceBase.getOccurenceBulk Failed");
			requestContext.println("STACKTRACE=" + ExceptionUtil.getStackTrace(exc));
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving DELPPRRestServiceBase.getOccurenceBulk...");
		return response;
	}

	public Response getWhereUsed(final HttpServletRequest servletRequest, final LogContext requestContext, final String pid, final boolean withRefs, final boolean withAtts) {
		requestContext.println("Entering DELPPRRestServiceBase.getWhereUsed...");
		// Read call; withRefs and withAtts choose whether references and attributes are included.
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		Response response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		try {
			context.setCustomData("publicRESTservice", "1");
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.fromResponse(InstanceNavUtilLWC.whereUsed(context, pid, withRefs, withAtts)));
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "DELPPRRestServiceBase.getWhereUsed Failed");
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving DELPPRRestServiceBase.getWhereUsed...");
		return response;
	}

	/**
	 * Bulk where-used: on success the utility response is returned directly, without the CSRF
	 * header.
	 */
	public Response getWhereUsed(final HttpServletRequest servletRequest, final LogContext requestContext, final List pidList, final boolean withRefs, final boolean withAtts) {
		requestContext.println("Entering DELPPRRestServiceBase.getWhereUsed...(BULK)");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		Response response;
		if (null == context) {
			response = Response.serverError().build();
		} else {
			try {
				context.setCustomData("publicRESTservice", "1");
				return InstanceNavUtilLWC.whereUsedBulk(context, pidList, withRefs, withAtts, false);
			} catch (Exception exc) {
				response = ExceptionUtil.printException(exc, requestContext);
			} finally {
				AuthenticateUtilLWC.closeSession(context);
			}
		}
		return response;
	}

	public Response getConnections(final HttpServletRequest servletRequest, final LogContext requestContext, final List<String> itemPIDs,
			final List<String> instancePIDs, final List occurrencePaths, final List<String> linkTypes) {
		requestContext.println("Entering DELPPRRestServiceBase.getConnections...");
		// Requires the MFN_MGA_PPV license set. Connections may be selected by item PIDs, instance
		// PIDs, occurrence paths and link types, and are returned under connections.
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_PPV_licensesSet, false);
		AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		Response response;
		if (null == context) {
			response = Response.serverError().build();
		} else {
			try {
				context.setCustomData("publicRESTservice", "1");
				List connectionsPublic = RelationNavUtilLWC.getConnectionsPublic(context, requestContext, itemPIDs, instancePIDs, occurrencePaths, linkTypes);
				Map<String, Object> result = new HashMap<>();
				result.put("connections", connectionsPublic);
				response = Response.ok(JsonUtil.convertToJsonString(result)).build();
			} catch (Exception exc) {
				// A null localized message leaves the failed text empty.
				String exceptionMessage = "";
				String localizedMessage = exc.getLocalizedMessage();
				if (localizedMessage != null) {
					exceptionMessage = localizedMessage.replace("java.lang.Exception", "").replaceAll("\\'", "");
					requestContext.println("=== exceptionMessage   :" + exceptionMessage);
				}
				ExceptionUtil.printException(exc, requestContext, "===> Exception Stack Traces:");
				response = Response.status(401).entity("{\"failed\":\"" + exceptionMessage + "\"}").build();
			} finally {
				AuthenticateUtilLWC.closeSession(context);
			}
		}
		requestContext.println("Leaving DELPPRRestServiceBase.getConnections...");
		return response;
	}

	/**
	 * Runs one database query per search entry and returns the attributes of the hits grouped per
	 * entry. Each entry needs a type list and a query map, and only the first key and value of the
	 * query map are used. Type lists are resolved in bulk, a where clause is built from attribute
	 * name and value, and all hit PIDs are read in one getAttributesBulk call before being split
	 * back per entry.
	 */
	public Response searchItems(final HttpServletRequest servletRequest, final LogContext requestContext, final List searchList, final Map callerInfo) {
		requestContext.println(">>>> Entering DELPPRRestServiceBase.searchItems(Bulk)...");
		WebServiceContext context = authenticateLWC(servletRequest, requestContext);
		Response response;
		if (null == context) {
			response = Response.serverError().build();
		} else {
			try {
				context.setCustomData("publicRESTservice", "1");
				List typeListList = new ArrayList<>();
				List<String> simpleQueryName = new ArrayList<>();
				List<String> simpleQueryValue = new ArrayList<>();
				for (int i = 0; i < searchList.size(); i++) {
					Map searchEntry = (Map) searchList.get(i);
					if (!searchEntry.containsKey("type")) {
						// A missing type or query stops the whole request with a 401 naming the
						// entry.
						return Response.status(401).entity("{\"failed\":\" missing type in:" + searchEntry + "\"}").build();
					}
					typeListList.add((List) searchEntry.get("type"));
					if (!searchEntry.containsKey("query")) {
						return Response.status(401).entity("{\"failed\":\" missing query in:" + searchEntry + "\"}").build();
					}
					// Entries whose query is not a HashMap add no name or value, so later
					// positions in the name and value lists shift.
					if (searchEntry.get("query") instanceof HashMap queryMap) {
						Map.Entry queryEntry = (Map.Entry) queryMap.entrySet().iterator().next();
						String key = (String) queryEntry.getKey();
						String value = (String) queryEntry.getValue();
						// Brackets and quotes in the attribute name and double quotes in the value
						// are refused, since both are pasted into the where clause.
						if (containsAnyChar(key, "[]\"'") || containsAnyChar(value, "\"")) {
							return Response.status(401).entity("{\"failed\":\" invalid query in:" + searchEntry + "\"}").build();
						}
						requestContext.println("key=" + key + " value=" + value);
						simpleQueryValue.add(value);
						simpleQueryName.add(key);
						Map.Entry firstEntry = (Map.Entry) queryMap.entrySet().iterator().next();
						requestContext.println("key=" + (String) firstEntry.getKey() + " value=" + (String) firstEntry.getValue());
					}
				}
				// The result holds two parallel lists: index 0 the primary types per entry, index
				// 1 the secondary types; entry i uses the first type of each.
				List typeSearchList = TypesUtil.getTypeForSearchBulk(context, typeListList);
				requestContext.println("simpleQueryValue =" + simpleQueryValue);
				requestContext.println("simpleQueryName  =" + simpleQueryName);
				requestContext.println("typeListList     =" + typeListList);
				requestContext.println("typeSearchListListList     =" + typeSearchList);
				List<List<String>> physicalidListList = new ArrayList<>();
				for (int i = 0; i < simpleQueryValue.size(); i++) {
					requestContext.println("loop i=" + i + "  value=" + simpleQueryValue.get(i));
					List primarySearchList = (List) ((List) typeSearchList.get(0)).get(i);
					requestContext.println("primarySearchList  =" + primarySearchList);
					List secondarySearchList = (List) ((List) typeSearchList.get(1)).get(i);
					requestContext.println("secondaySearchList  =" + secondarySearchList);
					StringList selects = new StringList();
					selects.add("physicalid");
					String whereExpression = "(attribute[" + simpleQueryName.get(i) + "] ";
					requestContext.println("whereExpression  =" + whereExpression);
					// A value containing an asterisk uses match, so name V_Name and value AB* give
					// (attribute[V_Name] match "AB*"), while AB gives == "AB".
					if (simpleQueryValue.get(i).indexOf("*") >= 0) {
						whereExpression = whereExpression + "match ";
					} else {
						whereExpression = whereExpression + "== ";
					}
					whereExpression = whereExpression + "\"" + simpleQueryValue.get(i) + "\"";
					if (secondarySearchList.size() > 0) {
						requestContext.println("secondary type exists=" + secondarySearchList);
						// A secondary type adds a condition on the interface, for example AND
						// interface =='X' before the closing parenthesis.
						whereExpression = whereExpression + " AND interface =='" + secondarySearchList.get(0) + "' ";
					}
					whereExpression = whereExpression + ")";
					// The vault pattern * searches all vaults.
					String vault = "*";
					requestContext.println("vault=" + vault);
					requestContext.println("selects=" + selects);
					requestContext.println("whereExpression=" + whereExpression);
					MapList mapList = DomainObject.findObjects(context.getContext(), (String) primarySearchList.get(0), vault, whereExpression, selects);
					requestContext.println("mapList     =" + mapList);
					requestContext.println("mapList size=" + mapList.size());
					List<String> physicalidList = new ArrayList<>();
					for (int j = 0; j < mapList.size(); j++) {
						HashMap foundObject = (HashMap) mapList.get(j);
						requestContext.println("object     =" + foundObject);
						if (foundObject.containsKey("physicalid")) {
							String physicalid = (String) foundObject.get("physicalid");
							requestContext.println("physicalid     =" + physicalid);
							physicalidList.add(physicalid);
						}
					}
					physicalidListList.add(physicalidList);
				}
				requestContext.println("physicalidListList=" + physicalidListList);
				List physicalidAllList = new ArrayList<>();
				List<Integer> physicalidCountList = new ArrayList<>();
				// Flattens the per-entry hit lists and records their sizes, for example sizes 2
				// and 1 for three hits in total.
				for (int i = 0; i < physicalidListList.size(); i++) {
					physicalidAllList.addAll((Collection) physicalidListList.get(i));
					physicalidCountList.add(Integer.valueOf(physicalidListList.get(i).size()));
				}
				Map attributesBulk = AttributesUtilLWC.getAttributesBulk(context, requestContext, physicalidAllList);
				requestContext.println("physicalidAllList   =" + physicalidAllList);
				requestContext.println("physicalidCountList =" + physicalidCountList);
				requestContext.println("physicalidCountList =" + physicalidCountList.size());
				List items = (List) attributesBulk.get("items");
				List<Object> itemsListList = new ArrayList<>();
				// split the flat attribute list back into one list per search
				int counter = 0;
				// Walks the flat attribute list with one running counter: sizes 2 and 1 put items
				// 0 and 1 in the first group and item 2 in the second, which requires
				// getAttributesBulk to return items in input order.
				for (int i = 0; i < physicalidCountList.size(); i++) {
					requestContext.println("count =" + physicalidCountList.get(i).intValue());
					List<Object> itemsList = new ArrayList<>();
					for (int j = 1; j <= physicalidCountList.get(i).intValue(); j++) {
						requestContext.println("counter =" + counter);
						itemsList.add((Map) items.get(counter));
						counter++;
					}
					itemsListList.add(itemsList);
				}
				Map<String, Object> result = new HashMap<>();
				result.put("items", itemsListList);
				String csrfTokenName = context.getCSRFTokenName();
				requestContext.println("=== searchItems.tokenName    :" + csrfTokenName);
				return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
						Response.ok(JsonUtil.convertToJsonString(result)));
			} catch (Exception exc) {
				String exceptionMessage = "";
				String localizedMessage = exc.getLocalizedMessage();
				if (localizedMessage != null) {
					exceptionMessage = localizedMessage.replace("java.lang.Exception", "").replaceAll("\\'", "");
					requestContext.println("=== exceptionMessage   :" + exceptionMessage);
				}
				ExceptionUtil.printException(exc, requestContext, "===> Exception Stack Traces:");
				response = Response.status(401).entity("{\"failed\":\"" + exceptionMessage + "\"}").build();
			} finally {
				AuthenticateUtilLWC.closeSession(context);
			}
		}
		return response;
	}

	/**
	 * Classifies each requested type: a dictionary class counts as a primary type; otherwise an
	 * interface counts as a secondary type and its first linked class is added as primary.
	 * Interface names starting with XP_ found in query keys join the predicate list. A direct
	 * database query runs only when checkForSimpleQuery returned a positive code and exactly one
	 * primary type remains.
	 */
	public Response searchItems(final HttpServletRequest servletRequest, final LogContext requestContext, final Map searchMap, final Map callerInfo) {
		requestContext.println(">>>> Entering DELPPRRestServiceBase.searchItems....(single)");
		Map<String, Object> performanceInfo = new HashMap<>();
		requestContext.println("mpCaller=" + callerInfo);
		authenticateLWC(servletRequest, requestContext);
		Response response = null;
		WebServiceContext context = authenticateLWC(servletRequest, requestContext);
		if (null == context) {
			return Response.serverError().build();
		}
		try {
			context.setCustomData("publicRESTservice", "1");
			Context ctx = context.getContext();
			List<Object> predicatesRequest = new ArrayList<>();
			List<String> typeReal = null;
			List<String> kindReal = null;
			// Input errors close the session before returning, as the finally block covers only
			// the code that follows.
			if (searchMap == null) {
				requestContext.println("mpSearch is NULL");
				Response errorResponse = Response.status(401).entity("{\"failed\":\" missing search\"}").build();
				AuthenticateUtilLWC.closeSession(context);
				return errorResponse;
			}
			requestContext.println("mpSearch=" + searchMap);
			if (!searchMap.containsKey("type")) {
				Response errorResponse = Response.status(401).entity("{\"failed\":\" missing type\"}").build();
				AuthenticateUtilLWC.closeSession(context);
				return errorResponse;
			}
			List typeInput = (List) searchMap.get("type");
			IPLMDictionaryPublicItf dictionary = new IPLMDictionaryPublicFactory().getDictionary();
			if (dictionary == null) {
				Response errorResponse = Response.status(401).entity("{\"failed\":\" accessing dico error\"}").build();
				AuthenticateUtilLWC.closeSession(context);
				return errorResponse;
			}
			requestContext.println("liTypeInput size=" + typeInput.size());
			String secondaryType = "";
			for (int i = 0; i < typeInput.size(); i++) {
				String typeName = (String) typeInput.get(i);
				requestContext.println("type=" + typeName);
				// A name that is not a class is looked up as an interface; a name that is neither
				// is only logged.
				if (dictionary.getClass(ctx, typeName) == null) {
					IPLMDictionaryPublicInterfaceItf interfaceItf = dictionary.getInterface(ctx, typeName);
					if (interfaceItf != null) {
						requestContext.println("Input is a secondary type");
						secondaryType = interfaceItf.getName();
						requestContext.println("strSecondaryType=" + secondaryType);
						if (kindReal == null) {
							kindReal = new ArrayList<>();
						}
						requestContext.println("====== Add secondary type=[" + typeName + "] to liKindReal");
						kindReal.add(typeName);
						requestContext.println("Now check for primary types linked to secondary type");
						List primaryTypes = interfaceItf.getTypes(ctx);
						if (primaryTypes != null) {
							requestContext.println("listPrimaryTypes size=" + primaryTypes.size());
							if (primaryTypes.size() > 0) {
								// Only the first class linked to the interface is used as primary
								// type.
								String primaryType = ((IPLMDictionaryPublicClassItf) primaryTypes.get(0)).getName();
								requestContext.println("strPrimaryType=" + primaryType);
								if (typeReal == null) {
									typeReal = new ArrayList<>();
								}
								requestContext.println("====== Add primary type=[" + primaryType + "] to liTypeReal");
								typeReal.add(primaryType);
							}
						}
					} else {
						requestContext.println("unknown type");
					}
				} else {
					requestContext.println("primary type is input");
					if (typeReal == null) {
						requestContext.println("create new array list for primary type");
						typeReal = new ArrayList<>();
					}
					requestContext.println("add type=" + typeName + " to liTypeReal");
					typeReal.add(typeName);
				}
			}
			requestContext.println("==== print of type / kind list =====");
			if (typeReal != null) {
				requestContext.println("size liTypeReal=" + typeReal.size());
				for (int i = 0; i < typeReal.size(); i++) {
					requestContext.println("liTypeReal=" + typeReal.get(i));
				}
			}
			if (kindReal != null) {
				requestContext.println("size liKindReal=" + kindReal.size());
				for (int i = 0; i < kindReal.size(); i++) {
					requestContext.println("liKindReal=" + kindReal.get(i));
				}
			}
			if (typeReal != null) {
				predicatesRequest.addAll(typeReal);
			}
			if (kindReal != null) {
				predicatesRequest.addAll(kindReal);
			}
			if (searchMap.containsKey("query") && searchMap.get("query") instanceof HashMap queryMap) {
				for (Map.Entry queryEntry : (Set<Map.Entry>) queryMap.entrySet()) {
					String attributeName = (String) queryEntry.getKey();
					requestContext.println(" attributeName=" + attributeName);
					// A key such as XP_Ext.Attr splits at the dot into XP_Ext and Attr; only first
					// parts starting with XP_ are added as predicates.
					String[] nameParts = attributeName.split("\\.");
					if (null != nameParts && nameParts.length > 1) {
						String interfaceName = nameParts[0];
						requestContext.println(" strInterface=" + interfaceName);
						if (interfaceName.startsWith("XP_")) {
							predicatesRequest.add(interfaceName);
						}
					}
				}
			}
			requestContext.println("liPredicatesRequest=" + predicatesRequest.toString());
			requestContext.println("mpSearch=" + searchMap);
			int simpleQuery = 0;
			Map queryInfo = null;
			String valueSearch = "";
			if (searchMap.containsKey("query")) {
				if (searchMap.get("query") instanceof HashMap queryMap) {
					queryInfo = IndexParserUtil.checkForSimpleQuery(context, queryMap);
					requestContext.println(" info===" + queryInfo);
				}
				// checkForSimpleQuery returns rc as the query code and value as the search value.
				if (queryInfo.containsKey("rc")) {
					requestContext.println("info contains simpleQuery=" + simpleQuery);
					simpleQuery = (Integer) queryInfo.get("rc");
					requestContext.println("simpleQuery=" + simpleQuery);
				}
				if (queryInfo.containsKey("value")) {
					valueSearch = (String) queryInfo.get("value");
					requestContext.println("valueSearch=" + valueSearch);
					// Single quotes are refused because the value is wrapped in single quotes in
					// the where clause.
					if (containsAnyChar(valueSearch, "'")) {
						return Response.status(401).entity("{\"failed\":\" invalid query\"}").build();
					}
				}
			} else {
				// Code 5 marks a request without query: every object of the type is searched with
				// an empty where clause.
				simpleQuery = 5;
			}
			requestContext.println("simpleQuery=" + simpleQuery);
			requestContext.println("liTypeReal=" + typeReal.size());
			requestContext.println("valueSearch=" + valueSearch);
			if (simpleQuery > 0 && typeReal.size() == 1) {
				String whereExpression = "";
				StringList selects = new StringList();
				selects.add("physicalid");
				// Code 1 queries PLMEntity.V_Name and code 2 PLMEntity.PLM_ExternalID; code 1 with
				// the value Part1 gives (attribute[PLMEntity.V_Name] =='Part1').
				if (simpleQuery == 1) {
					whereExpression = "(attribute[PLMEntity.V_Name] ==";
				} else if (simpleQuery == 2) {
					whereExpression = "(attribute[PLMEntity.PLM_ExternalID] ==";
				}
				whereExpression = whereExpression + "'" + valueSearch + "'";
				if (!secondaryType.equals("")) {
					requestContext.println("secondary type exists=" + secondaryType);
					whereExpression = whereExpression + " AND interface =='" + secondaryType + "' ";
				}
				whereExpression = whereExpression + ")";
				// no query: search every object of the type
				if (simpleQuery == 5) {
					requestContext.println("simpleQuery=" + simpleQuery);
					whereExpression = "";
				}
				requestContext.println("selects=" + selects);
				requestContext.println("whereExpression=" + whereExpression);
				requestContext.println("liTypeReal.get(0)=" + typeReal.get(0));
				// Timings in milliseconds are returned to the client under pcs, with keys
				// findObjectsElapsedTime and elapsedTimeReadAttributes.
				long startFindObjects = System.currentTimeMillis();
				MapList mapList = DomainObject.findObjects(context.getContext(), typeReal.get(0), "*", whereExpression, selects);
				long elapsedFindObjects = System.currentTimeMillis() - startFindObjects;
				requestContext.println("elapsedTimeFindObjects=" + elapsedFindObjects);
				performanceInfo.put("findObjectsElapsedTime", Long.toString(elapsedFindObjects));
				requestContext.println("mapList     =" + mapList);
				requestContext.println("mapList size=" + mapList.size());
				List<Map<String, Object>> items = new ArrayList<>();
				long startReadAttributes = System.currentTimeMillis();
				for (int j = 0; j < mapList.size(); j++) {
					HashMap foundObject = (HashMap) mapList.get(j);
					requestContext.println("object     =" + foundObject);
					if (foundObject.containsKey("physicalid")) {
						items.add(AttributesUtilLWC.getAttributesByINavBus(context,
								NavBusUtil.getNavBusFromPID(context, (String) foundObject.get("physicalid")), null));
					}
				}
				// Attributes are read one object at a time, then prepared for the public reply in
				// one bulk call.
				AttributesUtilLWC.prepareAttributesForPublicResponseBulk(context, requestContext, items);
				long elapsedReadAttributes = System.currentTimeMillis() - startReadAttributes;
				requestContext.println("elapsedTimeReadAttributes=" + elapsedReadAttributes);
				performanceInfo.put("elapsedTimeReadAttributes", Long.toString(elapsedReadAttributes));
				Map<String, Object> result = new HashMap<>();
				// hits counts every row found, including rows without physicalid, which items does
				// not list.
				result.put("hits", mapList.size());
				result.put("pcs", performanceInfo);
				result.put("items", items);
				response = Response.ok(JsonUtil.convertToJsonString(result)).build();
			}
		} catch (Exception exc) {
			return ExceptionUtil.printException(exc, requestContext);
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		// response stays null when no direct query was run.
		return response;
	}

	/**
	 * True when text holds at least one character of chars; null text counts as false, so an
	 * absent key or value passes the checks that use it.
	 */
	private static boolean containsAnyChar(final String text, final String chars) {
		if (text == null) {
			return false;
		}
		for (char c : chars.toCharArray()) {
			if (text.indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}

	public Response getPredicatesOfTypes(final HttpServletRequest servletRequest, final LogContext requestContext, final List types) {
		requestContext.println(">>>> Entering DELPPRRestServiceBase.getPredicatesOfTypes");
		// Uses all_licensesSet; the predicates of the given types come from IndexServices.
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.all_licensesSet, false);
		if (null == context) {
			return Response.serverError().build();
		}
		try {
			return Response.ok(JsonUtil.convertToJsonString(IndexServices.getPredicates(context, types))).build();
		} catch (Exception exc) {
			return ExceptionUtil.printException(exc, requestContext);
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
	}

	/**
	 * Collects caller details without authenticating: the ticket parameter, the first path segment
	 * of the request URI as rootURI, the x-3dslogin-ticket, cookie and securitycontext headers,
	 * and the forwarded host without its port. Header names are matched exactly as written, in
	 * lower case.
	 */
	public Map extractCallInfo(final HttpServletRequest servletRequest, final LogContext requestContext) {
		Map<String, Object> callerInfo = new HashMap<>();
		requestContext.println("Entering DELPPRRestServiceBase.extractCallInfo...");
		if (servletRequest == null) {
			return callerInfo;
		}
		try {
			Enumeration<String> headerNames = servletRequest.getHeaderNames();
			Map<String, String> headers = new HashMap<>();
			Map<String, String[]> parameterMap = servletRequest.getParameterMap();
			if (parameterMap != null) {
				requestContext.println("parameter size=" + parameterMap.size());
				for (Map.Entry<String, String[]> parameter : parameterMap.entrySet()) {
					requestContext.println(parameter.getKey() + " class=" + parameter.getValue().getClass());
					if (parameter.getKey().equals("ticket")) {
						// Arrays.toString wraps the values in brackets, so a single ticket value
						// abc is stored as [abc].
						String ticket = Arrays.toString(parameter.getValue());
						requestContext.println("ticket found");
						callerInfo.put("ticket", ticket);
					}
				}
			}
			String requestURI = servletRequest.getRequestURI();
			requestContext.println("requestedURI=" + requestURI);
			if (requestURI != null) {
				// A URI such as /app/resources/x splits into an empty string, app, resources and
				// x, so rootURI is app.
				String[] uriParts = requestURI.split("/");
				if (uriParts.length > 1) {
					callerInfo.put("rootURI", uriParts[1]);
				}
			}
			requestContext.println("list of headernames:");
			while (headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				String headerValue = servletRequest.getHeader(headerName);
				headers.put(headerName, headerValue);
				requestContext.println("key=" + headerName);
			}
			if (headers.containsKey("x-3dslogin-ticket")) {
				callerInfo.put("x-3dslogin-ticket", headers.get("x-3dslogin-ticket"));
			}
			if (headers.containsKey("cookie")) {
				callerInfo.put("cookie", headers.get("cookie"));
			}
			if (headers.containsKey("securitycontext")) {
				callerInfo.put("securitycontext", headers.get("securitycontext"));
			}
			if (headers.containsKey("x-forwarded-host")) {
				String forwardedHost = headers.get("x-forwarded-host");
				// host:443 gives host; a value without a colon is kept whole.
				String[] hostParts = forwardedHost.split(":");
				if (hostParts.length > 1) {
					callerInfo.put("hostname", hostParts[0]);
				} else {
					callerInfo.put("hostname", forwardedHost);
				}
			}
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, ">>>> Exception DELPPRRestServiceBase.extractCallInfo...");
		}
		requestContext.println(">>>> Leaving DELPPRRestServiceBase.extractCallInfo...");
		requestContext.println("mpCallerInfo=" + callerInfo.keySet());
		return callerInfo;
	}

	/**
	 * Write call with the CSRF check; both IDs are checked by ExceptionUtil.checkInput before the
	 * capable resource behind connectionID is replaced by resourceID.
	 */
	public Response replaceCapableResource(final HttpServletRequest servletRequest, final LogContext requestContext, final String connectionID, final String resourceID, final int unused) {
		requestContext.println("Entering DELPPRRestServiceBase.replaceCapableResource...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
		Response response = Response.serverError().build();
		ExceptionUtil.checkInput(context, "connectionID", connectionID);
		ExceptionUtil.checkInput(context, "resourceID", resourceID);
		try {
			response = RelationAuthUtilLWC.replaceCapableResource(context, connectionID, resourceID);
		} catch (Exception exc) {
			ExceptionUtil.printException(exc, requestContext, "DELPPRRestServiceBase.replaceCapableResource Failed");
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving DELPPRRestServiceBase.replaceCapableResource...");
		return response;
	}

	/**
	 * Deletes all PIDs in one call, concatenates the deleted references, instances and connections
	 * in that order, commits, then replies with the list under deleted. Any Throwable becomes an
	 * error response from ExceptionUtil.printException.
	 */
	protected Response deleteBulk(final HttpServletRequest servletRequest, final LogContext requestContext, final List pidList)
			throws WebApplicationException {
		requestContext.println("Entering DELPPRRestServiceBase.deleteBulk...");
		WebServiceContext context = null;
		List<Object> deleted = new ArrayList<>();
		Response response;
		try {
			// authenticateLWC is inside the try, so an authentication failure is also turned into
			// an error response here.
			context = authenticateLWC(servletRequest, requestContext);
			requestContext.println("PIDList size:" + pidList.size());
			Map deletedByKind = EntityAuthUtilLWC.deleteBulkInternal(context, pidList);
			if (deletedByKind.containsKey("references")) {
				deleted.addAll((Collection) deletedByKind.get("references"));
			}
			if (deletedByKind.containsKey("instances")) {
				deleted.addAll((Collection) deletedByKind.get("instances"));
			}
			if (deletedByKind.containsKey("connections")) {
				deleted.addAll((Collection) deletedByKind.get("connections"));
			}
			AuthenticateUtilLWC.commitContext(context);
			Map<String, Object> result = new HashMap<>();
			result.put("deleted", deleted);
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.ok(JsonUtil.convertToJsonString(result)));
			requestContext.println("Leaving DELPPRRestServiceBase.deleteBulk...");
		} catch (Throwable exc) {
			return ExceptionUtil.printException(exc, requestContext);
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		return response;
	}

	/**
	 * Read call for the public API; the attributes of the given physical IDs come from
	 * AttributesUtilLWC.getAttributesBulk.
	 */
	public Response getAttributesBulk(final HttpServletRequest servletRequest, final LogContext requestContext, final List physicalidList, final boolean unused) {
		requestContext.println("Entering DELPPRRestServiceBase.getAttributesBulk...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.serverError());
		Response response;
		try {
			requestContext.println("listOfphysicalid=" + physicalidList);
			context.setCustomData("publicRESTservice", "1");
			Map<String, Object> timings = new HashMap<>();
			long startTime = System.nanoTime();
			requestContext.println("call ReferenceAuthUtilLWC.getAttributesBulk");
			Map attributesBulk = AttributesUtilLWC.getAttributesBulk(context, requestContext, physicalidList);
			long endTime = System.nanoTime();
			requestContext.println("after ReferenceAuthUtilLWC.getAttributesBulk");
			// The elapsed time is converted from nanoseconds to whole milliseconds, so 2,500,000
			// ns gives 2.
			timings.put("getAttributesBulk", Long.toString(TimeUnit.NANOSECONDS.toMillis(endTime - startTime)));
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.ok(JsonUtil.convertToJsonString(attributesBulk)));
		} catch (Exception exc) {
			// Failures answer 401 with the message under failed, plus the CSRF header.
			Map<String, Object> failure = new HashMap<>();
			failure.put("failed", exc.getLocalizedMessage());
			ExceptionUtil.printException(exc, requestContext, "Exception in getAttributesBulk: ");
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,
					Response.status(401).entity(JsonUtil.convertToJsonString(failure)));
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}
		requestContext.println("Leaving DELPPRRestServiceBase.getAttributesBulk...");
		return response;
	}

	/**
	 * getDescendantsForLightExpand returns parallel lists: 0 reference PIDs, 1 instance PIDs, 2
	 * aggregating parents, 3 instance-of PIDs, 4 reference types, 5 instance types, and with more
	 * than seven entries, 6 and 7 hold prebuilt attribute maps for references and instances. Fewer
	 * than six entries leave the result empty.
	 */
	private Map expandItems(final WebServiceContext context, final LogContext requestContext, final String pid, final String expandLevel,
			final boolean includingReferences, final boolean includingAttributes) throws WebApplicationException {
		requestContext.println("Entering DELPPRRestService.expandItems .......");
		requestContext.println("   includingReferences=" + includingReferences);
		requestContext.println("   includingAttributes=" + includingAttributes);
		Map<String, Object> expandResult = new HashMap<>();
		List<Object> instances = new ArrayList<>();
		List<Object> references = new ArrayList<>();
		try {
			context.setCustomData("publicRESTservice", "1");
			int iExpandLevel = -1;
			// Same expand-level rule as getChildren: missing or empty gives -1.
			if (expandLevel != null && !expandLevel.isEmpty()) {
				iExpandLevel = Integer.parseInt(expandLevel);
			}
			List expandInfo = InstanceNavUtilLWC.getDescendantsForLightExpand(context, pid, iExpandLevel, includingReferences, includingAttributes, "");
			requestContext.println("   expandInfo=" + expandInfo);
			if (expandInfo.size() >= 6) {
				List referencePIDs = (List) expandInfo.get(0);
				List instancePIDs = (List) expandInfo.get(1);
				List aggregatedBy = (List) expandInfo.get(2);
				List instanceOf = (List) expandInfo.get(3);
				List referenceTypes = (List) expandInfo.get(4);
				List instanceTypes = (List) expandInfo.get(5);
				List attributesBulkInstances = new ArrayList<>();
				List attributesBulkReferences = new ArrayList<>();
				if (expandInfo.size() > 7) {
					attributesBulkReferences = (List) expandInfo.get(6);
					attributesBulkInstances = (List) expandInfo.get(7);
					requestContext.println("   attributes from attributesBulkInstances content=" + attributesBulkInstances);
					requestContext.println("   attributes from attributesBulkInstances size=" + attributesBulkInstances.size());
					requestContext.println("   attributes from attributesBulkReferences content=" + attributesBulkReferences);
					requestContext.println("   attributes from attributesBulkReferences size=" + attributesBulkReferences.size());
				}
				// Prebuilt attribute maps win; otherwise each instance map is assembled from the
				// parallel lists, skipping any list shorter than the index, so instance 3 with
				// only 2 types gets no type.
				if (attributesBulkInstances.size() > 0) {
					expandResult.put("instances", attributesBulkInstances);
				} else {
					for (int i = 0; i < instancePIDs.size(); i++) {
						Map<String, Object> instance = new HashMap<>();
						instance.put("physicalid", instancePIDs.get(i));
						if (instanceTypes.size() > i) {
							instance.put("type", instanceTypes.get(i));
						}
						if (instanceOf.size() > i) {
							instance.put("isInstanceOf", instanceOf.get(i));
						}
						if (aggregatedBy.size() > i) {
							instance.put("isAggregatedBy", aggregatedBy.get(i));
						}
						instances.add(instance);
					}
					expandResult.put("instances", instances);
				}
				// References are only returned when includingReferences is true, using the same
				// fallback to PID and type maps.
				if (includingReferences) {
					if (attributesBulkReferences.size() > 0) {
						expandResult.put("references", attributesBulkReferences);
					} else {
						for (int i = 0; i < referencePIDs.size(); i++) {
							Map<String, Object> reference = new HashMap<>();
							reference.put("physicalid", referencePIDs.get(i));
							if (referenceTypes.size() > i) {
								reference.put("type", referenceTypes.get(i));
							}
							references.add(reference);
						}
						expandResult.put("references", references);
					}
				}
			}
			requestContext.println("info: " + expandResult);
		} catch (Exception exc) {
			// Errors are logged and whatever was built so far is returned.
			ExceptionUtil.printException(exc, requestContext, "Exception in DELPPRRestServiceBase.expandItems: ");
		}
		requestContext.println("Leaving DELPPRRestService.expandItems ... ");
		return expandResult;
	}


	/**
		Runs a validation BL on the entity of the given PID and returns the PID list it fills
		InParam: BLName, name of the list parameter, PID of the entity
		OutParam: list of PIDs, or null if the validation failed
	*/
	private static List<Object> getPIDListFromValidationBL(WebServiceContext context, String BLName, String ListName, String fromPID ) throws Exception {
		LogContext requestContext = context.getLogContext();
		requestContext.println("Entering getPIDListFromValidationBL...");

		List<Object> outPIDList = null;
		Context ctx = context.getContext();
		
		IVPLMProductionSystemNav productionSystemNavModeler = ModelerUtil.getSystemNavModeler(context.getSession());
		requestContext.println("Converting PID: " + fromPID);
		
		// The PID is converted to a PLMID because openEntity is called with the PLMID.
		String strPLMID = PLMIDUtil.getPLMID(productionSystemNavModeler, fromPID);
		IPLMTemplateContext templateContext = (IPLMTemplateContext)PLMxTemplateFactory.newContext((PLMCoreAbstractModeler)productionSystemNavModeler);
		requestContext.println("Opening entity with PLMID:" + strPLMID);
		
		PLMxReferenceEntity ref = (PLMxReferenceEntity) productionSystemNavModeler.openEntity(strPLMID);
		PLMxKEntityWrapper rootCtx = new PLMxKEntityWrapper(templateContext, ref);

		//Prepare input parameters for executing validation BL
		IKweInstance parameters = KweInterfacesServices.getBRServices().generateContext(templateContext.getExecuteRuleCtx(), ref.getPLMIdentifier(), BLName, 
				templateContext.getUser(), templateContext.getRole(), templateContext.getProject(),
				templateContext.getOrganization());
		IKweDictionary kweDictionary = KweInterfacesServices.getKweDictionary();
		
		((IKweDynamicAttributes)parameters).addAttribute("FromEntity", 
				kweDictionary.findType(templateContext.getExecuteRuleCtx(), "DatabaseObjectType"));
		((IKweDynamicAttributes)parameters).addAttribute(ListName, kweDictionary.findType(templateContext.getExecuteRuleCtx(), "List"));
		// Only FromEntity gets a value; the list parameter is filled by the validation itself.
		parameters.setValue(templateContext.getExecuteRuleCtx(), "FromEntity",OpeningFunctionServices.convertObjectToIKweValue(ctx, KweInterfacesServices.getKweValueFactory(), ref));

		//Execute the BL
		requestContext.println("Calling validation service " + BLName);
		int bValidated = KweInterfacesServices.getBRServices().executeValidationService(templateContext.getExecuteRuleCtx(), BLName, rootCtx,parameters);
		requestContext.println("Validation = " + bValidated);

		if (1 == bValidated) {
			IKweList items = (IKweList)parameters.getValue(templateContext, ListName).instanceValue();
			outPIDList = new ArrayList<>();
			// KWE lists are 1-based here: GetItem runs from 1 to GetSize inclusive.
			for(int i=1; i<=items.GetSize(); i++) {   
				IKweValue itor = items.GetItem(i);
				outPIDList.add(itor.stringValue());
				requestContext.println("Retrieved reference = " + itor.stringValue());
			}
		}

		requestContext.println("Leaving getPIDListFromValidationBL...");
		return outPIDList;
	}

	/**
	 * Drops a leading ctx:: and splits at dots, so ctx::A.B.C gives A, B and C.
	 */
	@SuppressWarnings("unused")
	private static String[] extractRoleProjectOrganization(Context actualContext) {
	
		String role = actualContext.getRole();
		if (role.startsWith("ctx::")) {
			role = role.substring("ctx::".length());
		}
		return role.split("\\.");
	}


	/**
	 * Replaces the references of several instances by existing references
	 * @param servletRequest
	 * @param requestContext
	 * @return
	 */

	protected Response replaceByExistingBulk(final HttpServletRequest servletRequest, final LogContext requestContext,
			final List<String> instancesOldPIDs, final List<String> instancesNewPIDs, final List<Map<String, Object>> targetAttributes)
	{
		// Replaces the reference of each old instance with a new reference, using
		// targetAttributes, then commits before reading the attributes of the returned links for
		// the public reply.
		requestContext.println("Entering DELPPRRestService.replaceByExistingBulk ... ");
		
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
		
		Map<String, Object> mpResultResponse = new HashMap<String, Object>();

		try {
			context.setCustomData("publicRESTservice", "1");
			List links = InstanceAuthUtilLWC.replaceReferenceForInstanceInternalBulk(context, NavBusUtil.getListOfNavBusConnectionsFromPIDs(context, instancesOldPIDs),
					NavBusUtil.getListOfNavBusObjectsFromPIDs(context, instancesNewPIDs), targetAttributes);
			// Commit data before reading the result attributes
			AuthenticateUtilLWC.commitContext(context);
			
			// With no links returned the reply is an empty JSON object.
			if(links.size()>0) {

				List<Map<String, Object>> liInstances = AttributesUtilLWC.getAttributesByINavBus_bulk(context, links, null);
				AttributesUtilLWC.prepareAttributesForPublicResponseBulk(context, requestContext, liInstances);
				mpResultResponse.put("instances",liInstances);  
			}
		}catch(Exception exc) {
			// Any failure becomes a 401 carrying the exception message.
			ExceptionUtil.ThrowWebApplicationException(null, 401, exc.getMessage());
		}finally {
	      AuthenticateUtilLWC.closeSession(context);
	    }
		requestContext.println("Leaving DELPPRRestService.replaceByExistingBulk ... ");

	    return AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context, Response.ok(JsonUtil.convertToJsonString(mpResultResponse)));
	}
	
	/**
	* Returns the sign-off roles
	* @param servletRequest
	* @param requestContext
	* @return
	*/
	public Response  getSignOffRoles(final HttpServletRequest servletRequest, final LogContext requestContext) 
			throws WebApplicationException{
		// The preset 500 is kept when SignOffUtil returns null roles; there is no catch, so
		// exceptions leave the method after the session is closed.
		Response response = Response.serverError().build();
		requestContext.println("Entering DELPPRRestServiceBase.getSignOffRoles ... ");
		
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
		try {
		  List<String> roles = SignOffUtil.getRoles(context);
		  if(null != roles) {
			response = AuthenticateUtilLWC.addCSRFTokenHeaderAndBuild(context,Response.ok(JsonUtil.prettyString(roles)));
		  }
		}finally {
			AuthenticateUtilLWC.closeSession(context);
		}
	
		requestContext.println("Leaving DELPPRRestServiceBase.getSignOffRoles ... ");
		return response;
	  }
  
	
	/**
	 * Duplicates the given references, with expand forwarded, and returns the new PIDs under
	 * duplicatedPIDs; any failure becomes a 500 naming the input list.
	 */
	protected Response duplicateStructure(final HttpServletRequest servletRequest, final LogContext requestContext, final List<String> refsPIDs, final boolean expand)
			throws WebApplicationException
	{
	  WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, true);
	      
	  final Map<String, Object> mpResult = new HashMap<>();
	  try {
	    List<String> ldPIDs = new ReferenceAuthUtilLWC().duplicateStructure(context, refsPIDs, expand);
	    mpResult.put("duplicatedPIDs", ldPIDs);
	  } catch (final Exception exc) {
	    requestContext.println(ExceptionUtil.getStackTrace(exc));
	    ExceptionUtil.ThrowWebApplicationException(null, 500, "Couldn't duplicate " + refsPIDs);
	  }
	  return Response.ok(JsonUtil.convertToJsonString(mpResult)).build();

	}
	
	/**
	 * Each input map needs unit and values; each numeric string is converted through
	 * IKweUnit.value and formatted in the context locale with at most digits fraction digits, so a
	 * converted 1234.5678 with digits 2 prints as 1,234.57 in an English locale. Non-numeric
	 * strings pass through unchanged, and the reply holds one list per input map in input order.
	 */
	protected Response convertMKStoUnit(final HttpServletRequest servletRequest, final LogContext requestContext, final List<Object> unitValuesList, final int digits) 
	        throws Exception {
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, false);
		List<List<String>> results = null;
		Context ctx = null;
		try {
			ctx = context.getContext();
			NumberFormat formatter = NumberFormat.getNumberInstance(ctx.getLocale());
	    formatter.setMaximumFractionDigits(digits);
			results = new ArrayList<>(unitValuesList.size());
			@SuppressWarnings("unchecked")
			Iterator<Map<String,Object>> i = ((List<Map<String,Object>>) (List<?>) unitValuesList).iterator();
			while (i.hasNext()) {
				Map<String,Object> unitValue =  i.next();
				String unitName = null;
				List<String> in = null;
				
				if (unitValue.containsKey("unit")) {
					unitName = (String)unitValue.get("unit");
				} else {
					// A missing key or an unknown unit throws and ends the whole request.
					throw new Exception("Missing parameter unit");
				}
				if (unitValue.containsKey("values")) {
					in = (List<String>)unitValue.get("values");
				} else {
					throw new Exception("Missing parameter values");
				}
				IKweUnit unit = KweInterfacesServices.getKweDictionary().findUnit(ctx, unitName);
				if (null == unit) {
					throw new Exception("Unknown unit: " + unitName);
				}
		
				List<String> out = new ArrayList<>(in.size());
				Iterator<String> j = in.iterator();
				while (j.hasNext()) {
					String inValue = j.next();
					try {
						double value = Double.parseDouble(inValue);
						out.add(formatter.format(unit.value(value)));
					} catch (java.lang.NumberFormatException exc) {
						// If the value can't be converted, then pass the value through *as is*.
						out.add(inValue);
					}
				}
				
				results.add(out);
			}
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		return Response.ok(JsonUtil.convertToJsonString(results)).build();
	}

	/**
	 * For each icon name, checks the four shared folders in order for the name plus .png under the
	 * servlet's real path and records the first folder that has it; names found in none are left
	 * out of the reply.
	 */
	protected Response getSharedIconPath(final HttpServletRequest servletRequest, final LogContext requestContext, final List<String> iconNames) 
	        throws Exception {
		requestContext.println("Entering DELPPRRestService.getSharedIconPath ... ");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.all_licensesSet, false);
		Map<String, Object> contents = null;
		try {
			String[] iconPaths = {"common/images/", "common/images/iconLarge", "common/images/iconSmall", "snresources/images/icons/small/"};
			String[] sharedPathsAbsolute = new String[iconPaths.length];
			ServletContext servlContext = context.getHttpRequest().getSession().getServletContext();
			
			contents = new HashMap<>();
			for (int i = 0; i < iconPaths.length; i++) {
				sharedPathsAbsolute[i] = servlContext.getRealPath(iconPaths[i]);
				requestContext.println("Shared icons absolute path: " + sharedPathsAbsolute[i], XLogger.Level.DEBUG);
			}

			Iterator<String> i = iconNames.iterator();
		  String icon;
			while (i.hasNext()) {
				icon = i.next();
				for (int j = 0; j < iconPaths.length; j++) {
					// The absolute folder path, the icon name and .png are joined directly into
					// one path text.
					if (Files.exists(Paths.get(sharedPathsAbsolute[j]+icon+".png"))) {
						contents.put(icon, iconPaths[j]);
						requestContext.println("Found icon "+icon+" in " + iconPaths[j], XLogger.Level.DEBUG);
						break;
					}
				}
			}
			} finally {

			AuthenticateUtilLWC.closeSession(context);
		}

		return Response.ok(JsonUtil.convertToJsonString(contents)).build();
	}	
	
	protected Response getTypeNLS(final HttpServletRequest servletRequest, final LogContext requestContext, final List<String> typesPLMID, final List<String> bundles) 
	        throws Exception {
		requestContext.println("Entering DELPPRRestService.getTypeNLS...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.all_licensesSet, false);
		Map<String, Object> values;

		// Names are localized in the caller's Accept-Language; the reply is cacheable.
		String acceptedLanguage = servletRequest.getHeader("Accept-Language");

		try {
		  values = DicoUtil.getTypeNLS(context, typesPLMID, bundles, acceptedLanguage);
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

	    return CacheControlManagement.addCacheCtrl(Response.ok(JsonUtil.convertToJsonString(values))).build();
	}
	// Sets the SequencingMode attribute
	protected Response setSequencingMode(final HttpServletRequest servletRequest, final LogContext requestContext, final String processPID, final String strSequencingMode) 
			throws Exception {
		// Only Advanced or Linear, matched exactly, are accepted; anything else, including null,
		// gives a 400. The mode is written on the process reference and the transaction committed
		// before the reply echoes the mode.
		requestContext.println("Entering DELPPRRestService.setSequencingMode...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
		Map<String, Object> responseBody = null;
		try {
			ExceptionUtil.checkInputPID(context, "pid", processPID);

			VPLMProcessAttributesAccess.SequenceMode seqMode = null;
			if(strSequencingMode!=null) {
				if(strSequencingMode.equals("Advanced")) {
					seqMode = VPLMProcessAttributesAccess.SequenceMode.Advanced;
				}else if(strSequencingMode.equals("Linear")) {
					seqMode = VPLMProcessAttributesAccess.SequenceMode.Linear;
				}
			}
			if (seqMode == null) {
				ExceptionUtil.ThrowWebApplicationException(context, 400, "The 'mode' parameter value must be either 'Linear' or 'Advanced'");
			}

			INavBusObject refnb=NavBusUtil.getNavBusObjectFromPID(context, processPID);
			VPLMProcessAttributesAccess.setSequencingMode(context.getContext(), refnb, seqMode);
			AuthenticateUtilLWC.commitContext(context);
			responseBody = new HashMap<>();
			responseBody.put("mode", strSequencingMode);
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		return Response.ok(JsonUtil.convertToJsonString(responseBody)).build();
	}

	/**
	 * Maps Set-Up, Close-Up and Procedure to role values. The role extension is added and the
	 * custom role attribute set first; then a non-empty role sets the OOTB role attribute, while
	 * an empty role removes the extension again. Other values give a 400.
	 */
	protected Response setOOTBRole(final HttpServletRequest servletRequest, final LogContext requestContext, final String connectionPID, final String ootbRole)
	throws Exception {
		requestContext.println("Entering DELPPRRestService.setSequencingMode...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
		Map<String, Object> responseBody = null;

		try {
			ExceptionUtil.checkInputPID(context, "pid", connectionPID);

			VPLMProcessAttributesAccess.OOTBRoleEnums ootbRolemode = null;
			if(ootbRole!=null) {
				if(ootbRole.equals("Set-Up")) {
					ootbRolemode = VPLMProcessAttributesAccess.OOTBRoleEnums.SetUp;
				}else if(ootbRole.equals("Close-Up")) {
					ootbRolemode = VPLMProcessAttributesAccess.OOTBRoleEnums.CloseUp;
				}else if(ootbRole.equals("Procedure")) {
					ootbRolemode = VPLMProcessAttributesAccess.OOTBRoleEnums.Procedure;
				}
			}
			// An empty role passes this check because it means the role is removed.
			if (ootbRolemode == null && !ootbRole.equals("")) {
				ExceptionUtil.ThrowWebApplicationException(context, 400, "The 'role' parameter value must be either 'Set-Up' or 'Close-Up' or 'Procedure'");
			}

			INavBusConnection nbc =NavBusUtil.getNavBusConnectionFromPID(context, connectionPID);

			IVPLMProcessExtensionMngt psMngt = IVPLMProcessExtensionProvider.getProcessExtensionItf();
			psMngt.addServiceProcessRoleExtn(context.getContext(), nbc);
			VPLMProcessAttributesAccess.setServiceProcessCustoRoleExtnAttribute(context.getContext(), nbc, ootbRole);
			if(!ootbRole.equals("")) {
				VPLMProcessAttributesAccess.setServiceProcessOOTBRoleExtnAttribute(context.getContext(), nbc, ootbRolemode);
			}else {
				psMngt.removeServiceProcessRoleExtn(context.getContext(), nbc);
			}

			// Committed only after all extension changes succeeded.
			AuthenticateUtilLWC.commitContext(context);
			responseBody = new HashMap<>();
			responseBody.put("role", ootbRole);
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		return Response.ok(JsonUtil.convertToJsonString(responseBody)).build();
	}

	/**
	 * Tests the reference type against four types in order and reads V_SequencingMode from the
	 * first match; the reply key is the full attribute name, for example
	 * DELLmiPPRSystemReference.V_SequencingMode. Other types give a 400.
	 */
	protected Response getSequencingMode(final HttpServletRequest servletRequest, final LogContext requestContext, final String refPID) 
			throws Exception {
		requestContext.println("Entering DELPPRRestService.getSequencingMode...");
		WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, false);
		
		Map<String, Object> responseBody = null;
		String refXPath = null;
		try {
			ExceptionUtil.checkInputPID(context, "pid", refPID);

			String refType = NavBusUtil.getOxidFromPID(context, refPID).getType();
			String[] sequencedTypes = {"DELLmiPPRSystemReference", "DELLmiHeaderOperationReference",
					"DELLmiGeneralOperationReference", "DELLmiPPRHeaderProcessReferenceAbstract"};
			
			String atname = null;
			for (String sequencedType : sequencedTypes) {
				if (TypesUtil.isGivenTypeBelongingToTargetType(context, refType, sequencedType)) {
					atname = sequencedType + ".V_SequencingMode";
					refXPath = "attribute[" + atname + "]";
					break;
				}
			}

			if (refXPath == null) {
				ExceptionUtil.ThrowWebApplicationException(context, 400, "The reference must be of type System, HeaderOperation or General Operation");
			}
			String sequencingModeAttVal = AttributesUtilLWC.getRefAttributeValue_ByADK(context, refPID, refXPath);
			responseBody = new HashMap<>();
			responseBody.put(atname, sequencingModeAttVal);
		} finally {
			AuthenticateUtilLWC.closeSession(context);
		}

		return Response.ok(JsonUtil.convertToJsonString(responseBody)).build();
	}
	
	/**
	* Updates the data materialization link usage
	* @param servletRequest
	* @param requestContext
	* @return
	*/
	  protected Response updateDataMaterializationLinkUsage(final HttpServletRequest servletRequest, final LogContext requestContext,final String operationPID, String input) 
	  {
		  // Same preset-500 pattern as createMfgItemAndScope: the utility updates the usage of the
		  // data materialization link on the operation from the input text, and failures become a
		  // WebApplicationException response or a generic 500.
		  requestContext.println("Entering updateDataMaterializationLinkUsage...");
		  Response mainResponse = null;
		  WebServiceContext context = null;
		  mainResponse = Response.serverError().build(); // In case of exception
		 
		  context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_XEN_XSR_licensesSet, true);
		  if(null != context) {
			try {
			  requestContext.println("updateDataMaterializationLinkUsage: issue with reference creation", XLogger.Level.DEBUG);
			  mainResponse = RelationAuthUtilLWC.updateDataMaterializationLinkUsage(context, requestContext, operationPID, input);

			}catch(WebApplicationException webAppExc) {
				ExceptionUtil.printException(webAppExc, requestContext, "Exception in ReferenceAuthUtilLWC.updateDataMaterializationLinkUsage (check input PID?)");
				mainResponse = webAppExc.getResponse();
			}catch(Exception exc) {
				ExceptionUtil.printException(exc, requestContext, "Exception in ReferenceAuthUtilLWC.updateDataMaterializationLinkUsage (user right?)");
				mainResponse = ExceptionUtil.handleErrorCodeExceptionForClient(null, ExceptionUtilBase.eErrorType.GenericError, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), context);
			}
		  }else {
			requestContext.println("updateDataMaterializationLinkUsage issue with WebServiceContext creation", XLogger.Level.DEBUG);
		 }
		 return mainResponse;
	  }

	  /**
	   * Validates a broken scope
	   */
		protected Response validateBrokenScope(final HttpServletRequest servletRequest, final LogContext requestContext, final String processID, final String productID) {
			// Write call with the CSRF check; RelationAuthUtilLWC.validateBrokenScope checks the
			// scope between the process and the product.
			WebServiceContext context = authenticateLWCInternal(servletRequest, requestContext, PPRRestServiceConstantsBase.MFN_MGA_licensesSet, true);
			return RelationAuthUtilLWC.validateBrokenScope(context, processID, productID);
		}
}
