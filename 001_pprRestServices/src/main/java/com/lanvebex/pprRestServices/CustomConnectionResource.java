/*
 * Exposes a REST resource that lists the relationships of one object matching requested patterns,
 * with the objects at the other end, and deletes a relationship by its id. The POST handler parses
 * the JSON body, opens a session and passes the reference id and relation entries to the internal
 * method. That method expands the object once per entry, renames the selected keys, keeps the
 * first connection and connected object seen per physical id and writes both lists as JSON. The
 * internal method closes the POST session on success and on expansion failure, while DELETE opens,
 * commits and closes its own session.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.ExpansionIterator;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

@Path("/customConnection")
public class CustomConnectionResource extends DELPPRRestServiceBase {

    // Returns the custom connections of an object and the objects connected by them
    @POST
    @Consumes({ "application/json", "application/ds-json" })
    @Produces({ "application/json", "application/ds-json" })
    public Response getCustomLinks(@Context HttpServletRequest httpServletRequest, String requestBody)
            throws WebApplicationException, MatrixException {
        LogContext log = LogUtil.startLogContext(httpServletRequest, "ConnectionResource.getCustomLinks");

        Response result = null;
        try {
            WebServiceContext context = null;
            /*
             * JSON In: {referencePID: selected object pid, relationAttributes:[
             * {relation: relationship pattern, direction: from/to, displayAttributes:
             * attributes of the connected objects comma separated,
             * connectionAttributes: array of connection attribute names } ]}
             * JSON Out: { connObjs:[{ attributesValue{PID, type, attributes...} }],
             * connections:[{ attributesValue{PID, type, to, from, attributes...} }] }
             */
            Map<String, Object> relationsListMap = JsonUtil.jsonToMap(requestBody);
            // A missing referencePID makes toString throw a NullPointerException, which the catch
            // below turns into a 500 response carrying its message.
            String referencePID = relationsListMap.get("referencePID").toString();
            List<Object> relatedConnectionAttributesList = null;
            // Anything but a JSON array under relationAttributes, including a missing key, is
            // rejected before any session is opened.
            if (relationsListMap.get("relationAttributes") instanceof List<?>) {
                relatedConnectionAttributesList = (List<Object>) relationsListMap.get("relationAttributes");
            } else {
                throw new Exception("Unsupported payload");
            }
            // The session opened here is not closed in this method; getCustomLinksInternal closes
            // it on every path that reaches it.
            context = authenticateAndOpenSession(httpServletRequest, log, false);
            result = getCustomLinksInternal(context, referencePID, relatedConnectionAttributesList);
            return result;
        } catch (Exception e) {
            log.println(ExceptionUtil.getStackTrace(e));

            // Every failure, whether a bad payload, an authentication failure or an expansion
            // error rethrown by the internal method, is reported as status 500 with the exception
            // message.
            ExceptionUtil.ThrowWebApplicationException(null, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                    e.getMessage());
        } finally {
            log.stop();
        }
        return result;
    }

    @DELETE
    @Consumes({ "application/json", "application/ds-json" })
    @Produces({ "application/json", "application/ds-json" })
    @Path("/{pid}")
    public Response delete(@Context HttpServletRequest request, @PathParam("pid") String pid)
            throws WebApplicationException {
        LogContext log = LogUtil.startLogContext(request, "ReferenceResource.delete");
        // Authentication runs before the try block, so its exceptions skip both the error-response
        // handling and the finally block below.
        WebServiceContext context = authenticateAndOpenSession(request, log, true);
        Response response = null;
        try {
            matrix.db.Context matrixContext = context.getContext();

            // Open the Relationship
            Relationship oRel = new Relationship(pid);
            // The pid from the path is used as a relationship id, so an id that does not name a
            // relationship fails at open and becomes an error response.
            oRel.open(matrixContext);

            // Delete the Relationship
            oRel.remove(matrixContext);

            // close the object again.
            oRel.close(matrixContext);

            // Commit context
            AuthenticateUtil.commitContext(context);

            // prepare response
            Map<String, String> responseMap = new HashMap<>();
            // On success the body is only the deleted id, for example {"PID":"<pid>"}.
            responseMap.put("PID", pid);

            response = Response.ok(JsonUtil.convertToJsonString(responseMap)).build();
        } catch (MatrixException e) {
            // Matrix errors and any other exception are turned into an error response.
            return ExceptionUtil.printException(e, log);
        } catch (Exception e) {
            return ExceptionUtil.printException(e, log);
        } finally {
            // The session is closed whether the removal succeeded or failed, so an uncommitted
            // removal is not left open.
            AuthenticateUtil.closeSession(context);
            log.stop();
        }
        return response;
    }

    /**
     * The two LinkedHashMaps are keyed by physical id and shared across all relation entries, so a
     * connection or object found by several entries appears once, with the details from its first
     * occurrence, and output order follows first discovery.
     */
    private Response getCustomLinksInternal(WebServiceContext context, String referencePID, List<Object> relationsList)
            throws WebApplicationException, MatrixException {
        context.getLogContext().println("Entering getCustomLinks ...");
        context.getLogContext().println("selectedReferencePID: " + referencePID);
        Map<String, Object> connObjectsMap = new LinkedHashMap<String, Object>();
        Map<String, Object> connectionsMap = new LinkedHashMap<String, Object>();
        // These expansion settings are the same for every entry: only Requirement objects, one
        // level deep, no where clauses and at most 500 results per query; only getTo and getFrom
        // change per entry.
        String resultObjectType = "Requirement";
        short recurseToLevel = 1;
        String objectWhere = "";
        String relationshipWhere = "";
        short objectLimit = 0;
        boolean getTo = true;
        boolean getFrom = false;
        boolean checkHidden = false;
        boolean preventDuplicates = true;
        short queryLimit = 500;

        try {
        for (int relItr = 0; relItr < relationsList.size(); relItr++) {
            Map<String, Object> relMap = (Map<String, Object>) relationsList.get(relItr);
            String relationship = relMap.get("relation").toString();
            String direction = relMap.get("direction").toString();
            String resultObjectAttributes = relMap.get("displayAttributes").toString();
            List<Object> connectionAttributesList = (List<Object>) relMap.get("connectionAttributes");
            // A missing direction key throws on toString before this default can apply, so only an
            // empty string falls back to "to".
            if (direction == null || direction.isEmpty()) {
                direction = "to";
            }
            if (!direction.equals("to") && !direction.equals("from")) {
                throw new MatrixException("unsupported direction[" + direction + "] argument");
            }
            // The flags are set opposite to the direction word: "to" expands with only getFrom set
            // and "from" with only getTo set.
            if (direction.equals("to")) {
                getTo = false;
                getFrom = true;
            } else {
                getTo = true;
                getFrom = false;
            }

            String physicalIdRelAttr = "physicalid";
            String relationshipTypeRelAttr = "type";
            String toRelAttr = "to.physicalid";
            String fromRelAttr = "from.physicalid";

            // connectionAttributes must be present and be a JSON array; a missing key throws a
            // NullPointerException here.
            String[] empAtrributes = new String[connectionAttributesList.size()];
            for (int i = 0; i < connectionAttributesList.size(); i++) {
                empAtrributes[i] = connectionAttributesList.get(i).toString();
            }
            StringList relSelects = new StringList();

            // The fixed selects come first; their exact strings are matched again below to rename
            // keys to PID, to and from.
            relSelects.add(physicalIdRelAttr);
            relSelects.add(relationshipTypeRelAttr);
            relSelects.add(toRelAttr);
            relSelects.add(fromRelAttr);

            for (String relSelectable : empAtrributes) {
                relSelects.add("attribute[" + relSelectable + "]");
            }

            String physicalIdResultObjectAttr = "physicalid";
            String resultObjectTypeAttr = "type";
            matrix.util.StringList resultObjSelects = new matrix.util.StringList();
            resultObjSelects.add(physicalIdResultObjectAttr);
            resultObjSelects.add(resultObjectTypeAttr);

            // Names are split on commas without trimming, so "Title,Status" selects
            // attribute[Title] and attribute[Status], while "Title, Status" selects attribute[
            // Status].
            String[] connAttrList = resultObjectAttributes.split(",");
            for (String str : connAttrList) {
                resultObjSelects.add("attribute[" + str + "]");
            }

            matrix.db.Context matrixContext = context.getContext();

            BusinessObject bo = new BusinessObject(referencePID);
            ExpansionIterator connectedObjects = bo.getExpansionIterator(matrixContext, relationship, resultObjectType,
                    resultObjSelects, relSelects, getTo, getFrom, recurseToLevel, objectWhere, relationshipWhere,
                    objectLimit, checkHidden, preventDuplicates, queryLimit);

            // The iterator is closed in finally for each entry, even if reading a row throws.
            try {
                while (connectedObjects.hasNext()) {

                    RelationshipWithSelect obj = (RelationshipWithSelect) connectedObjects.next();
                    BusinessObjectWithSelect connObj = obj.getTarget();
                    Map<String, Object> linkDetails = new LinkedHashMap<String, Object>();
                    Map<String, Object> connObjDetails = new LinkedHashMap<String, Object>();
                    String attrVal = "";
                    // Keys not renamed below, such as type, keep their select string as the output
                    // key.
                    Vector<String> k1 = obj.getSelectKeys();
                    for (String key : k1)
                    {
                        attrVal = obj.getSelectData(key);
                        String modifiedAttrKey = key;
                        if (key.equals(physicalIdRelAttr)) {
                            modifiedAttrKey = "PID";
                        } else if (key.equals(toRelAttr)) {
                            modifiedAttrKey = "to";
                        } else if (key.equals(fromRelAttr)) {
                            modifiedAttrKey = "from";
                        } else if (key.contains("attribute[")) {
                            modifiedAttrKey = extractAttributeName(key);
                        }
                        linkDetails.put(modifiedAttrKey, attrVal);
                    }

                    // The relationship id comes from the renamed physicalid select, which is
                    // always in relSelects.
                    String relPid = (String) linkDetails.get("PID");

                    // Later rows with an already seen relationship id are skipped, so duplicates
                    // across entries do not overwrite the first entry.
                    if (!connectionsMap.containsKey(relPid)) {
                        Map<String, Object> relatedObjDetails = getFinalCustomAttributes(linkDetails);

                        connectionsMap.put(relPid, new LinkedHashMap<String, Object>(relatedObjDetails));
                    }

                    Vector<String> k2 = connObj.getSelectKeys();
                    for (String key : k2) {
                        attrVal = connObj.getSelectData(key);
                        String modifiedAttrKey = key;
                        if (key.equals(physicalIdResultObjectAttr)) {
                            modifiedAttrKey = "PID";
                        } else if (key.contains("attribute[")) {
                            modifiedAttrKey = extractAttributeName(key);
                        }
                        connObjDetails.put(modifiedAttrKey, attrVal);
                    }

                    // Object rows are deduplicated the same way, so one object reached by several
                    // relationships is listed once under connObjs.
                    String connObjPid = connObjDetails.get("PID").toString();
                    if (!connObjectsMap.containsKey(connObjPid))
                    {
                        Map<String, Object> connObjectDetails =  getFinalCustomAttributes(connObjDetails);
                        connObjectsMap.put(connObjPid,
                        new LinkedHashMap<String, Object>(connObjectDetails));
                    }
                }
            } finally {
                // Each entry's expansion iterator is closed before the next entry opens a new one.
                connectedObjects.close();
            }

        }
        } catch (RuntimeException | MatrixException e) {
            // The session is closed before rethrowing because getCustomLinks does not close it;
            // the caller turns the exception into a 500 response.
            AuthenticateUtil.closeSession(context);
            throw e;
        }
        Response result2 = null;
        try {
            // The result holds two arrays, connObjs and connections, each built from map values in
            // first-discovery order.
            Map<String, Object> finalResultMap = new LinkedHashMap<String, Object>();
            List<Object> connObjsList = new ArrayList<Object>();
            for (Object connObjMap : connObjectsMap.values()) {
                connObjsList.add(connObjMap);
            }
            finalResultMap.put("connObjs", connObjsList);
            List<Object> connectionsList = new ArrayList<Object>();
            for (Object connResultSetMap : connectionsMap.values()) {
                connectionsList.add(connResultSetMap);
            }
            finalResultMap.put("connections", connectionsList);
            result2 = Response.ok(JsonUtil.convertToJsonString(finalResultMap)).build();
        } catch (WebApplicationException wex) {
            // A WebApplicationException during serialization is answered with its own response
            // instead of a generic error.
            result2 = wex.getResponse();
        } catch (Exception ex) {
            result2 = ExceptionUtil.printException(ex, context.getLogContext());
        } finally {

            // This finally closes the session on the success path and on serialization errors,
            // pairing with the close in the earlier catch.
            AuthenticateUtil.closeSession(context);
        }
        return result2;
    }

    /**
     * Takes the text between the first "[" and the first "]" and, if it holds a dot, keeps only
     * what follows the first dot: "attribute[Title]" gives "Title", "attribute[Pkg.Title]" gives
     * "Title".
     */
    private String extractAttributeName(String attrName) {
        String attributeName = attrName.substring(attrName.indexOf("[") + 1, attrName.indexOf("]"));
        if (attributeName.contains(".")) {
            int index = attributeName.indexOf(".");
            attributeName = attributeName.substring(index + 1);
        }
        return attributeName;
    }

    /**
     * Wraps the details under one attributesValue key, matching the output shape
     * {attributesValue:{PID, type, ...}} for both connections and connected objects.
     */
    private Map<String, Object> getFinalCustomAttributes(Map<String, Object> attributesMap) {
        Map<String, Object> finalCustomAttributes = new LinkedHashMap<String, Object>();
        finalCustomAttributes.put("attributesValue", attributesMap);
        return finalCustomAttributes;
    }
}
