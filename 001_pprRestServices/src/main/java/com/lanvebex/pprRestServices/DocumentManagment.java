/*
 * Exposes a REST resource under /document that lists, attaches and detaches documents on an object
 * named by a PID, and lists the policies of the Document type. Each endpoint starts a log context
 * and opens an authenticated session. Its work runs in a try whose catch turns any exception into
 * a response through ExceptionUtil.printException, and whose finally stops the log context and
 * closes the session. Attach and detach take one of two paths. Objects that TypesUtil.isPART
 * accepts are edited through ObjectEditUtil with a "Reference Document" connection and committed
 * with commitContext. Any other object is opened as a reference entity, the document PID is
 * converted to an internal id by the document modeler, and the change is committed with
 * commitSession.
 */
package com.lanvebex.pprRestServices;

import com.lanvebex.enovia.e6wv2.foundation.db.ObjectEditUtil;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.DocumentNavUtil;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.ModelerUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.PLMIDUtil;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.modeler.dmt.interfaces.IDMTOperations;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

import jakarta.json.stream.JsonParsingException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessType;
import matrix.db.Policy;
import matrix.db.PolicyList;

/**
 * The class declares no fields, so all per-request state lives in the WebServiceContext and
 * LogContext that each method creates. authenticateAndOpenSession and closeSession are not
 * declared here and come from DELPPRRestServiceBase.
 */
@Path("/document")
public class DocumentManagment extends DELPPRRestServiceBase {

	/**
	 * <p>
	 * GET : Retrieve associated documents for given reference object or part or part instance
	 * </p>
	 */
	@GET
	@Produces({ "application/json", "application/ds-json" })
	public Response getDocAttachedtoRef(@Context HttpServletRequest req, @QueryParam("irpcPID") String objectID)
			throws WebApplicationException {

		LogContext logCtx = LogUtil.startLogContext(req, "Document.Get");

		WebServiceContext ctx = authenticateAndOpenSession(req, logCtx, false);

		List<Map<String, Object>> result = null;
		try {
			// A null list from DocumentNavUtil is reported as a 400 through
			// ThrowWebApplicationException. Like any other failure in this block, it ends up as
			// the response built by printException.
			result = (List) DocumentNavUtil.getAllDocuments(ctx, objectID);
			if (result == null) {
				ExceptionUtil.ThrowWebApplicationException(ctx, 400, "Reference Object not found" + objectID);
			}
		} catch (Exception e) {
			return ExceptionUtil.printException(e, logCtx);
		} finally {
			logCtx.stop();

			// Close session
			closeSession(ctx, logCtx);
		}
		// The JSON is built after the finally has already closed the session, so result must hold
		// plain maps and values that need no open session.
		return Response.ok(JsonUtil.convertToJsonString(result), "application/json").build();
	}

	/**
	 * <p>
	 * POST : Attach a document to a reference object or part or part instance
	 * </p>
	 */
	@POST
	@Consumes({ "application/json", "application/ds-json" })
	public Response attachDocToReference(@Context HttpServletRequest req, String json) throws WebApplicationException {

		LogContext logCtx = LogUtil.startLogContext(req, "Document.attach");

		WebServiceContext ctx = authenticateAndOpenSession(req, logCtx, true);

		Map<String, Object> jsonMap = null;
		try {
			// A body that is not valid JSON returns an error response here, before the
			// try/finally, so the session opened above is closed on this path as well.
			jsonMap = JsonUtil.jsonToMap(json);
		} catch (JsonParsingException jpe) {
			Response response = ExceptionUtil.printException(jpe, logCtx);
			logCtx.stop();
			closeSession(ctx, logCtx);
			return response;
		}
		
		// pid names the target object and myDocumentPID the document; both are checked for null or
		// empty inside the try below.
		String objectID =   (String) jsonMap.get("pid");
		String docPID =   (String) jsonMap.get("myDocumentPID");
		// Boolean.valueOf accepts only "true" (any case), given as a string or a JSON boolean; a
		// missing key gives false.
		boolean isVPLMControlled = Boolean.valueOf(String.valueOf(jsonMap.get("isVPLMControlled")));

		Map<String, Object> result = null;
		try {
			if (objectID == null || objectID.isEmpty()) {
				ExceptionUtil.ThrowWebApplicationException(ctx, 400, "Refrence Object details not provided");
			}

			if (docPID == null || docPID.isEmpty()) {
				ExceptionUtil.ThrowWebApplicationException(ctx, 400, "Document details not provided ");
			}
			
			// For parts, the connection is created first and its attributes are read through its
			// nav-bus connection, and only then is the context committed. Unlike the reference
			// path below, no lookup for an existing link is made here.
			if (TypesUtil.isPART(ctx, objectID)) {
				result = AttributesUtilLWC.getAttributesByINavBus(ctx, NavBusUtil.getNavBusConnectionFromPID(ctx,
						ObjectEditUtil.connect(ctx.getContext(), objectID, "Reference Document", docPID, null, false)),
						null);
				AuthenticateUtil.commitContext(ctx);
			} else {
				// The object is cast to PLMxReferenceEntity, so it must open as a reference; a
				// lookup failure is already reported as a 400 inside getReferenceEntity.
				PLMxReferenceEntity refEntity = (PLMxReferenceEntity) getReferenceEntity(ctx, objectID);

				if (refEntity != null) {
					IDMTOperations dmtModeler = ModelerUtil.getDocumentModeler(ctx.getSession());
					// The converted id is null when the modeler call fails or does not yield
					// exactly one id.
					String docInternalID = convertM1ID2PLMID(dmtModeler, docPID, logCtx);

					// Attaching is idempotent on this path: an already attached document creates
					// nothing and commits nothing. If no connection owned by this reference is
					// found, result stays null and the body is the JSON form of null.
					if (dmtModeler.getPointedDocs(refEntity).contains(docInternalID)) {
						// Already attached: return the existing connection owned by this reference, if any
						for (Object obj : dmtModeler.getPointingDocConnections(docInternalID)) {
							PLMxConnectionEntity connection = (PLMxConnectionEntity) obj;
							// The owner check skips connections from other references to the same
							// document. For example, if the document is attached to references A
							// and B, a request for B returns only B's connection.
							if (connection.getOwner().equals(refEntity.getPLMIdentifier())) {
								result = AttributesUtilLWC.getAttributesByINavBus(ctx,
										NavBusUtil.getNavBusObjectFromPID(ctx,
												PLMIDUtil.getPID(connection.getPLMIdentifier())),
										null);
								break;
							}
						}
					} else {
						// The new connection is committed before its attributes are read back
						// through its PID.
						PLMxConnectionEntity entity = dmtModeler.attachDocToReference(refEntity, docInternalID, isVPLMControlled);
						AuthenticateUtil.commitSession(ctx);
						result = AttributesUtilLWC.getAttributesByINavBus(ctx,
								NavBusUtil.getNavBusObjectFromPID(ctx, PLMIDUtil.getPID(entity.getPLMIdentifier())),
								null);
					}
				} else {
					ExceptionUtil.ThrowWebApplicationException(ctx, 400, "Refrence Object not found : " + objectID);
				}
			}
		} catch (Exception e) {
			return ExceptionUtil.printException(e, logCtx);
		} finally {
			logCtx.stop();

			// Close session
			closeSession(ctx, logCtx);
		}
		return Response.ok(JsonUtil.convertToJsonString(result), "application/json").build();
	}

	/**
	 * <p>
	 * DELETE : De-attach a document from given reference object or part or part instance
	 * </p>
	 */
	@DELETE
	@Consumes({ "application/json", "application/ds-json" })
	public Response detachDocFromReference(@Context HttpServletRequest req, String json) throws WebApplicationException {

		LogContext logCtx = LogUtil.startLogContext(req, "Document.de-attach");

		WebServiceContext ctx = authenticateAndOpenSession(req, logCtx, true);

		Map<String, Object> jsonMap = null;
		try {
			jsonMap = JsonUtil.jsonToMap(json);
		} catch (JsonParsingException jpe) {
			Response response = ExceptionUtil.printException(jpe, logCtx);
			logCtx.stop();
			closeSession(ctx, logCtx);
			return response;
		}
		
		String objectID = (String) jsonMap.get("pid");
		String docPID = (String) jsonMap.get("myDocumentPID");

		try {
			if (objectID == null || objectID.isEmpty()) {
				ExceptionUtil.ThrowWebApplicationException(ctx, 400, "Refrence Object details not provided");
			}

			if (docPID == null || docPID.isEmpty()) {
				ExceptionUtil.ThrowWebApplicationException(ctx, 400, "Document details not provided ");
			}
			
			if (TypesUtil.isPART(ctx, objectID)) {
				// The part path removes the "Reference Document" link directly and commits the
				// context; success returns 204 with no body.
				ObjectEditUtil.disconnect(ctx.getContext(), objectID, "Reference Document", docPID);
				AuthenticateUtil.commitContext(ctx);
			} else {
				PLMxReferenceEntity refEntity = (PLMxReferenceEntity) getReferenceEntity(ctx, objectID);

				if (refEntity != null) {
					IDMTOperations dmtModeler = ModelerUtil.getDocumentModeler(ctx.getSession());
					String docInternalID = convertM1ID2PLMID(dmtModeler, docPID, logCtx);
					// Return codes: 1 maps to a 500 and -1 to a 400, while any other value, such
					// as 0, falls through to 204. The session is committed before the code is
					// checked.
					int error = dmtModeler.detachDocFromReference(refEntity, docInternalID);
					AuthenticateUtil.commitSession(ctx);
					if (error == 1) {
						ExceptionUtil.ThrowWebApplicationException(ctx, 500,
								"Document connection exists but couldn't be deleted");
					} else if (error == -1) {
						ExceptionUtil.ThrowWebApplicationException(ctx, 400, "Document connection couldn't be found");
					}
				} else {
					ExceptionUtil.ThrowWebApplicationException(ctx, 400, "Refrence Object not found : " + objectID);
				}
			}
		} catch (Exception e) {
			return ExceptionUtil.printException(e, logCtx);
		} finally {
			logCtx.stop();

			// Close session
			closeSession(ctx, logCtx);
		}
		// Success sends 204 No Content, so callers get no JSON back from a detach.
		return Response.noContent().build();
	}

	/**
	 * <p>
	 * GET : returns all policy names for Document type.
	 * </p>
	 */
	@Path("/policyNames")
	@GET
	@Produces({ "application/json", "application/ds-json" })
	public Response getPolicyNames(@jakarta.ws.rs.core.Context HttpServletRequest req) {

		LogContext logCtx = LogUtil.startLogContext(req, "Document.policies");

		WebServiceContext ctx = authenticateAndOpenSession(req, logCtx, true);

		List<String> result = null;
		try {
			// result starts as an empty list, so a null PolicyList is sent as an empty JSON array
			// rather than null.
			result = new ArrayList<String>();
			matrix.db.Context context = ctx.getContext();
			String objType = "Document";
			// The Document type is looked up in the vault of the session's context, and the name
			// of each policy returned for it is collected.
			BusinessType busType = new BusinessType(objType, context.getVault());
			PolicyList policyList = busType.getPoliciesForPerson(context, false);
			if (policyList != null) {
				for (Object obj : policyList.getTypedList()) {
					Policy policy = (Policy) obj;
					result.add(policy.getName());
				}
			}
		} catch (Exception e) {
			return ExceptionUtil.printException(e, logCtx);
		} finally {
			logCtx.stop();

			// Close session
			closeSession(ctx, logCtx);
		}
		return Response.ok(JsonUtil.convertToJsonString(result), "application/json").build();
	}

	/**
	 * Any exception from the production-system lookup is folded into a null entity. A missing
	 * object and a failed lookup therefore give the same 400 "Reference Object not found" message.
	 */
	private PLMxEntityDef getReferenceEntity(WebServiceContext ctx, String objectID) throws WebApplicationException {
		PLMxEntityDef entity = null;
		try {
			IVPLMProductionSystemNav psNavModeler = ModelerUtil.getSystemNavModeler(ctx.getSession());
			entity = psNavModeler.openEntity(PLMIDUtil.getPLMID(psNavModeler, objectID));
		} catch (Exception e) {
			entity = null;
		}
		if (null == entity) {
			ExceptionUtil.ThrowWebApplicationException(ctx, 400, "Reference Object not found: " + objectID);
		}
		return entity;
	}

	/**
	 * 
	 * @param dmtModeler
	 * @param m1id
	 * @param logCtx
	 * @return convert M1 ID to PLM ID
	 */
	private static String convertM1ID2PLMID(IDMTOperations dmtModeler, String m1id, LogContext logCtx) {

		// The modeler converts a list of ids, so the single M1 id is wrapped in a one-element
		// list.
		ArrayList<String> m1ids = new ArrayList<String>();
		m1ids.add(m1id);
		// res starts as an empty array, so a conversion that throws is only logged and then gives
		// null through the length check below.
		String[] res = {};
		try {
			res = dmtModeler.convertM1ID2PLMID(m1ids);
		} catch (Exception e) {
			logCtx.println(ExceptionUtil.getStackTrace(e));
		}
		// Only a result of exactly one id is returned. For example, a result of two ids gives
		// null, as does an empty or null array.
		return res != null && res.length == 1 ? res[0] : null;

	}
}
