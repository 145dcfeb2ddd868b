/*
 * Serves three manufacturing-item REST calls. Each one reads the optional correlation headers and
 * logs a start line, tagged with the correlation id when both headers are present. It then does
 * its lookup through CreateMBOMUtil or the context's phantom configuration. Before returning a
 * Response it stops the log context and closes the session, so any new exit path has to do the
 * same. Results are serialized with the Jsonb from the injected service, except in
 * checkIfMBOMExists, which puts the boolean in the Response directly.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

import com.lanvebex.pprRestServices.utils.AuthenticateUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;
import com.lanvebex.restWebServicesBase.helpers.WebServiceRequestIds;

import jakarta.json.bind.Jsonb;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class DELModeler200Service {
    private final IJsonbService jsonbService;

    public DELModeler200Service(IJsonbService jsonbService) {
        this.jsonbService = jsonbService;
    }
    private Jsonb getJsonb() {
        return jsonbService.getJsonb();
    }

    /**
     * Ids are produced only when both X-Correlation-Id and requestId are present. If either one is
     * missing the result is empty, so a lone correlation id never appears in the logs.
     */
    private Optional<WebServiceRequestIds> readRequestIdsHeaders(HttpServletRequest request) {
        String correlationId = request.getHeader("X-Correlation-Id");
        String requestId = request.getHeader("requestId");
        Optional<WebServiceRequestIds> requestIds;
        if (correlationId != null && requestId != null) {
            requestIds = Optional.of(new WebServiceRequestIds(correlationId, requestId));
        } else {
            requestIds = Optional.empty();
        }
        return requestIds;
    }

    /**
     * With ids present, "Started getRefTitles" becomes "CorrelationId: abc. Started getRefTitles".
     * With none, the statement is returned unchanged.
     */
    private String getLogStr(String logStatement, Optional<WebServiceRequestIds> requestIds) {
        return requestIds.map(r -> "CorrelationId: %s. %s".formatted(r.correlationId(), logStatement))
                .orElse(logStatement);
    }
    public Response getRefTitles(WebServiceContext context,
                                        String mfgPIDs) {
        Optional<WebServiceRequestIds> requestIds = readRequestIdsHeaders(context.getHttpRequest());
        Jsonb jsonb = getJsonb();

        context.getLogContext().println(getLogStr("Started getRefTitles", requestIds));

        // The empty anonymous ArrayList subclass keeps ArrayList<String> as its generic
        // superclass, which gives Jsonb the element type to bind to. For example, ["p1","p2"]
        // becomes a two-element list of strings.
        List<String> mfgPIDsList = jsonb.fromJson(mfgPIDs, new ArrayList<String>() {
        }.getClass().getGenericSuperclass());

        // Serialization runs before the log is stopped and the session closed, because
        // CreateMBOMUtil needs the open context.
        String response = jsonb.toJson(CreateMBOMUtil.getRefTitles(context, mfgPIDsList));
        context.getLogContext().stop();
        AuthenticateUtilLWC.closeSession(context);
        return Response.ok(response).build();
    }

    public Response getPhantomNodeAttributeConditions(WebServiceContext context) {
        Optional<WebServiceRequestIds> requestIdsOptional = readRequestIdsHeaders(context.getHttpRequest());
        context.getLogContext().println(getLogStr("Started getPhantomNodeAttributeConditions", requestIdsOptional));

        // The attribute conditions come from the context's declarative phantom configuration as a
        // future. join below blocks this request thread until that future finishes.
        CompletableFuture<NodeConfigXMLAttributeConditions> future = context.getDeclarativeXmlPhantomCfg()
                .getNodeAttributeConditionsAsync();
        NodeConfigXMLAttributeConditions result;
        try {
            // join wraps failures in CompletionException and throws CancellationException when the
            // future was cancelled; both become a 500, and that path also stops logging and
            // closes the session.
            result = future.join();
        } catch (CompletionException | CancellationException e) {
            e.printStackTrace();
            context.getLogContext().stop();
            AuthenticateUtilLWC.closeSession(context);
            return Response.status(500, "Exception occured: " + e.getMessage()).build();
        }

        // This is reached only after join returned, so the success path stops the log and closes
        // the session exactly once.
        String json = getJsonb().toJson(result);
        context.getLogContext().stop();
        AuthenticateUtilLWC.closeSession(context);
        return Response.ok(json).build();
    }

    public Response checkIfMBOMExists(WebServiceContext context,
                                                              String mfgPID) {
        Optional<WebServiceRequestIds> requestIdsOptional = readRequestIdsHeaders(context.getHttpRequest());
        context.getLogContext().println(getLogStr("Started checkIfMBOMExists", requestIdsOptional));
        // The response entity is the raw boolean from doesMBOMHaveChildren, not a Jsonb string.
        boolean doesMBOMHaveChildren = CreateMBOMUtil.doesMBOMHaveChildren(context, mfgPID);
        context.getLogContext().stop();
        AuthenticateUtilLWC.closeSession(context);
        return Response.ok(doesMBOMHaveChildren).build();
    }
}
