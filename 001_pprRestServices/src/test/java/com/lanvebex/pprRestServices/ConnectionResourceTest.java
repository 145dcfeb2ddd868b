/*
 * Calls the jobs behind the /connection endpoints straight on the utility classes and checks both
 * their HTTP answers and the Store. Tests create references through
 * ReferenceResourceTest.createRef under a signed-in context. Where a path or can-use link is
 * needed, they add instance connections directly with Store.connect. Each job is then called with
 * a fresh context from request(). Scope-like links are addressed by a composite PID of type, from
 * and to joined with "|", which tests rebuild instead of reading it back. request and connections
 * are package-visible and are reused by InstanceResourceTest.
 */
package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.EntityAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.vplm.ImplLinkManagementItf.services.CommonImplementLinkProvider;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import matrix.db.Context;
import stubs.Store;

/** Jobs of /resources/dsmfg/private/V0/MfgElement/connection, begun behind the licence check. */
class ConnectionResourceTest {

	/**
	 * Type used here for both processes and manufacturing items.
	 */
	private static final String PROCESS = "DELFmiFunctionReference";

	/** Each request builds its own context and session over the same store (the jobs close theirs). */
	static WebServiceContext request() {
		LogContext log = LogUtil.startLogContext("test");
		Context context = new Context("planner");
		// InstanceResourceTest reuses this method to give each of its inserts its own session.
		return new WebServiceContext(context, AuthenticateUtil.openSession(context, log, true), log);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> connections(Response r) {
		// Parses the JSON entity and returns the list under its connections key.
		return (List<Map<String, Object>>) JsonUtil.jsonToMap((String) r.getEntity()).get("connections");
	}

	/** POST /connection: a scope link from process to product; a type the dispatch does not know is a 400. */
	@Test
	void createConnectionScopeLink() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String proc = ReferenceResourceTest.createRef(ctx, PROCESS, "Proc");
		String prod = ReferenceResourceTest.createRef(ctx, "VPMReference", "Prod");
		// The process-to-product scope is created under a fresh context, apart from the signed-in
		// one that made the references.
		Response r = RelationAuthUtilLWC.createProcessProductScope(request(), proc, prod);
		assertEquals(201, r.getStatus());
		// The returned PID is ProductImplementLink|proc|prod; the single link leaving proc in the
		// store ends at prod.
		assertEquals("ProductImplementLink|" + proc + "|" + prod, connections(r).get(0).get("PID"));
		// A null type is passed here and below to list the links leaving proc, where only the
		// scope link is expected.
		List<Store.Cnx> scope = Store.get().from(proc, null);
		assertEquals(1, scope.size());
		assertEquals(prod, scope.get(0).to);

		// The resource method itself is called with a null first argument; an unknown link type is
		// answered with 400 and a message naming that type.
		r = new ConnectionResource().createConnection(null, ctx.getLogContext(), "PROCESS_NoSuchLink", proc, prod, "", "", "", new HashMap<>());
		assertEquals(400, r.getStatus());
		assertEquals("PROCESS_NoSuchLink link is not supported", r.getEntity());
	}

	/** GET /connection/{pid}, GET /connection?parentPID, DELETE /connection/{pid}: read, list and delete a scope link. */
	@Test
	void getListAndDeleteLink() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String proc = ReferenceResourceTest.createRef(ctx, PROCESS, "Proc");
		String prod = ReferenceResourceTest.createRef(ctx, "VPMReference", "Prod");
		RelationAuthUtilLWC.createProcessProductScope(request(), proc, prod);
		// Rebuilt from the type and ends rather than read from an answer, since scope PIDs have
		// this fixed form.
		String pid = "ProductImplementLink|" + proc + "|" + prod;

		Map<String, Object> one = connections(RelationNavUtilLWC.getConnection(request(), pid)).get(0);
		assertEquals(pid, one.get("PID"));
		// The to end is reported with its PID, and the from end with the name given at creation,
		// read under PLMEntity.V_Name.
		assertEquals(prod, ((Map<?, ?>) one.get("to.attributesValue")).get("PID"));
		assertEquals("Proc", ((Map<?, ?>) one.get("from.attributesValue")).get("PLMEntity.V_Name"));

		// getLinks on proc with null filters and an empty list answers a bare JSON array, not an
		// object with connections.
		List<?> links = JsonUtil.jsonToList((String) RelationNavUtilLWC.getLinks(request(), proc, null, null, new ArrayList<>()).getEntity());
		assertEquals(1, links.size());
		assertEquals(pid, ((Map<?, ?>) links.get(0)).get("PID"));

		Response r = RelationAuthUtilLWC.deleteLink(request(), pid);
		assertEquals(200, r.getStatus());
		// The answer lists the deleted PIDs, and afterwards nothing leaves proc.
		assertEquals(List.of(pid), JsonUtil.jsonToMap((String) r.getEntity()).get("deletedConnections"));
		assertTrue(Store.get().from(proc, null).isEmpty());
	}

	/** PUT /connection/setPreferred/{pid}: the link becomes the preferred one of its process, the others not. */
	@Test
	void setPreferred() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String op = ReferenceResourceTest.createRef(ctx, "DELLmiHeaderOperationReference", "Op");
		// Two can-use links from the same operation; a starts as preferred, so setting b must
		// clear a.
		Store.Cnx a = Store.get().connect("DELAsmProcessCanUseCnx", op, ReferenceResourceTest.createRef(ctx, "VPMReference", "R1"));
		Store.Cnx b = Store.get().connect("DELAsmProcessCanUseCnx", op, ReferenceResourceTest.createRef(ctx, "VPMReference", "R2"));
		a.attributes.put("DELAsmProcessCanUseCnx.V_IsPreferred", "TRUE");
		Response r = RelationAuthUtilLWC.setPreferred(request(), b.id);
		assertEquals(200, r.getStatus());
		assertEquals(b.id, JsonUtil.jsonToMap((String) r.getEntity()).get("preferred"));
		// The preference flags are stored as the strings TRUE and FALSE.
		assertEquals("TRUE", b.attributes.get("DELAsmProcessCanUseCnx.V_IsPreferred"));
		assertEquals("FALSE", a.attributes.get("DELAsmProcessCanUseCnx.V_IsPreferred"));
		// A PID that names nothing throws instead of returning an error response.
		assertThrows(WebApplicationException.class, () -> RelationAuthUtilLWC.setPreferred(request(), "not-a-pid"));
	}

	/** PUT /connection/{pid} on a capable resource link: its name and estimated time are written; an unknown link is the program's 500. */
	@Test
	void multiUpdateOfCapableResourceLink() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String op = ReferenceResourceTest.createRef(ctx, "DELLmiHeaderOperationReference", "Op");
		String robot = ReferenceResourceTest.createRef(ctx, "VPMReference", "Robot");
		// The link's PID is taken from the first connection of the creation answer.
		String pid = (String) connections(RelationAuthUtilLWC.createPrimaryCapableResourceLink(request(), op, robot, null)).get(0).get("PID");
		Map<String, Object> upd = new HashMap<>(Map.of("PLMEntity.V_Name", "Robot use", "DELLmiEstimatedTime.V_EstimatedTime", "12"));
		Response r = EntityAuthUtilLWC.multiUpdate(request(), pid, upd);
		assertEquals(200, r.getStatus(), String.valueOf(r.getEntity()));
		assertEquals("Robot use", Store.get().connection(pid).attributes.get("PLMEntity.V_Name"));
		// The stored name is read from the store; the estimated time sent as "12" comes back as
		// "12.0" in the answer's attributesValue.
		assertEquals("12.0", ((Map<?, ?>) JsonUtil.jsonToMap((String) r.getEntity()).get("attributesValue")).get("DELLmiEstimatedTime.V_EstimatedTime"));
		// A freshly generated id names no stored link, and the job answers 500 instead of
		// throwing.
		assertEquals(500, EntityAuthUtilLWC.multiUpdate(request(), Store.newId(), new HashMap<>(Map.of("PLMEntity.V_Name", "x"))).getStatus());
	}

	/** POST /connection/resourceDetail/createResourceDetail and /getResourceDetail: a detail link from the path's end to the capable resource link, read back. */
	@Test
	void createAndGetResourceDetail() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String sys = ReferenceResourceTest.createRef(ctx, "DELLmiPPRSystemReference", "Sys");
		String robot = ReferenceResourceTest.createRef(ctx, "VPMReference", "Robot");
		String tool = ReferenceResourceTest.createRef(ctx, "VPMReference", "Tool");
		// The tool sits under the robot through a VPMInstance, and the system can use the robot;
		// these give the path and the target for the detail.
		Store.Cnx toolInst = Store.get().connect("VPMInstance", robot, tool);
		Store.Cnx canUse = Store.get().connect("DELAsmProcessCanUseCnx", sys, robot);
		// idFrom is the path from the robot, through the tool instance, down to the tool; idTo is
		// the can-use link.
		List<Object> details = new ArrayList<>(List.of(new HashMap<>(Map.of("idFrom", List.of(robot, toolInst.id, tool), "idTo", canUse.id))));

		Response r = RelationAuthUtilLWC.createResourceDetail(request(), details);
		assertEquals(201, r.getStatus());
		String detail = (String) connections(r).get(0).get("PID");
		// The detail link runs from the last element of the path, the tool, to the can-use link.
		assertEquals(tool, Store.get().connection(detail).from);
		assertEquals(canUse.id, Store.get().connection(detail).to);

		// The same details list is used to read the link back, and exactly one is found.
		List<Map<String, Object>> read = connections(RelationNavUtilLWC.getResourceDetail(request(), details));
		assertEquals(1, read.size());
		assertEquals(detail, ((Map<?, ?>) read.get(0).get("attributesValue")).get("PID"));
		assertEquals(canUse.id, read.get(0).get("to.PID"));

		// a detail to no stored object is refused: nothing is linked
		details.add(new HashMap<>(Map.of("idFrom", List.of(robot, toolInst.id, tool), "idTo", Store.newId())));
		// Only the second detail is sent; its target is a new id with no stored object, so the job
		// answers 500 and the tool keeps just its first detail link.
		assertEquals(500, RelationAuthUtilLWC.createResourceDetail(request(), details.subList(1, 2)).getStatus());
		assertEquals(1, Store.get().from(tool, null).size());
	}

	/** PUT /connection/setResourceUsage and GET /connection/getResourceUsage: the resource instance used through a capable resource link. */
	@Test
	void setAndGetResourceUsage() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String sys = ReferenceResourceTest.createRef(ctx, "DELLmiPPRSystemReference", "Sys");
		String robot = ReferenceResourceTest.createRef(ctx, "VPMReference", "Robot");
		String tool = ReferenceResourceTest.createRef(ctx, "VPMReference", "Tool");
		Store.Cnx toolInst = Store.get().connect("VPMInstance", robot, tool);
		Store.Cnx canUse = Store.get().connect("DELAsmProcessCanUseCnx", sys, robot);

		// Before any usage is set, resourceUsage is an empty map.
		Map<?, ?> usage = (Map<?, ?>) JsonUtil.jsonToMap((String) RelationNavUtilLWC.getResourceUsage(request(), sys, canUse.id).getEntity()).get("resourceUsage");
		assertTrue(usage.isEmpty());
		Response r = RelationAuthUtilLWC.setResourceUsage(request(), toolInst.id, sys, canUse.id);
		assertEquals(200, r.getStatus());
		usage = (Map<?, ?>) JsonUtil.jsonToMap((String) RelationNavUtilLWC.getResourceUsage(request(), sys, canUse.id).getEntity()).get("resourceUsage");
		// The usage maps the can-use link's PID to the chosen tool instance PID.
		assertEquals(Map.of(canUse.id, toolInst.id), usage);
	}

	/** POST /connection/CreateMGAPartialScopeLink: a partial scope link from the operation to the item. */
	@Test
	void createPartialScopeLink() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String hop = ReferenceResourceTest.createRef(ctx, "DELLmiHeaderOperationReference", "Hop");
		String item = ReferenceResourceTest.createRef(ctx, PROCESS, "Item");
		// One map per link, with the IDFrom and IDTo keys.
		List<Map<String, String>> params = List.of(Map.of("IDFrom", hop, "IDTo", item));
		Response r = RelationAuthUtilLWC.createHOPMfgItemPartialScope(request(), params, null);
		assertEquals(201, r.getStatus());
		assertEquals("PartialProcessImplementLink|" + hop + "|" + item, connections(r).get(0).get("PID"));
		assertEquals(List.of(item), Store.get().from(hop, null).stream().map(c -> c.to).collect(java.util.stream.Collectors.toList()));
		// Null parameters are answered with 500 rather than thrown.
		assertEquals(500, RelationAuthUtilLWC.createHOPMfgItemPartialScope(request(), null, null).getStatus());
	}

	/** POST /connection/validateBrokenScope: an intact scope is not broken; a bad PID is refused. */
	@Test
	void validateBrokenScope() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String proc = ReferenceResourceTest.createRef(ctx, PROCESS, "Proc");
		String prod = ReferenceResourceTest.createRef(ctx, "VPMReference", "Prod");
		RelationAuthUtilLWC.createProcessProductScope(request(), proc, prod);
		Response r = RelationAuthUtilLWC.validateBrokenScope(request(), proc, prod);
		// With the scope link in place, isScopeLinkBroken is false.
		assertEquals(Boolean.FALSE, JsonUtil.jsonToMap((String) r.getEntity()).get("isScopeLinkBroken"));
		// An empty product PID throws, and the exception carries a 400 response.
		WebApplicationException e = assertThrows(WebApplicationException.class, () -> RelationAuthUtilLWC.validateBrokenScope(request(), proc, ""));
		assertEquals(400, e.getResponse().getStatus());
	}

	/** The /serviceProcess jobs: create usage points on a scope, assign an implement link to one, unassign it, delete the point; no path is refused. */
	@Test
	void usagePoints() throws Exception {
		WebServiceContext ctx = SignedIn.user("planner");
		String proc = ReferenceResourceTest.createRef(ctx, PROCESS, "Proc");
		String item = ReferenceResourceTest.createRef(ctx, PROCESS, "Item");
		String sub = ReferenceResourceTest.createRef(ctx, PROCESS, "Sub");
		// Sub is an instance under item, and proc implements item; proc to item is the scope the
		// usage points are made on.
		Store.Cnx inst = Store.get().connect("DELFmiFunctionInstance", item, sub);
		Store.get().connect(CommonImplementLinkProvider.IMPLEMENT, proc, item);
		String op = ReferenceResourceTest.createRef(ctx, "DELLmiHeaderOperationReference", "Op");
		// The operation implements sub; this implement link is assigned to the usage point further
		// down.
		Store.Cnx il = Store.get().connect(CommonImplementLinkProvider.IMPLEMENT, op, sub);
		Map<String, String> scope = new HashMap<>(Map.of("IDFrom", proc, "IDTo", item));
		// Unassign and delete address the scope by this composite PID, while create and assign
		// take the IDFrom/IDTo map.
		String scopePid = "ProcessImplementLink|" + proc + "|" + item;
		// A single path holding only the sub instance, which gives one usage point.
		List<List<String>> paths = List.of(List.of(inst.id));

		Response r = RelationAuthUtilLWC.createUsagePoints(request(), scope, paths);
		assertEquals(201, r.getStatus());
		assertEquals(List.of(List.of(inst.id)), connections(r).get(0).get("usagePoint"));
		// Exactly one UsagePointLink ends at the instance; its id is the usage point used below.
		assertEquals(1, Store.get().connections("UsagePointLink", c -> c.to.equals(inst.id)).size());

		String up = Store.get().connections("UsagePointLink", c -> c.to.equals(inst.id)).get(0).id;
		r = RelationAuthUtilLWC.assignImplementLinkToUsagePoints(request(), il.id, scope, paths);
		assertEquals(201, r.getStatus());
		assertEquals(il.id, connections(r).get(0).get("PID"));
		// The assignment adds one UsagePointImplementLink leaving the usage point.
		assertEquals(1, Store.get().from(up, "UsagePointImplementLink").size());
		r = RelationAuthUtilLWC.unassignImplementLinkFromUsagePoints(request(), scopePid, il.id);
		assertEquals(Boolean.TRUE, JsonUtil.jsonToMap((String) r.getEntity()).get("isAssignmentRemoved"));
		assertTrue(Store.get().from(up, "UsagePointImplementLink").isEmpty());

		r = RelationAuthUtilLWC.deleteUsagePoint(request(), scopePid, paths);
		assertEquals(200, r.getStatus());
		// Deleting the point leaves no UsagePointLink in the store at all.
		assertTrue(Store.get().connections("UsagePointLink", null).isEmpty());

		// An empty list of paths throws.
		assertThrows(WebApplicationException.class, () -> RelationAuthUtilLWC.createUsagePoints(request(), scope, new ArrayList<>()));
	}
}
