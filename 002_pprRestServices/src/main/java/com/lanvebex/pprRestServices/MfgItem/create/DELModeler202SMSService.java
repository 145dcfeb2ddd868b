/*
 * Runs manufacturing BOM creation and query operations asynchronously. Each endpoint answers the
 * HTTP call at once with 202 Accepted and later publishes the real outcome over JMS to the reply
 * queue named in the request headers. Every endpoint reads the reply headers and the Jsonb on the
 * calling thread, then hands a task to its own single-thread executor. The task logs its start
 * with the correlation id, parses the payload, delegates to CreateMBOMUtil or another helper, and
 * serializes the result. Afterwards sendMessageViaJMS sends either that JSON or the caught
 * Throwable, a close helper stops the log and ends the session, and a completion stage shuts the
 * executor down.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.ServerPreferences;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.restWebServicesBase.ShortAttribute;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ActionsOpennessComputeInput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateInstancesAndLinksFromActionsInput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateInstsAndLinksOutputDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateRefsInputDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateRefsOutputDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.NotifMessagesInput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.PrdExpandInput;
import com.lanvebex.restWebServicesBase.dto.createMBOM.SLILCreationDetails;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ScopedMfgPIDsWithoutObsoleteStateInputDTO;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.helpers.ReplyTo;
import com.lanvebex.restWebServicesBase.jmsHelper.ISMSConnectionPool;
import com.lanvebex.restWebServicesBase.jmsHelper.JMSReplyPublisher;
import com.lanvebex.restWebServicesBase.jmsHelper.ReplyMessageMeta;
import com.lanvebex.restWebServicesBase.utils.ConfigurationXMLUtilBase;
import com.lanvebex.restWebServicesBase.utils.CreateMBOMBaseUtils;

import jakarta.json.bind.Jsonb;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Holds no per-request state beyond its two final collaborators. Each request builds its own reply
 * metadata, executor and local result variables, so concurrent requests do not share anything
 * mutable here.
 */
public class DELModeler202SMSService implements IDELModelerWithSMS {

    /**
     * Supplies the Jsonb used to parse payloads and serialize results; it is fetched through
     * getJsonb.
     */
    private final IJsonbService jsonbService;
    /**
     * Handed to a new JMSReplyPublisher in sendMessageViaJMS; every reply, whether a result or a
     * failure, goes out through it.
     */
    private final ISMSConnectionPool connectionPool;

    /**
     * Both collaborators are injected, not built here, and neither is checked for null, so a null
     * jsonbService fails only at the first getJsonb call.
     */
    public DELModeler202SMSService(IJsonbService jsonbService, ISMSConnectionPool connectionPool) {
        this.jsonbService = jsonbService;
        this.connectionPool = connectionPool;
    }

    /**
     * Asks the service for its Jsonb on every call instead of caching it, so whatever instance the
     * service returns at that moment is used.
     */
    private Jsonb getJsonb() {
        return jsonbService.getJsonb();
    }

    /**
     * Builds the reply address from four request headers. replyTo and vmId form the destination
     * through ReplyTo.queue, while X-Correlation-Id and requestId travel with the reply so the
     * caller can match it to its request. Each endpoint calls this on the request thread before
     * going async, since a servlet request object is only valid while the request is being served.
     * A missing header comes back from getHeader as null and is passed on unchanged.
     */
    private ReplyMessageMeta<ReplyTo> readReplyHeaders(HttpServletRequest request) {
        String replyTo = request.getHeader("replyTo");
        String correlationId = request.getHeader("X-Correlation-Id");
        String requestId = request.getHeader("requestId");
        String vmId = request.getHeader("vmId");

        return new ReplyMessageMeta<>(correlationId, requestId, ReplyTo.queue(replyTo, vmId));
    }

    /**
     * Stops the request's log and closes its session through AuthenticateUtil. Used by
     * checkAndCreateScopeILLinks, computeActionsWithOpenness, createReferencesFromActions and
     * createImplementingMfgItemsAndLinks. Both steps share one try, so if log.stop() throws, the
     * session close is skipped. Any Throwable is caught, so the background task still completes
     * normally and the executor is still shut down.
     */
    private void closeLogAndContext(LogContext log, WebServiceContext ctx) {
        try {
            log.stop();
            AuthenticateUtil.closeSession(ctx);
        } catch (Throwable e) {
            // Printed to standard error rather than to the log context, which has already been
            // stopped if the failure came from closeSession.
            e.printStackTrace();
        }
    }

    /**
     * Same as closeLogAndContext, but closes the session through AuthenticateUtilLWC. Every
     * endpoint not listed on closeLogAndContext uses this variant; keep each endpoint's pairing
     * when editing it.
     */
    private void closeLogAndContextLWC(LogContext log, WebServiceContext ctx) {
        try {
            log.stop();
            AuthenticateUtilLWC.closeSession(ctx);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes one reply per request, chosen by priority. A caught Throwable wins and is sent as
     * an exception message; otherwise a non-null JSON string is sent as the response. If neither
     * exists, an IllegalStateException is sent so that a reply is still attempted. A fresh
     * publisher is built on each call around the shared connection pool.
     */
    private void sendMessageViaJMS(ReplyMessageMeta<ReplyTo> replyMessageMeta, String responseJSON, Throwable e) {
        var jmsReplyPublisher = new JMSReplyPublisher(this.connectionPool);
        // Example: if payload parsing throws, e is set and responseJSON stays null, so this branch
        // sends the exception.
        if ( e != null) {
            jmsReplyPublisher.sendExceptionMessageViaJMS(replyMessageMeta, e);
        } else if (responseJSON != null) {
            jmsReplyPublisher.sendResponseViaJMS(replyMessageMeta, responseJSON);
        } else  {
            // Reached only when e and responseJSON are both null, meaning the try block neither
            // threw nor assigned a JSON string.
            jmsReplyPublisher.sendExceptionMessageViaJMS(replyMessageMeta, new IllegalStateException("responseJSON was not generated while processing"));
        }
    }

    /**
     * Called from whenCompleteAsync once the task has finished. shutdown() accepts no new work and
     * lets the idle worker thread end instead of leaving it alive after the request.
     */
    private void shutdownExecutorService(ExecutorService executor) {
        // The null and isShutdown guards make a repeated call harmless.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * Parses an SLILCreationDetails payload, stores its link-authoring XML config, then runs
     * CreateMBOMUtil.checkAndCreateScopeILLinks_noTxn in the background. The HTTP reply carries
     * only 202; the JSON result goes out over JMS.
     */
    @Override
    public Response checkAndCreateScopeILLinks(WebServiceContext wsCtx, String payload) {
        // Read before going async because the request object must not be relied on after this
        // method returns.
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        // Captured here so the task parses and serializes with the same Jsonb instance.
        Jsonb jsonb =  getJsonb();

        // A new single-thread executor per request runs this task instead of the default pool
        // CompletableFuture would use. The chained whenCompleteAsync shuts it down after the task
        // ends, whether or not it succeeded.
        var executor = Executors.newSingleThreadExecutor();
        // The task body follows the pattern shared by the endpoints below. It logs the start with
        // the correlation id, parses the payload, computes, and serializes into responseJSON. Any
        // Throwable is stored in e and logged, and the reply is then published and the log and
        // session closed.
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started checkAndCreateScopeILLinks".formatted(replyMessageMeta.correlationId()));
                SLILCreationDetails creationDetails = jsonb.fromJson(payload, SLILCreationDetails.class);
                // Wraps the single xmlLinkAuthoringConfig value in a one-entry map keyed by the
                // same name passed next, and saves it to custom data under MfgItems and
                // DELWebMfgAssetsLinkAuthoring.xml. If saving throws, the link check below never
                // runs and the exception is replied instead.
                ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(wsCtx, Collections.singletonMap("xmlLinkAuthoringConfig", creationDetails.xmlLinkAuthoringConfig), "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
                // The _noTxn variant is called directly; this method opens no transaction of its
                // own around it.
                var result = CreateMBOMUtil.checkAndCreateScopeILLinks_noTxn(wsCtx, creationDetails);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in checkAndCreateScopeILLinks");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContext(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        // Returned at once, normally before the task has finished. The caller learns the result
        // only from the JMS reply carrying its correlation id.
        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Parses a PrdExpandInput and expands from its product reference PID with the given config
     * filter and phantom attributes, replying over JMS with the serialized result.
     */
    @Override
    public Response expandTillNonPhantom(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started expandTillNonPhantom".formatted(replyMessageMeta.correlationId()));
                var expandInputDTO = jsonb.fromJson(payload, PrdExpandInput.class);
                // The three DTO fields are passed through unchecked; any validation is left to
                // expandTillNonPhantom.
                var result = CreateMBOMUtil.expandTillNonPhantom(wsCtx, expandInputDTO.prdRefPID, expandInputDTO.cfgFilter, expandInputDTO.phantomAttributesFromXML);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in expandTillNonPhantom");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Deserializes the whole ScopedMfgPIDsWithoutObsoleteStateInputDTO and hands it unchanged to
     * CreateMBOMUtil.
     */
    @Override
    public Response getScopedMfgPIDsWithoutObsoleteState(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started getScopedMfgPIDsWithoutObsoleteState".formatted(replyMessageMeta.correlationId()));
                var input = jsonb.fromJson(payload, ScopedMfgPIDsWithoutObsoleteStateInputDTO.class);
                var result = CreateMBOMUtil.getScopedMfgPIDsWithoutObsoleteState(wsCtx, input);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in getScopedMfgPIDsWithoutObsoleteState");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Takes no payload: the values come from the web service context itself.
     */
    @Override
    public Response getBaseLineStateValues(WebServiceContext wsCtx) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started getBaseLineStateValues".formatted(replyMessageMeta.correlationId()));
                // toDTO() runs before JSON-B sees the object, so the reply's JSON shape follows
                // the DTO's fields rather than the context's own type.
                var result = wsCtx.getBaseLineStateValues().toDTO();
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in getBaseLineStateValues");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Takes a JSON array of authoring asset PIDs and replies with a map from each PID to a map of
     * attribute name to value.
     */
    @Override
    public Response getEssentialRefAttributesByADK(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started getEssentialRefAttributesByADK".formatted(replyMessageMeta.correlationId()));
                // The anonymous ArrayList<String> subclass exists only to obtain its generic
                // superclass, a ParameterizedType for ArrayList<String>, so JSON-B builds a list
                // of strings; for example ["p1","p2"] becomes a two-element list.
                List<String> authoringAssetPIDs = jsonb.fromJson(payload, new ArrayList<String>(){}.getClass().getGenericSuperclass());
                Map<String, Map<ShortAttribute, String>> result = CreateMBOMUtil.getEssentialRefAttributesByADK(wsCtx, authoringAssetPIDs);
                // Rebuilds the result with string keys for JSON: each inner ShortAttribute key is
                // replaced by its name(), so a key whose name() is TITLE with value "X" becomes
                // "TITLE":"X". Outer keys come from a Map and cannot repeat. Inner collisions,
                // possible only if two keys share a name(), are settled by
                // JavaUtils::mergeTakeReplacement. The lambda parameters are e1 and e2 because a
                // lambda may not shadow the local e, and HashMap gives no guaranteed key order.
                var result2 = result.entrySet().stream()
                        .map(e1 -> Map.entry(e1.getKey(), e1.getValue().entrySet().stream().collect(Collectors.toMap(e2 -> e2.getKey().name(), Map.Entry::getValue, JavaUtils::mergeTakeReplacement, HashMap::new))))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, JavaUtils::mergeTakeReplacement, HashMap::new));
                responseJSON = jsonb.toJson(result2);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in getEssentialRefAttributesByADK");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Turns a JSON array of reference PIDs into the PID-keyed map returned by
     * CreateMBOMUtil.getRefIDFromPIDs.
     */
    @Override
    public Response getRefIDFromPIDs(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started getRefIDFromPIDs".formatted(replyMessageMeta.correlationId()));
                List<String> refPIDs = jsonb.fromJson(payload, new ArrayList<String>(){}.getClass().getGenericSuperclass());
                Map<String, String> result = CreateMBOMUtil.getRefIDFromPIDs(wsCtx, refPIDs);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in getRefIDFromPIDs");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * For each parent reference PID in the payload array, replies with the list of its child
     * instance PIDs, gathered in one bulk call.
     */
    @Override
    public Response getChildInstPIDs(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started getChildInstPIDs".formatted(replyMessageMeta.correlationId()));
                List<String> parentRefPIDs = jsonb.fromJson(payload, new ArrayList<String>(){}.getClass().getGenericSuperclass());
                Map<String, List<String>> result = CreateMBOMUtil.getChildInstPIDs_bulk(wsCtx, parentRefPIDs);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in getChildInstPIDs");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Follows the same steps as the other list endpoints, except that the reply and the session
     * close follow the try/catch directly instead of sitting in a finally.
     */
    @Override
    public Response getRefAttributes(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started getRefAttributes".formatted(replyMessageMeta.correlationId()));
                List<String> engRefIDs = jsonb.fromJson(payload, new ArrayList<String>(){}.getClass().getGenericSuperclass());
                var pidResult = CreateMBOMUtil.getRefAttributes_bulk(wsCtx, engRefIDs);
                // getRefAttributes_bulk returns an Optional; an empty one becomes an empty
                // immutable map, which JSON-B writes as {}, so the caller gets an ordinary reply,
                // not an exception message.
                var result = pidResult.orElseGet(Map::of);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in getRefAttributes");
            }
            // Reached after the try whether it completed or the catch ran, since the catch takes
            // every Throwable.
            sendMessageViaJMS(replyMessageMeta, responseJSON, e);
            closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Loads the server preferences and passes them, with the PID list from the payload, to
     * CreateMBOMUtil.getEngMadeFrom.
     */
    @Override
    public Response getEngMadeFrom(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started getEngMadeFrom".formatted(replyMessageMeta.correlationId()));
                List<String> refPIDs = jsonb.fromJson(payload, new ArrayList<String>(){}.getClass().getGenericSuperclass());
                // Preferences are read inside the task on each request, not cached; this call
                // obtains a Jsonb through getJsonb again instead of using the local one.
                var essentials = ServerPreferences.getServerPreferences(wsCtx, getJsonb());
                var result = CreateMBOMUtil.getEngMadeFrom(wsCtx, essentials, refPIDs);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in getEngMadeFrom");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Takes no payload; replies with the server preferences converted to their DTO form.
     */
    @Override
    public Response getDMServerPreferences(WebServiceContext wsCtx) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started getDMServerPreferences".formatted(replyMessageMeta.correlationId()));
                var result = ServerPreferences.getServerPreferences(wsCtx, jsonb).toDTO();
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in getDMServerPreferences");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Replies with a PID-to-boolean map from one bulk call to CreateMBOMUtil.isLeaf_bulk, one
     * entry per reference PID it returns.
     */
    @Override
    public Response isLeafFromRefPIDs(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started isLeafFromRefPIDs".formatted(replyMessageMeta.correlationId()));
                List<String> refPIDs = jsonb.fromJson(payload, new ArrayList<String>(){}.getClass().getGenericSuperclass());
                Map<String, Boolean> result = CreateMBOMUtil.isLeaf_bulk(wsCtx, refPIDs);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in isLeafFromRefPIDs");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Converts the default proposals from DTO form, recomputes them with OpennessProposalsComputer
     * using the rest of the input, and converts the result back to DTO for the reply. Closes with
     * the non-LWC session helper.
     */
    @Override
    public Response computeActionsWithOpenness(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started computeActionsWithOpenness".formatted(replyMessageMeta.correlationId()));
                ActionsOpennessComputeInput input = jsonb.fromJson(payload, ActionsOpennessComputeInput.class);
                // Must run before the computer call, which takes the mapped proposals rather than
                // the raw DTO list.
                var mappedDefaultProposals = CreateMBOMUtil.dtoToActionProposals(input.defaultProposals);
                // A new computer is made per request; besides the mapped proposals, eight input
                // fields are passed in unchanged.
                var computedProposals = new OpennessProposalsComputer().computeProposalsWithOpenness(wsCtx, input.prdRefPID, input.mfgRefPID, mappedDefaultProposals, input.childrenOccurencesDetails, input.phantomAttributesFromXML, input.createMode, input.scopeCreation, input.topRootMfgItemPID, input.engConfigFilter);
                var result = CreateMBOMUtil.actionProposalsToDTO(computedProposals);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in computeActionsWithOpenness");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContext(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Runs CreateMBOMUtil.analyzeMfgTypes on a JSON array of manufacturing reference PIDs and
     * replies with its serialized result.
     */
    @Override
    public Response getMfgTypeBelonging(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started getMfgTypeBelonging".formatted(replyMessageMeta.correlationId()));
                List<String> mfgRefPIDs = jsonb.fromJson(payload, new ArrayList<String>(){}.getClass().getGenericSuperclass());
                var result = CreateMBOMUtil.analyzeMfgTypes(wsCtx, mfgRefPIDs);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in getMfgTypeBelonging");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Replies with the aggregated work-under statuses that one CreateMBOMUtil call returns for the
     * listed manufacturing reference PIDs.
     */
    @Override
    public Response getAggMfgItemWorkUnderStatuses(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started getAggMfgItemWorkUnderStatuses".formatted(replyMessageMeta.correlationId()));
                List<String> mfgRefPIDs = jsonb.fromJson(payload, new ArrayList<String>(){}.getClass().getGenericSuperclass());
                var result = CreateMBOMUtil.getAggMfgItemWorkUnderStatuses(wsCtx, mfgRefPIDs);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in getAggMfgItemWorkUnderStatuses");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Creates manufacturing references for a set of instantiation actions. Replies with the
     * updated actions, a children map, a product-path-to-reference map and the updated virtual-ID
     * map.
     */
    @Override
    public Response createReferencesFromActions(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started createReferencesFromActions".formatted(replyMessageMeta.correlationId()));
                var input = jsonb.fromJson(payload, CreateRefsInputDTO.class);

                var instantiationActionsMap = input.instantiationActionsMap;
                var virtualIDToMBOMRefMap = input.virtualIDToMBOMRefMap;
                String mfgItemPrefix = input.mfgItemPrefix;

                // Actions are converted from DTO and sorted by product tree order before creation,
                // so the processor receives them in tree order rather than in the payload's map
                // order.
                var sortedMfgInstantiationActions = CreateMBOMUtil.sortMapByTreeOrderOfPrd(wsCtx, CreateMBOMBaseUtils.dtoToMfgInstantiationActions(instantiationActionsMap));
                var actionProcessor = new RefCreateInstActionProcessor();
                // createRefs returns both the updated actions and a new virtual-ID-to-reference
                // map; the rest of the method uses those, not the input copies.
                var createResult = actionProcessor.createRefs(wsCtx, sortedMfgInstantiationActions, virtualIDToMBOMRefMap, mfgItemPrefix);
                var updatedMfgInstantiationActions = createResult.updatedMfgInstActions();
                var updatedVirtualIDToMBOMRefMap = createResult.virtualIDToMBOMRefMap();
                var instantiationActionsResponseDTO = CreateMBOMBaseUtils.instantiationActionsToDTO(updatedMfgInstantiationActions);
                // Both maps are derived from the post-creation actions, and the path map is built
                // from the children map, so this order must be kept.
                var responseChildrenMap = CreateMBOMUtil.getChildrenMap(wsCtx, updatedMfgInstantiationActions);
                var prdToMbomMap = CreateMBOMUtil.getPrdOccPathToRefPIDMapFromChildrenMap(wsCtx, responseChildrenMap);

                // Bundles the four pieces in constructor order: actions DTO, children map,
                // product-path map, virtual-ID map.
                CreateRefsOutputDTO result = new CreateRefsOutputDTO(instantiationActionsResponseDTO, responseChildrenMap, prdToMbomMap, updatedVirtualIDToMBOMRefMap);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in createReferencesFromActions");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContext(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Creates implementing manufacturing items and links from instantiation actions. Product
     * occurrence paths that failed are reported inside the normal JSON reply rather than as an
     * exception.
     */
    @Override
    public Response createImplementingMfgItemsAndLinks(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started createImplementingMfgItemsAndLinks".formatted(replyMessageMeta.correlationId()));
                var input = jsonb.fromJson(payload, CreateInstancesAndLinksFromActionsInput.class);
                var instantiationActionsMap = input.instantiationActionsMap;
                // Stores the payload's link-authoring XML the same way checkAndCreateScopeILLinks
                // does, before any item or link is created.
                ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(wsCtx, Collections.singletonMap("xmlLinkAuthoringConfig", input.xmlLinkAuthoringConfig), "xmlLinkAuthoringConfig", "MfgItems", "DELWebMfgAssetsLinkAuthoring.xml");
                var sortedMfgInstantiationActions = CreateMBOMUtil.sortMapByTreeOrderOfPrd(wsCtx, CreateMBOMBaseUtils.dtoToMfgInstantiationActions(instantiationActionsMap));
                boolean oneDelmiaAggregationMode = input.oneDelmiaAggregationMode;
                // Fixed to true here; the payload has no field that can turn forced link creation
                // off.
                boolean forceLinkCreation = true;
                String mfgItemPrefix = input.mfgItemPrefix;

                var instsAndLinksProcessor = new CreateInstsAndLinksProcessor();
                CreateMBOMResultContainer resultContainer = instsAndLinksProcessor.createImplementingMfgItemsAndLinks(wsCtx, sortedMfgInstantiationActions,
                        oneDelmiaAggregationMode, forceLinkCreation, mfgItemPrefix);

                // Both the response map and the failed product occurrence paths are read from the
                // same container after processing, so a partial failure still yields an ordinary
                // reply.
                var responseMap = CreateMBOMUtil.getResponseFromResultContainer(wsCtx, resultContainer);
                var failedPrdOccPathStrs = resultContainer.getFailedPrdOccPathStrs();

                CreateInstsAndLinksOutputDTO result = new CreateInstsAndLinksOutputDTO(responseMap, failedPrdOccPathStrs);
                responseJSON = jsonb.toJson(result);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in createImplementingMfgItemsAndLinks");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContext(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }

    /**
     * Looks up notification messages for the given NLS keys in the given languages and replies
     * with whatever CreateMBOMUtil.getNotifMessages returns.
     */
    @Override
    public Response getNotifMessages4CreateMBOM(WebServiceContext wsCtx, String payload) {
        var replyMessageMeta = readReplyHeaders(wsCtx.getHttpRequest());
        Jsonb jsonb =  getJsonb();

        var executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            String responseJSON = null;
            Throwable e = null;
            try {
                wsCtx.getLogContext().println("CorrelationId: %s. Started getNotifMessages4CreateMBOM".formatted(replyMessageMeta.correlationId()));
                NotifMessagesInput input = jsonb.fromJson(payload, NotifMessagesInput.class);
                var actualResult = CreateMBOMUtil.getNotifMessages(wsCtx, input.nlsKeys, input.languages);
                responseJSON = jsonb.toJson(actualResult);
            } catch (Throwable ex) {
                e = ex;
                ExceptionUtil.printException(ex, wsCtx.getLogContext(), "Exception in getNotifMessages4CreateMBOM");
            } finally {
                sendMessageViaJMS(replyMessageMeta, responseJSON, e);
                closeLogAndContextLWC(wsCtx.getLogContext(), wsCtx);
            }
        }, executor).whenCompleteAsync((res, ex) -> shutdownExecutorService(executor));

        return Response.status(Response.Status.ACCEPTED).build();
    }
}
