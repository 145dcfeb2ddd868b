/*
 * Exposes REST endpoints under /proto for expanding and creating manufacturing items; every
 * endpoint first opens a log context and then calls the inherited authenticateAndOpenSession
 * before doing any work. Two kinds of work happen in this class itself. readResponseFrom3dSpace
 * reads a stored payload from the embedded database by numeric id, and the
 * expandTillNonPhantomChild endpoints parse an ExpandReqDetails body and serialise the result of
 * CreateMBOMUtil.expandTillNonPhantom. The JMS variant runs that expansion on the managed executor
 * and publishes the result to a queue, answering 202 at once. The other endpoints hand the session
 * context and raw body to DELPPRProto202Service or DELPPRProto202WebHookService, which build the
 * Response themselves.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.pprRestServices.MfgItem.create.CreateMBOMUtil;
import com.lanvebex.pprRestServices.MfgItem.create.DELPPRProto202Service;
import com.lanvebex.pprRestServices.MfgItem.create.DELPPRProto202WebHookService;
import com.lanvebex.pprRestServices.MfgItem.create.Response3dSpaceRepository;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.IRestfulClientService;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;
import com.lanvebex.restWebServicesBase.jmsHelper.JMSReplyPublisher;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase;

import jakarta.annotation.Resource;
import jakarta.enterprise.concurrent.ManagedExecutorService;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.jms.ConnectionFactory;
import jakarta.json.bind.Jsonb;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.sql.DataSource;

/**
 * Application-scoped, so one instance and its injected fields serve all concurrent requests;
 * everything tied to a single request is held in local variables or captured by the async lambda.
 */
@Path("/proto") 
@ApplicationScoped
public class DELPPRProtoController extends DELPPRRestServiceBase {

	@Inject
	private IRestfulClientService restfulClientService ;
	
	/**
	 * Supplies the Jsonb used both to parse request bodies and to serialise expansion results.
	 */
	@Inject
	private IJsonbService jsonbService;
	
	@Inject
	private DELPPRProto202Service proto202Service;
	
	@Inject
	private DELPPRProto202WebHookService proto202WebHookService;
		
    /**
     * Embedded database read by readResponseFrom3dSpace; a new Response3dSpaceRepository is
     * wrapped around it on each call.
     */
    @Resource(name = "jdbc_embeddedDB")
    private DataSource dataSource;
	
    /**
     * Container-managed executor that runs the JMS expansion, so that work continues after the
     * HTTP thread has returned the 202.
     */
    @Resource private ManagedExecutorService _mngExecutorService;
 
    /**
     * Used to build a fresh JMSReplyPublisher for each asynchronous reply.
     */
    @Resource private ConnectionFactory connectionFactory;
    

	private Client getClient() { return restfulClientService.getClient() ; }
	private Jsonb getJsonb() { return jsonbService.getJsonb() ; }

    @Path("/readResponseFrom3dSpace")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })

	public Response readResponseFrom3dSpace(final @Context HttpServletRequest servletRequest, final String requestObjList) {
		// The log context is created before authentication because authenticateAndOpenSession
		// takes it as an argument; it is stopped only after the payload has been found.
		LogContext logContextObj = LogUtil.startLogContext(servletRequest, "readResponseFrom3dSpace");
	    this.authenticateAndOpenSession(servletRequest, logContextObj, true, PPRRestServiceConstantsBase.all_licensesSet);
	    
	    @SuppressWarnings("unchecked")
		final Map<String, String> paramsMapObj = (Map<String, String> ) getJsonb().fromJson(requestObjList, Map.class);
	    // Long.parseLong turns "42" into 42; a missing responseId gives parseLong a null and it
	    // throws NumberFormatException, so no lookup is attempted.
	    final long ResponseId = Long.parseLong(paramsMapObj.get("responseId"));
	    final Response3dSpaceRepository rdrResponse3dSpaceRepository = new Response3dSpaceRepository(this.dataSource);
	    // An empty Optional, meaning no row for the id, becomes a RuntimeException, so a 200 is
	    // only built when a payload exists; the stored string is returned unchanged as the entity.
	    final String strResponsePayload = rdrResponse3dSpaceRepository.getResponseHavingId(ResponseId).orElseThrow(()->new RuntimeException("Response retrieval failed"));
	    logContextObj.stop();
	    return Response.ok(strResponsePayload).build();

	}
    
    /**
     * JSON-binding target for the expansion endpoints; fields are matched by name, and any field
     * missing from the body stays null.
     */
    public static class ExpandReqDetails {
        public String prdRefId;
        public String cfgFilter;
        public NodeConfigXMLAttributeConditions phantomAttributesFromXML;
    }


    /**
     * Synchronous expansion: the caller waits for the whole traversal and receives its JSON form
     * in the 200 body.
     */
    @Path("/expandTillNonPhantomChild")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response expandTillNonPhantomChild(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "expandTillNonPhantomChild");
    WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, true, PPRRestServiceConstantsBase.all_licensesSet);
	
	final Jsonb jsonb = getJsonb();
	final ExpandReqDetails expandReqObj = jsonb.fromJson(requestObjList, ExpandReqDetails.class);
	
	// A missing cfgFilter is replaced by an empty string, so expandTillNonPhantom always gets a
	// non-null configuration; for {"prdRefId":"A"} it is called with "A" and "".
	String curConfig = "";
	if ( expandReqObj.cfgFilter != null ) curConfig = expandReqObj.cfgFilter;
	
	// Whatever structure expandTillNonPhantom returns is serialised with the same Jsonb that
	// parsed the request.
	final String finalResult = jsonb.toJson(CreateMBOMUtil.expandTillNonPhantom(wsContext,expandReqObj.prdRefId, curConfig,expandReqObj.phantomAttributesFromXML));

    logContextObj.stop();
    return Response.ok(finalResult).build();
	
    }
    
    
   
    /**
     * Creates links through the webhook service; the session context and unparsed body are passed
     * on, and the service returns the HTTP response.
     */
    @Path("/checkAndCreateScopeILLinks")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response checkAndCreateScopeILLinks(final @Context HttpServletRequest servletRequest, final String requestObjList) {
    LogContext logContextObj = LogUtil.startLogContext(servletRequest, "checkAndCreateScopeILLinks");
    // Uses the authenticateAndOpenSession overload that takes no license set, unlike every other
    // endpoint here.
    WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, true );
	
	
    // Only wsContext is passed on, so the log context opened above is not handed to the service.
    return proto202WebHookService.checkAndCreateScopeILLinks(wsContext, requestObjList);

    }
    
    
    /**
     * Asynchronous form of expandTillNonPhantomChild: the request is acknowledged with 202 and the
     * result is delivered on a JMS queue instead of in the HTTP body.
     */
    @Path("/expandTillNonPhantomChildJMS")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response expandTillNonPhantomChildJMS(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "expandTillNonPhantomChildJMS");
    WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, true, PPRRestServiceConstantsBase.all_licensesSet);
	

	// The three headers are read on the request thread, before the lambda runs, because they are
	// captured by value for use after the request has completed.
	final String replyToQueueName = servletRequest.getHeader("replyTo");
	final String correlationId = servletRequest.getHeader("X-Correlation-Id");
    final String requestId = servletRequest.getHeader("requestId");
    
	// Without a replyTo header there is nowhere to deliver the result, so no expansion is started
	// at all and the caller still receives 202.
	if ( replyToQueueName != null ) {
		// The expansion runs on the container-managed executor, so it may still be running after
		// this method has returned 202. The lambda captures wsContext, the three header values and
		// the raw body, and uses them after the HTTP request has completed. Parse and expansion
		// errors inside it are logged, never reported in the HTTP response.
		CompletableFuture.runAsync( ()-> {
			final Jsonb jsonb = getJsonb();
			final ExpandReqDetails expandReqObj = jsonb.fromJson(requestObjList, ExpandReqDetails.class);
			
			String curConfig = "";
			// Same null-to-empty rule for cfgFilter as the synchronous endpoint, so both forms
			// call expandTillNonPhantom with identical arguments for the same body.
			if ( expandReqObj.cfgFilter != null ) curConfig = expandReqObj.cfgFilter;
			
			final String finalResult = jsonb.toJson(CreateMBOMUtil.expandTillNonPhantom(wsContext,expandReqObj.prdRefId, curConfig,expandReqObj.phantomAttributesFromXML));
			

            // The reply names the operation "expandTillNonPhantomChild" and carries correlationId
            // and requestId, which lets the listener on replyToQueueName match it to the original
            // request.
            final JMSReplyPublisher jmsReplyPublisher = new JMSReplyPublisher(connectionFactory);
            jmsReplyPublisher.sendResponseViaJMS(replyToQueueName, correlationId, requestId, "expandTillNonPhantomChild", finalResult);
		} , _mngExecutorService).exceptionally( ex -> {
			// The requestId in the message ties a logged failure to the request that produced it,
			// since the HTTP caller has already been answered.
			ExceptionUtil.printException(ex, logContextObj, "expandTillNonPhantomChildJMS failed for requestId " + requestId);
			// Returning null completes the future normally after logging, so the failure goes no
			// further than the log.
			return null;
		});
		
	}
	
	// Sent as soon as the task is submitted, whether or not replyTo was present and before any
	// parse or expansion error can occur.
	return Response
			.status(Response.Status.ACCEPTED) // 202 - Accepted
			.build() ;
    

    }
    
    /**
     * Same 202 pattern as the JMS endpoint, but the whole flow, including parsing and delivery of
     * the result, is handled inside DELPPRProto202Service.
     */
    @Path("/expandTillNonPhantomChild202")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response expandTillNonPhantomChild202(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "expandTillNonPhantomChild202");
   WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, true, PPRRestServiceConstantsBase.all_licensesSet);
	
   return proto202Service.expandTillNonPhantomChild202(wsContext, requestObjList);
    

    }
    
    /**
     * The path name differs from the service method: this endpoint calls
     * expandTillNonPhantomChild202 on the webhook service, not on proto202Service.
     */
    @Path("/expandTillNonPhantomWithBackCall")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response expandTillNonPhantomWithBackCall(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "expandTillNonPhantomWithBackCall");
  WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, true, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.expandTillNonPhantomChild202(wsContext, requestObjList);
    

    }
    
    /**
     * From here on, endpoints pass false as the third authentication argument, except the two
     * create endpoints at the end, which pass true.
     */
    @Path("/getScopedMfgPIDs")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response getScopedMfgPIDs(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "getScopedMfgPIDs");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, false, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.getScopedMfgPIDs(wsContext, requestObjList);
    

    }
    
    /**
     * GET with no body, so only the session context is forwarded.
     */
    @Path("/getBaseLineStateValues")
    @GET
    @Produces({ "application/json","application/ds-json" })
    public Response getBaseLineStateValues(final @Context HttpServletRequest servletRequest) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "getBaseLineStateValues");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, false, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.getBaseLineStateValues(wsContext);
    

    }
    
    @Path("/getMfgTypeBelonging")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response getMfgTypeBelonging(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "getMfgTypeBelonging");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, false, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.getMfgTypeBelonging(wsContext, requestObjList);
    

    }
    
    @Path("/getRefIDFromPIDs")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response getRefIDFromPIDs(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "getRefIDFromPIDs");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, false, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.getRefIDFromPIDs(wsContext, requestObjList);
    

    }
    
    @Path("/isLeafFromRefPIDs")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response isLeafFromRefPIDs(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "isLeafFromRefPIDs");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, false, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.isLeafFromRefPIDs(wsContext, requestObjList);
    

    }
    
    @Path("/getAggMfgItemWorkUnderStatuses")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response getAggMfgItemWorkUnderStatuses(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "getAggMfgItemWorkUnderStatuses");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, false, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.getAggMfgItemWorkUnderStatuses(wsContext, requestObjList);
    

    }
    
    @Path("/getEngMadeFrom")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response getEngMadeFrom(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "getEngMadeFrom");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, false, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.getEngMadeFrom(wsContext, requestObjList);
    

    }
    
    /**
     * Declared as GET; the service call receives only the session context.
     */
    @Path("/getDMServerPreferences")
    @GET
    @Produces({ "application/json","application/ds-json" })
    public Response getDMServerPreferences(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "getDMServerPreferences");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, false, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.getDMServerPreferences(wsContext);
    

    }
    
    @Path("/getChildInstPIDs")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response getChildInstPIDs(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "getChildInstPIDs");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, false, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.getChildInstPIDs(wsContext, requestObjList);
    

    }
    
    @Path("/getRefAttributes")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response getRefAttributes(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "getRefAttributes");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, false, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.getRefAttributes(wsContext, requestObjList);
    

    }
    
    @Path("/getEssentialRefAttributesByADK")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response getEssentialRefAttributesByADK(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "getEssentialRefAttributesByADK");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, false, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.getEssentialRefAttributesByADK(wsContext, requestObjList);
 }
    
    /**
     * Computes actions through the webhook service with the same false authentication flag as the
     * lookup endpoints above.
     */
    @Path("/computeActionsWithOpenness")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response computeActionsWithOpenness(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "computeActionsWithOpenness");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, false, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.computeActionsWithOpenness(wsContext, requestObjList);
 
 }
    
    /**
     * Creation endpoint, authenticated with true like the other endpoints in this class that
     * create links or items.
     */
    @Path("/createReferencesFromActions")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response createReferencesFromActions(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "createReferencesFromActions");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, true, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.createReferencesFromActions(wsContext, requestObjList);
 
 }
    
    /**
     * Last creation step; as with the others, the service parses the body and builds the Response,
     * so this method only authenticates and forwards.
     */
    @Path("/createImplementingMfgItemsAndLinks")
    @POST
    @Consumes({ "application/json","application/ds-json" })
    @Produces({ "application/json","application/ds-json" })
    public Response createImplementingMfgItemsAndLinks(final @Context HttpServletRequest servletRequest, final String requestObjList) {
 LogContext logContextObj = LogUtil.startLogContext(servletRequest, "createImplementingMfgItemsAndLinks");
 WebServiceContext wsContext = this.authenticateAndOpenSession(servletRequest, logContextObj, true, PPRRestServiceConstantsBase.all_licensesSet);
	
  return proto202WebHookService.createImplementingMfgItemsAndLinks(wsContext, requestObjList);

 
 }
 
    
    
}
