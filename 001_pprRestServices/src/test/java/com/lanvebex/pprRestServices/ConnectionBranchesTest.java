/*
 * Exercises the less common connection-creating jobs directly against the Store: historization,
 * time constraint, product flow, system scope and alternate links, plus an "Alternate of" link
 * made through createConnections and found again through getConnectionsPublic. Before each test,
 * seed creates five references under a signed-in context. Each job then runs with a fresh context
 * from request(). created() checks the 201 answer and pulls out its single connection, and the
 * Store is read to confirm the stored type and ends. value() reads one key out of a nested map of
 * a connection in the answer.
 */
package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import jakarta.ws.rs.core.Response;
import matrix.db.Context;
import stubs.Store;

/**
 * The other branches of POST /resources/dsmfg/private/V0/MfgElement/connection (historization, time constraint,
 * system scope, alternate) and the "Alternate of" links of the /invoke createConnections and navigate endpoints,
 * each run from what the endpoint calls behind the licence check.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
class ConnectionBranchesTest {

	// Taken once per test instance; seed and every job below work on this same store, so
	// connections made under request() contexts are visible through it.
	private final Store store = Store.get();
	private WebServiceContext ctx;
	// PIDs of the five references made in seed: two processes, one production system and two
	// header operations.
	private String process, alternate, system, operation, nextOperation;

	@BeforeEach
	void seed() throws Exception {
		// Signed-in context used by ref and by the public createConnections call; the other jobs
		// each get their own context from request().
		ctx = SignedIn.user("planner");
		process = ref("DELFmiFunctionReference", "Proc");
		alternate = ref("DELFmiFunctionReference", "Alt");
		system = ref("DELLmiProductionSystemReference", "Sys");
		operation = ref("DELLmiHeaderOperationReference", "Op");
		nextOperation = ref("DELLmiHeaderOperationReference", "Next");
	}

	// The name is keyed under the given type's prefix; for example, type DELFmiFunctionReference
	// gives attribute DELFmiFunctionReference.V_Name. The PID is read from the created nav-bus
	// object.
	private String ref(String type, String name) throws Exception {
		Map<String, Object> attrs = new HashMap<>();
		attrs.put(type + ".V_Name", name);
		return NavBusUtil.getPIDFromNavBus(ReferenceAuthUtilLWC.createRefInternal(ctx, type, attrs));
	}

	/** Each job closes its session: a new context and session over the same store. */
	private static WebServiceContext request() {
		LogContext log = LogUtil.startLogContext("test");
		Context context = new Context("planner");
		return new WebServiceContext(context, AuthenticateUtil.openSession(context, log, true), log);
	}

	/** The one connection of the answer, after checking it was created. */
	private static Map<String, Object> created(Response r) {
		// The entity is passed as the failure message, so a non-201 answer shows its error body.
		assertEquals(201, r.getStatus(), String.valueOf(r.getEntity()));
		// The entity is a JSON string; its connections array is read as a list of maps.
		List<Map<String, Object>> connections = (List<Map<String, Object>>) JsonUtil.jsonToMap((String) r.getEntity()).get("connections");
		assertEquals(1, connections.size());
		return connections.get(0);
	}

	// The part names are flat keys of the connection map even when they contain dots. For example,
	// part "from.attributesValue" with key PID reads the from end's PID.
	private static Object value(Map<String, Object> connection, String part, String key) {
		return ((Map<String, Object>) connection.get(part)).get(key);
	}

	// HistorizationLinkRefRef: from a process by the MBOM service, from a system by the process service
	@Test
	void historizationLinkFromAProcessOrASystem() {
		// Two pairs of ends run through the same checks: process to alternate process, then system
		// to operation.
		for (String[] ends : new String[][] { { process, alternate }, { system, operation } }) {
			Map<String, Object> link = created(RelationAuthUtilLWC.createHistorizationLink(request(), ends[0], ends[1]));
			// The answer carries the link's PID under attributesValue; the stored connection
			// behind it must have the historization type and the same ends in the same order.
			Store.Cnx stored = store.connection((String) value(link, "attributesValue", "PID"));
			assertEquals("HistorizationLinkRefRef", stored.type);
			assertEquals(List.of(ends[0], ends[1]), List.of(stored.from, stored.to));
			assertEquals(ends[0], value(link, "from.attributesValue", "PID"));
			assertEquals(ends[1], value(link, "to.attributesValue", "PID"));
		}
	}

	// DELLmiTimeConstraintCnx between two operation instances, with the dependency type and material need given
	@Test
	void timeConstraintBetweenOperationInstances() {
		// Two operation instances under the system are placed in the store directly, so the
		// constraint joins instance connections rather than references.
		String first = store.connect("DELLmiHeaderOperationInstance", system, operation).id;
		String second = store.connect("DELLmiHeaderOperationInstance", system, nextOperation).id;
		// The test expects the dependency type argument 1 to come back as FinishToStart, and the
		// material need true to be stored as the string "true".
		Map<String, Object> link = created(RelationAuthUtilLWC.createTimeConstraintForOperations(request(), first, second, 1, true));
		Store.Cnx stored = store.connection((String) link.get("PID"));
		assertEquals(List.of(first, second), List.of(stored.from, stored.to));
		assertEquals("FinishToStart", value(link, "attributesValue", "DELLmiTimeConstraintCnx.V_DependencyType"));
		assertEquals("true", stored.attributes.get("DELLmiTimeConstraintCnx.V_MaterialNeed"));
		// from.PID comes back as a one-element list, while the to end is read under
		// to.attributesValue.
		assertEquals(List.of(first), link.get("from.PID"));
		assertEquals(second, value(link, "to.attributesValue", "PID"));
	}

	// DELLmiMaterialPathCnxCust between two system instances, read again by its PID
	@Test
	void productFlowBetweenSystemInstancesIsReadAgain() throws Exception {
		// Each cell reference is created inline and wrapped in a system instance under the system;
		// the flow link joins these two instances.
		String first = store.connect("DELLmiProductionSystemInstance", system, ref("DELLmiProductionSystemReference", "Cell 1")).id;
		String second = store.connect("DELLmiProductionSystemInstance", system, ref("DELLmiProductionSystemReference", "Cell 2")).id;
		String pid = (String) created(RelationAuthUtilLWC.createProductFlowForSystems(request(), first, second)).get("PID");
		// A second fresh context reads the link back by PID, so the check does not rely on the
		// context that created it.
		Response r = RelationNavUtilLWC.getConnection(request(), pid);
		assertEquals(200, r.getStatus(), String.valueOf(r.getEntity()));
		Map<String, Object> link = ((List<Map<String, Object>>) JsonUtil.jsonToMap((String) r.getEntity()).get("connections")).get(0);
		assertEquals(pid, value(link, "attributesValue", "PID"));
		assertEquals(List.of(first), link.get("from.PID"));
		assertEquals(List.of(second), link.get("to.PID"));
	}

	// ProcessImplementLink from a system to the process it scopes
	@Test
	void systemScopeOfAProcess() {
		Map<String, Object> link = created(RelationAuthUtilLWC.createSystemProcessScope(request(), system, process, true));
		// The scope link's PID is its type, from and to joined with "|", not a generated store id.
		assertEquals("ProcessImplementLink|" + system + "|" + process, link.get("PID"));
		assertEquals(process, value(link, "to.attributesValue", "PID"));
		// Exactly one ProcessImplementLink joins the system to the process in the store.
		assertEquals(1, store.connections("ProcessImplementLink", c -> c.from.equals(system) && c.to.equals(process)).size());
	}

	// MfgProcessAlternate (PROCESS_MfgProcessAlternate, and its _inverse with the ends swapped)
	@Test
	void alternateOfAProcess() {
		Map<String, Object> link = created(RelationAuthUtilLWC.createAlternateProcess(request(), process, alternate));
		assertEquals("MfgProcessAlternate", value(link, "attributesValue", "type"));
		Store.Cnx stored = store.connection((String) value(link, "attributesValue", "PID"));
		assertEquals(List.of(process, alternate), List.of(stored.from, stored.to));
	}

	// /invoke createConnections and navigate: an "Alternate of" link, created and found again under its public name
	@Test
	void alternateOfThroughThePublicEndpoints() throws Exception {
		// Set as for the public endpoints, so the job takes public type names such as "Alternate
		// of".
		ctx.setCustomData("publicRESTservice", "1");
		Map created = RelationAuthUtilLWC.createConnections(ctx, ctx.getLogContext(),
				new ArrayList<>(List.of(new HashMap<>(Map.of("type", "Alternate of", "from", process, "to", alternate)))));
		Map connection = (Map) ((List) created.get("connections")).get(0);
		assertEquals("Alternate of", connection.get("type"));
		assertEquals(alternate, ((Map) connection.get("to")).get("physicalid"));
		Store.Cnx stored = store.connection((String) connection.get("physicalid"));
		assertEquals(List.of(process, alternate), List.of(stored.from, stored.to));

		WebServiceContext navigation = request();
		// Navigation filtered on the internal type MfgProcessAlternate still reports the link
		// under its public name.
		List found = RelationNavUtilLWC.getConnectionsPublic(navigation, navigation.getLogContext(), new ArrayList<>(List.of(process)),
				new ArrayList<>(), new ArrayList<>(), new ArrayList<>(List.of("MfgProcessAlternate")));
		// found holds one list per PID asked about; index 0 belongs to process, the only one
		// given.
		List ofProcess = (List) found.get(0);
		assertEquals(1, ofProcess.size());
		assertEquals("Alternate of", ((Map) ofProcess.get(0)).get("type"));
		assertEquals(stored.id, ((Map) ofProcess.get(0)).get("physicalid"));
	}
}
