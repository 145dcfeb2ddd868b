/*
 * Exposes the /delmodeler REST endpoints and forwards each request to a manufacturing-item service
 * object that is built fresh for that request. Apart from the early parameter check in
 * repoGetAllContaining, each endpoint starts a LogContext named after the operation and
 * authenticates with all_licensesSet through an inherited helper. It then passes the resulting
 * WebServiceContext, plus the raw JSON body or a query parameter, to the service. Most endpoints
 * go through createDELModelerWithSMSImpl, so the constant chosenSMSImpl decides which
 * IDELModelerWithSMS implementation answers them. A few always use DELModeler200Service, and the
 * repo* endpoints use DELPPRProtoRepoService and close the session themselves.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.pprRestServices.MfgItem.create.DELModeler200SMSService;
import com.lanvebex.pprRestServices.MfgItem.create.DELModeler200Service;
import com.lanvebex.pprRestServices.MfgItem.create.DELModeler202SMSService;
import com.lanvebex.pprRestServices.MfgItem.create.DELPPRProtoRepoService;
import com.lanvebex.pprRestServices.MfgItem.create.IDELModelerWithSMS;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.JacksonService;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.lanvebex.restWebServicesBase.jmsHelper.ISMSConnectionPool;
import com.lanvebex.restWebServicesBase.utils.PPRRestServiceConstantsBase;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

/** endpoint controller for the delmodeler services */
@Path("/delmodeler")
@ApplicationScoped
public class DELModelerController extends DELPPRRestServiceBase {

  /**
   * Injected by CDI and passed to every service object this controller constructs, whether
   * SMS-based, DELModeler200Service or DELPPRProtoRepoService.
   */
  @Inject private IJsonbService jsonbService;
  /**
   * Handed only to the SMS-based implementations; the endpoints that build DELModeler200Service or
   * DELPPRProtoRepoService never pass it on.
   */
  @Inject private ISMSConnectionPool connectionPool;

  /** available SMS-based implementations */
  private enum WithSMSImpl {
    WITH_SMS_202,
    WITH_SMS_200
  }

  /**
   * Fixed when the class loads, so moving every SMS-routed endpoint to the other implementation
   * means changing this constant; endpoints that construct DELModeler200Service directly are not
   * affected by it.
   */
  private static final WithSMSImpl chosenSMSImpl = WithSMSImpl.WITH_SMS_200;

  /** builds the implementation selected by {@link #chosenSMSImpl} */
  private IDELModelerWithSMS createDELModelerWithSMSImpl() {
    IDELModelerWithSMS impl;
    // A new instance is built on every call, so no state held in a service object carries over
    // between requests; the default branch is reached only if a constant is added to WithSMSImpl
    // without a matching case here.
    switch (chosenSMSImpl) {
      case WITH_SMS_202:
        impl = new DELModeler202SMSService(jsonbService, connectionPool);
        break;
      case WITH_SMS_200:
        impl = new DELModeler200SMSService(jsonbService, connectionPool);
        break;
      default:
        throw new IncompatibleClassChangeError();
    }
    return impl;
  }

  /**
   * The delegating endpoints follow one pattern: start the log context, authenticate with all
   * licenses and the false flag, then return whatever the selected implementation answers for the
   * unparsed body.
   */
  @Path("/checkAndCreateScopeILLinks")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response checkAndCreateScopeILLinks(
    @Context final HttpServletRequest servletRequest,
    final String transferObject
  ) {
    LogContext log = LogUtil.startLogContext(
      servletRequest,
      "checkAndCreateScopeILLinks"
    );
    // The ctx produced here is handed to the service unchanged; this method never inspects the
    // body string itself.
    WebServiceContext ctx = authenticateLWCInternal(
      servletRequest,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    // There is no try/finally, so whatever the implementation returns, or any exception it throws,
    // goes straight back to the JAX-RS runtime.
    return createDELModelerWithSMSImpl()
      .checkAndCreateScopeILLinks(ctx, transferObject);
  }

  /**
   * Same pattern as checkAndCreateScopeILLinks, with the request body forwarded as a raw string.
   */
  @Path("/expandTillNonPhantom")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response expandTillNonPhantom(
    @Context final HttpServletRequest servletRequest,
    final String transferObject
  ) {
    LogContext log = LogUtil.startLogContext(
      servletRequest,
      "expandTillNonPhantom"
    );
    WebServiceContext ctx = authenticateLWCInternal(
      servletRequest,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl()
      .expandTillNonPhantom(ctx, transferObject);
  }

  @Path("/getScopedMfgPIDsWithoutObsoleteState")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response getScopedMfgPIDsWithoutObsoleteState(
    @Context final HttpServletRequest servletRequest,
    final String transferObject
  ) {
    LogContext log = LogUtil.startLogContext(
      servletRequest,
      "getScopedMfgPIDsWithoutObsoleteState"
    );
    WebServiceContext ctx = authenticateLWCInternal(
      servletRequest,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl()
      .getScopedMfgPIDsWithoutObsoleteState(ctx, transferObject);
  }

  /**
   * A GET with no body, so the implementation receives only the authenticated ctx.
   */
  @Path("/getBaseLineStateValues")
  @GET
  @Produces({"application/json", "application/ds-json"})
  public Response getBaseLineStateValues(
    @Context final HttpServletRequest servletRequest
  ) {
    LogContext log = LogUtil.startLogContext(
      servletRequest,
      "getBaseLineStateValues"
    );
    WebServiceContext ctx = authenticateLWCInternal(
      servletRequest,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl().getBaseLineStateValues(ctx);
  }

  /**
   * Same delegation; this endpoint names its parameters request and payload, but they play the
   * same roles as servletRequest and transferObject above.
   */
  @Path("/getMfgTypeBelonging")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response getMfgTypeBelonging(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(request, "getMfgTypeBelonging");
    WebServiceContext ctx = authenticateLWCInternal(
      request,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl().getMfgTypeBelonging(ctx, payload);
  }

  /**
   * Delegates through chosenSMSImpl like the endpoints above it.
   */
  @Path("/getRefIDFromPIDs")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response getRefIDFromPIDs(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(request, "getRefIDFromPIDs");
    WebServiceContext ctx = authenticateLWCInternal(
      request,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl().getRefIDFromPIDs(ctx, payload);
  }

  @Path("/isLeafFromRefPIDs")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response isLeafFromRefPIDs(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(request, "isLeafFromRefPIDs");
    WebServiceContext ctx = authenticateLWCInternal(
      request,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl().isLeafFromRefPIDs(ctx, payload);
  }

  /**
   * Also routed through chosenSMSImpl; the JSON payload is passed on without being parsed here.
   */
  @Path("/getAggMfgItemWorkUnderStatuses")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response getAggMfgItemWorkUnderStatuses(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(
      request,
      "getAggMfgItemWorkUnderStatuses"
    );
    WebServiceContext ctx = authenticateLWCInternal(
      request,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl()
      .getAggMfgItemWorkUnderStatuses(ctx, payload);
  }

  @Path("/getEngMadeFrom")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response getEngMadeFrom(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(request, "getEngMadeFrom");
    WebServiceContext ctx = authenticateLWCInternal(
      request,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl().getEngMadeFrom(ctx, payload);
  }

  /**
   * Only ctx is forwarded to the implementation.
   */
  @Path("/getDMServerPreferences")
  @GET
  @Produces({"application/json", "application/ds-json"})
  public Response getDMServerPreferences(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(request, "getDMServerPreferences");
    WebServiceContext ctx = authenticateLWCInternal(
      request,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl().getDMServerPreferences(ctx);
  }

  @Path("/getChildInstPIDs")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response getChildInstPIDs(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(request, "getChildInstPIDs");
    WebServiceContext ctx = authenticateLWCInternal(
      request,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl().getChildInstPIDs(ctx, payload);
  }

  @Path("/getRefAttributes")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response getRefAttributes(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(request, "getRefAttributes");
    WebServiceContext ctx = authenticateLWCInternal(
      request,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl().getRefAttributes(ctx, payload);
  }

  /**
   * Bypasses chosenSMSImpl: this endpoint is always served by DELModeler200Service, which is built
   * with jsonbService alone and so gets no connection pool.
   */
  @Path("/getRefTitles")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response getRefTitles(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(request, "getRefTitles");
    WebServiceContext ctx = authenticateLWCInternal(
      request,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return new DELModeler200Service(jsonbService).getRefTitles(ctx, payload);
  }

  /**
   * Back to the SMS-selected implementation, unlike getRefTitles just above.
   */
  @Path("/getEssentialRefAttributesByADK")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response getEssentialRefAttributesByADK(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(
      request,
      "getEssentialRefAttributesByADK"
    );
    WebServiceContext ctx = authenticateLWCInternal(
      request,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl()
      .getEssentialRefAttributesByADK(ctx, payload);
  }

  /**
   * Authenticates through authenticateAndOpenSession instead of authenticateLWCInternal, and takes
   * the boolean before the license set; the flag is false here, while the two create* endpoints
   * below pass true.
   */
  @Path("/computeActionsWithOpenness")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response computeActionsWithOpenness(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(
      request,
      "computeActionsWithOpenness"
    );
    WebServiceContext ctx = authenticateAndOpenSession(
      request,
      log,
      false,
      PPRRestServiceConstantsBase.all_licensesSet
    );

    return createDELModelerWithSMSImpl()
      .computeActionsWithOpenness(ctx, payload);
  }

  @Path("/createReferencesFromActions")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response createReferencesFromActions(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(
      request,
      "createReferencesFromActions"
    );
    // Same helper as computeActionsWithOpenness, but with the flag set to true.
    WebServiceContext ctx = authenticateAndOpenSession(
      request,
      log,
      true,
      PPRRestServiceConstantsBase.all_licensesSet
    );

    return createDELModelerWithSMSImpl()
      .createReferencesFromActions(ctx, payload);
  }

  @Path("/createImplementingMfgItemsAndLinks")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response createImplementingMfgItemsAndLinks(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(
      request,
      "createImplementingMfgItemsAndLinks"
    );
    // Uses authenticateAndOpenSession with true, matching createReferencesFromActions.
    WebServiceContext ctx = authenticateAndOpenSession(
      request,
      log,
      true,
      PPRRestServiceConstantsBase.all_licensesSet
    );

    return createDELModelerWithSMSImpl()
      .createImplementingMfgItemsAndLinks(ctx, payload);
  }

  @Path("/getNotifMessages4CreateMBOM")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response getNotifMessages4CreateMBOM(
    @Context final HttpServletRequest request,
    final String payload
  ) {
    LogContext log = LogUtil.startLogContext(
      request,
      "getNotifMessages4CreateMBOM"
    );
    // Returns to authenticateLWCInternal with the false flag, as most endpoints here do.
    WebServiceContext ctx = authenticateLWCInternal(
      request,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return createDELModelerWithSMSImpl()
      .getNotifMessages4CreateMBOM(ctx, payload);
  }

  /**
   * Like getRefTitles, this ignores chosenSMSImpl and always uses DELModeler200Service.
   */
  @Path("/getPhantomNodeAttributeConditions")
  @GET
  @Produces({"application/json", "application/ds-json"})
  public Response getPhantomNodeAttributeConditions(
    @Context final HttpServletRequest servletRequest
  ) {
    LogContext log = LogUtil.startLogContext(
      servletRequest,
      "getPhantomNodeAttributeConditions"
    );
    WebServiceContext ctx = authenticateLWCInternal(
      servletRequest,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    return new DELModeler200Service(jsonbService)
      .getPhantomNodeAttributeConditions(ctx);
  }

  @Path("/checkIfMBOMExists")
  @GET
  @Produces({"application/json", "application/ds-json"})
  public Response checkIfMBOMExists(
    @Context final HttpServletRequest servletRequest
  ) {
    LogContext log = LogUtil.startLogContext(
      servletRequest,
      "checkIfMBOMExists"
    );
    // Read before authentication; getParameter yields null when mfgId is absent, and that null is
    // passed to the service unchanged.
    String mfgId = servletRequest.getParameter("mfgId");
    WebServiceContext ctx = authenticateLWCInternal(
      servletRequest,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );

    // Always DELModeler200Service, whatever chosenSMSImpl says.
    return new DELModeler200Service(jsonbService).checkIfMBOMExists(ctx, mfgId);
  }

  @Path("/repoSave")
  @POST
  @Consumes({"application/json", "application/ds-json"})
  @Produces({"application/json", "application/ds-json"})
  public Response repoSave(
    @Context final HttpServletRequest servletRequest,
    final String payload
  ) {
    final LogContext log = LogUtil.startLogContext(
      servletRequest,
      "repoSave"
    );
    final WebServiceContext ctx = authenticateLWCInternal(
      servletRequest,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );
    // A new JacksonService is created per request and passed alongside the injected JSON-B service
    // to DELPPRProtoRepoService.
    final JacksonService jacksonService = new JacksonService();
    final Response resp =
      new DELPPRProtoRepoService(jsonbService, jacksonService)
        .repoSave(ctx, payload);
    // Unlike the delegating endpoints, the repo endpoints stop the log and close the session
    // themselves. Without a try/finally, both steps run only when the service returns normally.
    log.stop();
    AuthenticateUtilLWC.closeSession(ctx);
    return resp;
  }

  @Path("/repoGetAll")
  @GET
  @Produces({"application/json", "application/ds-json"})
  public Response repoGetAll(
    @Context final HttpServletRequest servletRequest
  ) {
    final LogContext log = LogUtil.startLogContext(
      servletRequest,
      "repoGetAll"
    );
    final WebServiceContext ctx = authenticateLWCInternal(
      servletRequest,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );
    final JacksonService jacksonService = new JacksonService();
    // Same repo service construction as repoSave, but getAll needs only ctx because this GET
    // carries no body.
    final Response resp =
      new DELPPRProtoRepoService(jsonbService, jacksonService)
        .getAll(ctx);
    log.stop();
    AuthenticateUtilLWC.closeSession(ctx);
    return resp;
  }

  @Path("/repoGetAllContaining")
  @GET
  @Produces({"application/json", "application/ds-json"})
  public Response repoGetAllContaining(
    @Context final HttpServletRequest servletRequest
  ) {
    // Exactly one of the query params 'mfgId' / 'correlationId' is expected

    enum Query { MFG_ID, CORRELATION_ID }

    // Assigned only in the two valid branches below; each other branch returns, so the variable is
    // definitely assigned by the switch.
    Query query;

    final String mfgId = servletRequest.getParameter("mfgId");
    final String correlationId = servletRequest.getParameter("correlationId");

    // For example, ?mfgId=A sets MFG_ID and ?correlationId=B sets CORRELATION_ID. Sending both
    // falls to the status 300 branch, and sending neither falls to the status 400 branch.
    if (mfgId != null && correlationId == null) {
      query = Query.MFG_ID;
    } else if (mfgId == null && correlationId != null) {
      query = Query.CORRELATION_ID;
    } else if (mfgId != null && correlationId != null) {
      // Both present: the answer is status 300 with this text as the reason phrase, sent before
      // any log context or authentication exists.
      return Response.status(
        300,
        "Both 'mfgId' and 'correlationId' are mentioned. Please send only one of them"
      ).build();
    } else { // (mfgId == null && correlationId == null)
      // Neither present: status 400, also sent without authenticating.
      return Response.status(
        400,
        "Please send either 'mfgId' or 'correlationId', but NOT both, as query param."
      ).build();
    }

    // Logging and authentication start only after the parameters have passed the checks above.
    final LogContext log = LogUtil.startLogContext(
      servletRequest,
      "repoGetAllContaining"
    );
    final WebServiceContext ctx = authenticateLWCInternal(
      servletRequest,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );
    final JacksonService jacksonService = new JacksonService();
    final DELPPRProtoRepoService service =
      new DELPPRProtoRepoService(jsonbService, jacksonService);

    final Response resp;
    // The default branch is reachable only if Query gains a constant without a matching case.
    switch (query) {
      case MFG_ID:
        resp = service.repoGetAllHavingMfgId(ctx, mfgId);
      break;
      case CORRELATION_ID:
        resp = service.repoGetAllHavingCorrelationId(ctx, correlationId);
      break;
      default:
        throw new IncompatibleClassChangeError();
    }
    // Cleanup happens in the same order as the other repo endpoints: stop the log, then close the
    // session.
    log.stop();
    AuthenticateUtilLWC.closeSession(ctx);
    return resp;
  }

  @Path("/repoUpdateLastModifiedAt")
  @GET
  @Produces({"application/json", "application/ds-json"})
  public Response repoUpdateLastModifiedAt(
    @Context final HttpServletRequest servletRequest
  ) {
    final LogContext log = LogUtil.startLogContext(
      servletRequest,
      "repoUpdateLastModifiedAt"
    );
    final WebServiceContext ctx = authenticateLWCInternal(
      servletRequest,
      log,
      PPRRestServiceConstantsBase.all_licensesSet, false
    );
    final JacksonService jacksonService = new JacksonService();
    // correlationId is read straight from the query string without the presence check used in
    // repoGetAllContaining, so an absent parameter reaches updateLastModifiedAt as null.
    final Response resp =
      new DELPPRProtoRepoService(jsonbService, jacksonService)
        .updateLastModifiedAt(
          ctx,
          servletRequest.getParameter("correlationId")
        );
    log.stop();
    AuthenticateUtilLWC.closeSession(ctx);
    return resp;
  }
}
