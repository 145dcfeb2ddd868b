/*
 * Runs the manufacturing-process services directly against the in-memory Store stub: each test
 * seeds objects and connections in the store, calls a utility such as DataCollectPlanUtil,
 * ResourceParameterPlanUtil, ReplaceUtil, MfgProcessBIAuthoring, BIComputation or
 * MfgProcessBIComputation, then checks both the answer map and what the store holds afterwards.
 * Every call uses the one WebServiceContext built in signIn, signed in as "planner" and carrying a
 * proxied English request. Seeding helpers (systemWithOperation, scopedLineAndAssembly, implement)
 * and reading helpers (rows, pids, list, status) are shared, so the tests rely on the answer keys
 * "rows", "PID", "succeeded" and "failed", and on status maps keyed by occurrence paths.
 */
package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import com.lanvebex.pprRestServices.MfgProcess.MfgProcessBIAuthoring;
import com.lanvebex.pprRestServices.MfgProcess.MfgProcessBIComputation;
import com.lanvebex.pprRestServices.MfgProcess.BI.BIComputation;
import com.lanvebex.pprRestServices.MfgProcess.BI.ImplementLinkInfos;
import com.lanvebex.pprRestServices.MfgProcess.OperationTimeUtil;
import com.lanvebex.pprRestServices.MfgProcess.Replace.ReplaceUtil;
import com.lanvebex.pprRestServices.WorkInstruction.DataCollectPlanUtil;
import com.lanvebex.pprRestServices.WorkInstruction.ResourceParameterPlanUtil;
import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.DicoUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.vplm.ProcessImplLink.services.DelImplLinkProvider;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IDelImplementLinkAuthoringItf;
import com.lanvebex.vplm.ProcessImplLinkItf.interfaces.IDelImplementLinkAuthoringItf.ImplLinkUsageEnum;

import stubs.Store;

/**
 * Package-private, which JUnit Jupiter accepts for test classes and methods.
 */
class DELPPRMfgProcessServiceTest {
	/**
	 * Replaced before each test by signIn, so no test sees a context another test built.
	 */
	private WebServiceContext ws;
	/**
	 * JUnit creates a new instance for each test method by default, so Store.get() is read again
	 * for every test.
	 */
	private final Store store = Store.get();

	/** The signed-in context, carrying a request in English as an endpoint's context does (messages are read in its locale). */
	@BeforeEach
	void signIn() {
		// Only the context, session and log context of this signed-in user are reused; the request
		// is supplied separately below.
		WebServiceContext signedIn = SignedIn.user("planner");
		// The proxy answers getLocale with English and getRequestURI with "/MfgProcess", returns
		// false for every boolean method (a null there could not be unboxed to the primitive
		// return type), and returns null for everything else.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getLocale".equals(method.getName()) ? Locale.ENGLISH
						: "getRequestURI".equals(method.getName()) ? "/MfgProcess" : method.getReturnType() == boolean.class ? false : null);
		// The anonymous subclass's instance initializer runs after the WebServiceContext
		// constructor, so the proxied request is set on top of whatever that constructor left in
		// _req.
		ws = new WebServiceContext(signedIn.getContext(), signedIn.getSession(), signedIn.getLogContext()) {
			{
				_req = request;
			}
		};
	}

	/**
	 * Reads the arguments as alternating key and value, so map("a", 1, "b", 2) gives {a=1, b=2};
	 * an odd count throws on kv[i + 1], a non-String key throws ClassCastException, and a repeated
	 * key keeps its last value.
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * The cast is unchecked, so a wrongly shaped "rows" value only fails where an element is used.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Map<String, Object> answer) {
		return (List<Map<String, Object>>) answer.get("rows");
	}

	/**
	 * Keeps the order of the answer's rows, so assertions on this list also check row order.
	 */
	private static List<Object> pids(Map<String, Object> answer) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> row : rows(answer))
			l.add(row.get("PID"));
		return l;
	}

	/** createDataCollectRow, getDataCollectRows, getDataCollectRow, updateDataCollectRow, moveDataCollectRow, deleteDataCollectRow. */
	@Test
	void dataCollectRowsAreCreatedReadUpdatedMovedAndDeleted() throws Exception {
		// The plan is created straight in the store, not through the service, so the test only
		// exercises row handling.
		String plan = store.createObject("DELWkiDataCollectPlanReference", "DCP", "A", null).id;
		DataCollectPlanUtil dc = new DataCollectPlanUtil();
		Map<String, Object> torque = dc.createDataCollectRow(ws, plan, map("V_DCType", "Integer", "V_DCRichText", "Torque"));
		Map<String, Object> colour = dc.createDataCollectRow(ws, plan, map("V_DCType", "Text", "V_DCRichText", "Colour"));
		String torquePID = (String) torque.get("PID"), colourPID = (String) colour.get("PID");
		assertEquals("Integer", torque.get("V_DCType"));
		// The second row gets order 1, and as an Integer rather than a String, so orders count
		// from zero in creation order.
		assertEquals(1, colour.get("V_TreeOrder"));

		Map<String, Object> all = dc.getDataCollectRows(ws, plan);
		// Rows come back in the order they were created: torque first, colour second.
		assertEquals(List.of(torquePID, colourPID), pids(all));
		assertEquals("Colour", rows(all).get(1).get("V_DCRichText"));
		assertEquals("Text", dc.getDataCollectRow(ws, plan, colourPID).get("V_DCType"));

		// Only V_DCRichText is sent; the re-read below shows the change is stored, not only echoed
		// in the answer.
		Map<String, Object> updated = dc.updateDataCollectRow(ws, plan, torquePID, map("V_DCRichText", "Torque at rest"));
		assertEquals("Torque at rest", updated.get("V_DCRichText"));
		assertEquals("Torque at rest", dc.getDataCollectRow(ws, plan, torquePID).get("V_DCRichText"));

		// The target position is passed as the string "0", and the answer is the whole row list
		// after the move.
		Map<String, Object> moved = dc.moveDataCollectRow(ws, plan, colourPID, "0");
		assertEquals(List.of(colourPID, torquePID), pids(moved));

		// The delete answer lists the removed PID under "deletedObjects", and the null store
		// lookup shows the row object itself is gone.
		assertEquals(List.of(torquePID), dc.deleteDataCollectRow(ws, plan, torquePID).get("deletedObjects"));
		assertNull(store.object(torquePID));
		assertEquals(List.of(colourPID), pids(dc.getDataCollectRows(ws, plan)));
	}

	/** A checklist plan takes only boolean rows; a plan row needs a type or a known magnitude. */
	@Test
	void dataCollectRowKindFollowsThePlanAndNeedsAType() throws Exception {
		// Two plan kinds are checked: a checklist that supplies the type itself and a plan that
		// needs it from the input.
		DataCollectPlanUtil dc = new DataCollectPlanUtil();
		String checklist = store.createObject("DELWkiDataCollectChecklistReference", "DCC", "A", null).id;
		// No V_DCType is given, yet the row is Boolean because the plan is a checklist.
		assertEquals("Boolean", dc.createDataCollectRow(ws, checklist, map("V_DCRichText", "Clean?")).get("V_DCType"));

		String plan = store.createObject("DELWkiDataCollectPlanReference", "DCP", "A", null).id;
		// Without a type the plan refuses the row with a 500 WebApplicationException.
		WebApplicationException e = assertThrows(WebApplicationException.class, () -> dc.createDataCollectRow(ws, plan, map("V_DCRichText", "No type")));
		assertEquals(500, e.getResponse().getStatus());
		// The refused create leaves no half-made row behind in the plan.
		assertTrue(pids(dc.getDataCollectRows(ws, plan)).isEmpty());
		// The plan's own id is passed where a row id is expected, with a position that is not a
		// number, and the move is refused.
		assertThrows(WebApplicationException.class, () -> dc.moveDataCollectRow(ws, plan, plan, "first"));
	}

	/** createResourceParameterPlanRow, getResourceParameterPlanRows, updateResourceParameterPlanRow, moveResourceParameterPlanRow, deleteResourceParameterPlanRow. */
	@Test
	void resourceParameterPlanRowsAreCreatedReadUpdatedMovedAndDeleted() throws Exception {
		String plan = store.createObject("DELResourceParameterPlanReference", "RPP", "A", null).id;
		ResourceParameterPlanUtil rp = new ResourceParameterPlanUtil();
		// Two rows of different mode and magnitude, so the read-back can check each kept its own
		// values and order.
		List<Map<String, Object>> params = List.of(map("V_RPPMode", "SET", "V_RPPMagnitude", "Integer", "V_RPPRichText", "Speed"),
				map("V_RPPMode", "GET", "V_RPPMagnitude", "Text", "V_RPPRichText", "Program"));
		// The create takes parallel lists with one entry per plan: here a single plan, its list of
		// parameter maps and its list of paths.
		rp.createResourceParameterPlanRow(ws, List.of(plan), List.of(params), List.of(List.of(plan)), new ArrayList<>());

		Map<String, Object> all = rp.getResourceParameterPlanRows(ws, plan, List.of(plan), new ArrayList<>(), null, new HashMap<>());
		assertEquals(2, rows(all).size());
		// Rows come back in the order their parameter maps were given.
		assertEquals(List.of("SET", "GET"), List.of(rows(all).get(0).get("V_RPPMode"), rows(all).get(1).get("V_RPPMode")));
		assertEquals(List.of("Speed", "Program"), List.of(rows(all).get(0).get("V_RPPRichText"), rows(all).get(1).get("V_RPPRichText")));
		String speed = (String) rows(all).get(0).get("PID"), program = (String) rows(all).get(1).get("PID");

		String resource = store.createObject("VPMReference", "Robot", "A", null).id;
		String list = store.createObject("VPMReference", "Robot parameters", "A", null).id;
		// The update names a resource and a parameter-list reference alongside the changed text;
		// the answer reports the row's order, still 1.
		Map<String, Object> updated = rp.updateResourceParameterPlanRow(ws, plan, program, map("V_RPPRichText", "Program 2"), List.of(plan), List.of(list), resource);
		assertEquals("Program 2", updated.get("V_RPPRichText"));
		assertEquals(1, updated.get("V_TreeOrder"));
		// Moving the second row to "0" swaps the two, and the answer lists PIDs in the new order.
		assertEquals(List.of(program, speed), pids(rp.moveResourceParameterPlanRow(ws, plan, program, "0")));
		assertEquals(List.of(speed), rp.deleteResourceParameterPlanRow(ws, plan, speed).get("deletedObjects"));
		// A fresh read after the delete shows one row left, with the updated text kept.
		Map<String, Object> left = rp.getResourceParameterPlanRows(ws, plan, List.of(plan), new ArrayList<>(), null, new HashMap<>());
		assertEquals(List.of(program), pids(left));
		assertEquals("Program 2", rows(left).get(0).get("V_RPPRichText"));
	}

	/** createResourceParameterPlanRow: a GET Integer row keeps the bounds it is given. */
	@Test
	void resourceParameterPlanIntegerRowKeepsItsBounds() throws Exception {
		String plan = store.createObject("DELResourceParameterPlanReference", "RPP", "A", null).id;
		ResourceParameterPlanUtil rp = new ResourceParameterPlanUtil();
		// Bounds arrive as V_RPPMinValue and V_RPPMaxValue, as strings.
		List<Map<String, Object>> params = List.of(map("V_RPPMode", "GET", "V_RPPMagnitude", "Integer", "V_RPPRichText", "Cycles",
				"V_RPPMinValue", "1", "V_RPPMaxValue", "10"));
		String row = (String) rows(rp.createResourceParameterPlanRow(ws, List.of(plan), List.of(params), List.of(List.of(plan)), new ArrayList<>())).get(0).get("PID");
		// The bounds are read from the stored row object, where they sit under V_Min and V_Max and
		// stay the strings "1" and "10".
		assertEquals(List.of("1", "10"), List.of(store.object(row).attributes.get("V_Min"), store.object(row).attributes.get("V_Max")));
	}

	/** createResourceParameterPlanRow answers the rows it created, with and without a link to a parameter on a resource; an unknown parameter is the program's 500. */
	@Test
	void resourceParameterPlanRowsCreatedAreAnswered() throws Exception {
		String plan = store.createObject("DELResourceParameterPlanReference", "RPP", "A", null).id;
		String resource = store.createObject("VPMReference", "Robot", "A", null).id;
		String list = store.createObject("VPMReference", "Robot parameters", "A", null).id;
		String speed = store.createObject("VPMReference", "Speed", "A", null).id;
		ResourceParameterPlanUtil rp = new ResourceParameterPlanUtil();
		// The first map names a parameter list, a parameter on it and a resource; the second names
		// none of these.
		List<Map<String, Object>> params = List.of(map("V_RPPMode", "GET", "V_RPPMagnitude", "Integer", "V_RPPRichText", "Speed",
				"V_ParamListPIDOnResource", list, "V_ParamPIDOnParamList", speed, "resourceID", resource),
				map("V_RPPMode", "GET", "V_RPPMagnitude", "Text", "V_RPPRichText", "Program"));
		List<Map<String, Object>> created = rows(rp.createResourceParameterPlanRow(ws, List.of(plan), List.of(params), List.of(List.of(plan)), new ArrayList<>()));
		assertEquals(List.of("Speed", "Program"), List.of(created.get(0).get("V_RPPRichText"), created.get(1).get("V_RPPRichText")));
		// Only the row built with the resource, list and parameter ids reports
		// validResourceLinkExists as true.
		assertEquals(List.of(true, false), List.of(created.get(0).get("validResourceLinkExists"), created.get(1).get("validResourceLinkExists")));
		assertEquals(speed, created.get(0).get("V_ParamPIDOnParamList"));

		// Store.newId() gives an id that nothing in the store holds, so the named parameter cannot
		// be found.
		List<Map<String, Object>> unknown = List.of(map("V_RPPMode", "GET", "V_RPPMagnitude", "Integer", "V_ParamListPIDOnResource", list, "V_ParamPIDOnParamList", Store.newId(), "resourceID", resource));
		// An unknown parameter ends the whole create with a WebApplicationException rather than a
		// row without a link.
		assertThrows(WebApplicationException.class, () -> rp.createResourceParameterPlanRow(ws, List.of(plan), List.of(unknown), List.of(List.of(plan)), new ArrayList<>()));
	}

	/**
	 * Builds an operation with no name whose three time attributes are the given strings, and
	 * returns its id.
	 */
	private String operation(String timeMode, String estimated, String measured) {
		Store.Obj o = store.createObject("DELLmiGeneralOperationReference", null, "A", null);
		o.attributes.put("DELLmiOperationReference.V_TimeMode", timeMode);
		o.attributes.put("DELLmiOperationReference.V_EstimatedTime", estimated);
		o.attributes.put("DELLmiOperationReference.V_MeasuredTime", measured);
		return o.id;
	}

	/** fetchOperationTime: the time mode picks the estimated or the measured time; only operations are reported. */
	@Test
	void operationTimeFollowsTheTimeMode() throws Exception {
		// Same estimated and measured times, with time modes "1", "6" and "0", so only the mode
		// decides the reported value.
		String estimated = operation("1", "12.5", "3.0"), measured = operation("6", "12.5", "3.0"), none = operation("0", "12.5", "3.0");
		String instruction = store.createObject("DELWkiInstructionReference", null, "A", null).id;
		Map<String, Object> result = new HashMap<>();
		// The first entry is a comma-joined path ending in the operation id; the result map is
		// keyed by the entry exactly as passed.
		OperationTimeUtil.fetchOperationTime(ws, List.of("ROOT," + estimated, measured, none, instruction), result);
		// Mode "1" reports the estimated 12.5, mode "6" the measured 3.0, mode "0" gives 0.0, and
		// the instruction has no entry at all.
		assertEquals(Map.of("ROOT," + estimated, "12.5", measured, "3.0", none, "0.0"), result);
	}

	/** A system aggregating one operation: {system, instance, operation}. */
	private String[] systemWithOperation() {
		String system = store.createObject("DELLmiProductionSystemReference", "Line", "A", null).id;
		String op = store.createObject("DELLmiGeneralOperationReference", "Drill", "A", null).id;
		// The DELLmiOperationPPRInstance connection is the occurrence the replace calls work on.
		String inst = store.connect("DELLmiOperationPPRInstance", system, op).id;
		return new String[] { system, inst, op };
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> answer, String key) {
		return (List<Map<String, Object>>) answer.get(key);
	}

	/** The reference the system's one instance now points at. */
	private String aggregated(String system) {
		// Querying by PLMCoreInstance finds the DELLmiOperationPPRInstance made in
		// systemWithOperation; exactly one is required, so a replace must repoint the instance,
		// not add another.
		List<Store.Cnx> l = store.from(system, "PLMCoreInstance");
		assertEquals(1, l.size());
		return l.get(0).to;
	}

	/** replaceByExistingItem: the instance points at the chosen reference; a missing instance or reference fails alone. */
	@Test
	void replaceWithExistingItem() throws Exception {
		String[] line = systemWithOperation();
		String mill = store.createObject("DELLmiGeneralOperationReference", "Mill", "A", null).id;
		// "gone" is not an id in the store; it fails on its own while the real instance is still
		// replaced.
		Map<String, Object> result = ReplaceUtil.replaceWithExisting(ws, List.of(line[1], "gone"), mill);
		assertEquals(mill, aggregated(line[0]));
		assertEquals(1, list(result, "succeeded").size());
		assertEquals("ReplaceOperationSuccess", list(result, "succeeded").get(0).get("message"));
		// A failure entry echoes the input under instanceOccPath together with a message key.
		assertEquals(List.of(Map.of("instanceOccPath", "gone", "message", "ReplaceInstanceDoesNotExist")), list(result, "failed"));

		String[] other = systemWithOperation();
		// A well-formed id that no object has; refusing it must leave the instance pointing at the
		// original operation.
		Map<String, Object> refused = ReplaceUtil.replaceWithExisting(ws, List.of(other[1]), "0123456789ABCDEF0123456789ABCDEF");
		assertEquals("ReplaceBySelectedRefDoesNotExist", list(refused, "failed").get(0).get("message"));
		assertEquals(other[2], aggregated(other[0]));
	}

	/** replaceByNewRevision, then replaceByLatestRevision: a shared reference is revised once; an instance already on the latest revision is refused. */
	@Test
	void replaceByNewThenByLatestRevision() throws Exception {
		String[] line = systemWithOperation();
		// The line now holds two instances of the same drill reference.
		String second = store.connect("DELLmiOperationPPRInstance", line[0], line[2]).id;
		String[] other = systemWithOperation();
		// The other system gets an instance of the line's drill, and its own first instance is
		// removed, so otherInst is its only instance.
		String otherInst = store.connect("DELLmiOperationPPRInstance", other[0], line[2]).id;
		store.disconnect(other[1]);

		// Both instances of the shared reference are revised in one call.
		Map<String, Object> revised = ReplaceUtil.replaceByNewRevision(ws, List.of(line[1], second));
		assertEquals(2, list(revised, "succeeded").size());
		List<String> targets = new ArrayList<>();
		for (Store.Cnx c : store.from(line[0], "PLMCoreInstance"))
			targets.add(c.to);
		// Both instances point at one new reference, so the shared drill was revised once and not
		// once per instance.
		assertEquals(targets.get(0), targets.get(1));
		Store.Obj newRevision = store.object(targets.get(0));
		assertNotEquals(line[2], newRevision.id);
		// The new revision is a different object that keeps the name of the revised one.
		assertEquals("Drill", newRevision.name);

		// otherInst still points at the old drill and is moved; line[1] already points at the new
		// revision and is refused.
		Map<String, Object> latest = ReplaceUtil.replaceByLatestRevision(ws, List.of(otherInst, line[1]));
		assertEquals(newRevision.id, aggregated(other[0]));
		assertEquals("ReplaceByLatestNoLatestRevision", list(latest, "failed").get(0).get("message"));
	}


	/** ExecuteSuggestedActions: RemoveLink deletes the implement link; one unknown action stops the whole batch. */
	@Test
	void suggestedActionsRemoveLinksOrNothing() throws Exception {
		String[] line = systemWithOperation();
		String item = store.createObject("CreateAssembly", "Asm", "A", null).id;
		String bolt = store.createObject("Provide", "Bolt", "A", null).id;
		String itemInst = store.connect("DELFmiFunctionIdentifiedInstance", item, bolt).id;
		// Two implement links join the same ends, so deleting one can be told apart from deleting
		// both.
		String first = store.connect("ProcessImplementLinkOcc", line[1], itemInst).id;
		String second = store.connect("ProcessImplementLinkOcc", line[1], itemInst).id;

		// The second action names "Forget", which is unknown, so the whole batch is refused.
		assertThrows(WebApplicationException.class, () -> new MfgProcessBIAuthoring(ws).ExecuteSuggestedActions(
				"[{\"MfgProcessUpdateAction\":\"RemoveLink\",\"linkPID\":\"" + first + "\"},{\"MfgProcessUpdateAction\":\"Forget\",\"linkPID\":\"" + second + "\"}]"));
		// The refused batch leaves even its valid RemoveLink undone.
		assertNotNull(store.connection(first));

		Map<String, Object> done = new MfgProcessBIAuthoring(ws).ExecuteSuggestedActions("[{\"MfgProcessUpdateAction\":\"RemoveLink\",\"linkPID\":\"" + first + "\"}]");
		assertEquals(List.of(first), done.get("succeeded"));
		// The linkPID is reported both as succeeded and as a deleted connection.
		assertEquals(List.of(first), done.get("deletedConnections"));
		assertNull(store.connection(first));
		assertNotNull(store.connection(second));
	}

	/** ExecuteSuggestedActions: an AddIL without quantity and dimension, or with a non-numeric quantity, does not stop the other links of the batch. */
	@Test
	void suggestedAddLinksWithoutANumericQuantityAreCreated() throws Exception {
		String[] s = scopedLineAndAssembly();
		// The prefix leaves candidatePaths open, so each action appends the candidate path and its
		// remaining fields.
		String add = "{\"MfgProcessUpdateAction\":\"AddIL\",\"mfgProcessOccPath\":\"" + s[1] + "\",\"candidatePaths\":\"";
		// The first AddIL targets the nut instance with no quantity or dimension; the second
		// targets the bolt instance with the non-numeric quantity "two".
		Map<String, Object> done = new MfgProcessBIAuthoring(ws).ExecuteSuggestedActions("[" + add + s[6] + "\",\"linkPID\":\"n\"},"
				+ add + s[4] + "\",\"linkPID\":\"b\",\"quantity\":\"two\",\"dimension\":\"MASS\"}]");
		// The linkPID values "n" and "b" are labels that come back under succeeded in input order.
		assertEquals(List.of("n", "b"), done.get("succeeded"));
		// The drill instance already had one implement link from the seed, so three means both
		// additions were created.
		assertEquals(3, store.from(s[1], "ProcessImplementLinkOcc").size());
	}

	/** switchScope: the scope of the process leaves the assembly reference for the assembly instance; incomplete input is refused. */
	@Test
	void switchScopeMovesTheScopeToTheInstance() throws Exception {
		String process = store.createObject("DELLmiProductionSystemReference", "Line", "A", null).id;
		String root = store.createObject("CreateAssembly", "Root", "A", null).id;
		String assembly = store.createObject("CreateAssembly", "Asm", "A", null).id;
		String assemblyInst = store.connect("DELFmiFunctionIdentifiedInstance", root, assembly).id;
		// The scope is first made on the assembly reference, not on its instance.
		DelImplLinkProvider.getDelImplLinkAuthItf().createScopeLink(ws.getContext(), NavBusUtil.getNavBusObjectFromPID(ws, process), NavBusUtil.getNavBusObjectFromPID(ws, assembly), false);
		// A null type lists every connection from the process, here only the scope.
		assertEquals(assembly, store.from(process, null).get(0).to);

		// The three id lists are parallel: process, current scoped reference, new scoped instance.
		Response r = RelationAuthUtilLWC.switchScope(ws, List.of(process), List.of(assembly), List.of(assemblyInst), "ProductScopeLink", false);
		// Success answers 201, the created status, rather than 200.
		assertEquals(201, r.getStatus());
		List<Store.Cnx> scopes = store.from(process, null);
		assertEquals(1, scopes.size());
		assertEquals(assemblyInst, scopes.get(0).to);
		// The answer text names the new link as type, process and instance joined by "|".
		assertTrue(r.getEntity().toString().contains("ProductScopeLink|" + process + "|" + assemblyInst));

		// An empty list of current scoped references makes the lists unequal in length.
		WebApplicationException e = assertThrows(WebApplicationException.class,
				() -> RelationAuthUtilLWC.switchScope(ws, List.of(process), new ArrayList<>(), List.of(assemblyInst), "ProductScopeLink", false));
		assertEquals(500, e.getResponse().getStatus());
		// The refused call leaves the scope on the instance where the first switch put it.
		assertEquals(assemblyInst, store.from(process, null).get(0).to);
	}

	/**
	 * getCustoExtnInfo: the customer's and the deployment extensions the dictionary declares for each asked type, with
	 * their attributes; an abstract one is left out, an unknown type has none.
	 */
	@Test
	void custoExtnInfoListsEachType() throws Exception {
		// Declares an interface on the abstract customization type with one attribute, Station,
		// then marks it as a customer extension.
		store.define("interface|ZZWeldFlow|DELLmiTimeConstraintCategoryAbstractCusto|ZZWeldFlow.Station=");
		store.define("extension|ZZWeldFlow||customer=TRUE");
		// Declares an interface directly on the how-to connection type, then marks it as a
		// deployment extension.
		store.define("interface|ZZGauge|PLMSpecifyHowToCollectDataCnx|ZZGauge.Serial=");
		store.define("extension|ZZGauge||deployment=TRUE");
		Map<String, Object> info = DicoUtil.getCustoExtnInfo(ws, List.of("DELLmiTimeConstraintCnx", "PLMSpecifyHowToCollectDataCnx"));
		Map<?, ?> flow = (Map<?, ?>) info.get("DELLmiTimeConstraintCnx");
		assertEquals(List.of("ZZWeldFlow"), ((List<Map<?, ?>>) flow.get("CustoExtn")).stream().map(e -> e.get("Name")).toList());
		// Attribute names come without the extension prefix, and flowType is listed before the
		// declared Station.
		assertEquals(List.of("flowType", "Station"), ((List<Map<?, ?>>) flow.get("CustoExtn")).get(0).get("Attributes"));
		assertEquals(List.of(), flow.get("DeploymentExtn"));
		// getDeploymentExtnAttrs, unlike getCustoExtnInfo, answers attribute names with the
		// extension prefix.
		assertEquals(List.of("ZZGauge.Serial"), DicoUtil.getDeploymentExtnAttrs(ws, "PLMSpecifyHowToCollectDataCnx"));
		// An unknown type still gets an entry, with both lists empty.
		assertEquals(Map.of("NoSuchType", Map.of("DeploymentExtn", List.of(), "CustoExtn", List.of())), DicoUtil.getCustoExtnInfo(ws, List.of("NoSuchType")));
	}

	/** generateDataCollectRows: one row per characteristic, hooked to a how-to link of the requirement that is made once and then reused. */
	@Test
	void generatedRowsShareOneHowToLinkPerCharacteristic() throws Exception {
		String plan = store.createObject("DELWkiDataCollectPlanReference", "DCP", "A", null).id;
		String top = store.createObject("VPMReference", "Top", "A", null).id;
		String shaft = store.createObject("VPMReference", "Shaft", "A", null).id;
		String inst = store.connect("VPMInstance", top, shaft).id;
		String req = store.createObject("Requirement", "Req", "A", null).id;
		String finish = store.createObject("VPMReference", "Finish", "A", null).id;
		DataCollectPlanUtil dc = new DataCollectPlanUtil();

		// Both calls pass the same instance, requirement and visual characteristic.
		Map<String, Object> first = dc.generateDataCollectRows(ws, plan, List.of(inst), req, List.of(map("type", "VisualCharacteristic", "physicalid", finish)));
		Map<String, Object> again = dc.generateDataCollectRows(ws, plan, List.of(inst), req, List.of(map("type", "VisualCharacteristic", "physicalid", finish)));
		List<Map<String, Object>> generated = list(first, "dataCollectRows");
		assertEquals(1, generated.size());
		// A VisualCharacteristic gives a Text row.
		assertEquals("Text", generated.get(0).get("V_DCType"));
		// Each call adds a row, so the second call creates a new row rather than reusing the
		// first.
		assertEquals(2, rows(dc.getDataCollectRows(ws, plan)).size());
		assertNotEquals(generated.get(0).get("PID"), list(again, "dataCollectRows").get(0).get("PID"));
		List<Store.Cnx> howTo = store.from(req, "PLMReqSpecifyHowToCnx");
		// Only one how-to connection joins the requirement and the characteristic after both
		// calls.
		assertEquals(1, howTo.size());
		assertEquals(finish, howTo.get(0).to);
	}

	/**
	 * One authoring interface, fetched when the class loads, is shared by the seeding helpers and
	 * every test.
	 */
	private static final IDelImplementLinkAuthoringItf LINKS = DelImplLinkProvider.getDelImplLinkAuthItf();

	/** Seeds a line scoping an assembly: {line, drill instance, drill, assembly, bolt instance, bolt, nut instance, nut}; the drill implements the bolt (Add). */
	private String[] scopedLineAndAssembly() throws Exception {
		String line = store.createObject("DELLmiProductionSystemReference", "Line", "A", null).id;
		String drill = store.createObject("DELLmiGeneralOperationReference", "Drill", "A", null).id;
		// The drill is joined by a DELLmiOperationInstance, unlike the PPR instance that
		// systemWithOperation uses.
		String drillInst = store.connect("DELLmiOperationInstance", line, drill).id;
		String asm = store.createObject("CreateAssembly", "Asm", "A", null).id;
		String bolt = store.createObject("Provide", "Bolt", "A", null).id;
		String boltInst = store.connect("DELFmiFunctionIdentifiedInstance", asm, bolt).id;
		String nut = store.createObject("Provide", "Nut", "A", null).id;
		String nutInst = store.connect("DELFmiFunctionIdentifiedInstance", asm, nut).id;
		// The line scopes the assembly reference, which makes the bolt and the nut items that can
		// be assigned.
		LINKS.createScopeLink(ws.getContext(), NavBusUtil.getNavBusObjectFromPID(ws, line), NavBusUtil.getNavBusObjectFromPID(ws, asm), false);
		// Only the bolt is implemented; the nut is left unassigned for the status tests.
		implement(drillInst, boltInst, ImplLinkUsageEnum.Add);
		return new String[] { line, drillInst, drill, asm, boltInst, bolt, nutInst, nut };
	}

	/**
	 * Each side is a single occurrence wrapped in a one-element list inside a one-element list;
	 * only the first created link's connection gets the usage.
	 */
	private void implement(String operationInst, String itemInst, ImplLinkUsageEnum usage) throws Exception {
		INavBusObject link = LINKS.createImplementLinks(ws.getContext(), List.of(List.of(NavBusUtil.getNavBusConnectionFromPID(ws, operationInst))),
				List.of(List.of(NavBusUtil.getNavBusConnectionFromPID(ws, itemInst)))).get(0).getConnection();
		LINKS.setImplLinkUsage(ws.getContext(), link, usage);
	}

	/**
	 * Status maps are keyed by comma-joined paths: status(result, "ItemAssignmentStatus", asm,
	 * boltInst, bolt) reads the key "asm,boltInst,bolt". Returns Object, so callers compare it
	 * through toString().
	 */
	private static Object status(Map<String, Object> result, String section, String... path) {
		return ((Map<?, ?>) ((Map<?, ?>) result.get(section)).get(String.join(",", path))).get("status");
	}

	/** getAllBIStatus: a scoped item is assignable, an implemented one assigned (one Add link), an unscoped root not assignable; systems without impacting links are up to date. */
	@Test
	void biStatusFollowsScopeAndImplementLinks() throws Exception {
		String[] s = scopedLineAndAssembly();
		// A second tree with no scope link to the line, to contrast with the scoped assembly.
		String loose = store.createObject("CreateAssembly", "Loose", "A", null).id;
		String pin = store.createObject("Provide", "Pin", "A", null).id;
		String pinInst = store.connect("DELFmiFunctionIdentifiedInstance", loose, pin).id;

		// BIComputation takes its roots under "systemIds" and "itemIds".
		Map<String, Object> result = new BIComputation(ws).getAllBIStatus(map("systemIds", List.of(s[0]), "itemIds", List.of(s[3], loose)));
		assertEquals("Assignable", status(result, "ItemAssignmentStatus", s[3]).toString());
		// The bolt carries the seed's single Add link, which gives Assigned_OneAdd.
		assertEquals("Assigned_OneAdd", status(result, "ItemAssignmentStatus", s[3], s[4], s[5]).toString());
		assertEquals("Assignable", status(result, "ItemAssignmentStatus", s[3], s[6], s[7]).toString());
		assertEquals("NonAssignable", status(result, "ItemAssignmentStatus", loose).toString());
		// The unscoped root's children are NonAssignable too, not only the root.
		assertEquals("NonAssignable", status(result, "ItemAssignmentStatus", loose, pinInst, pin).toString());
		assertEquals("UpToDate", status(result, "SystemUpdateStatus", s[0]).toString());
		assertEquals("UpToDate", status(result, "SystemUpdateStatus", s[0], s[1], s[2]).toString());
	}

	/** getAllBIStatus: a scoped root item that an operation implements as a whole is assigned. */
	@Test
	void biStatusOfAnImplementedRootIsAssigned() throws Exception {
		String[] s = scopedLineAndAssembly();
		// The implement link goes from the drill instance straight to the assembly reference, so
		// the root itself is implemented.
		store.connect("ProcessImplementLinkOcc", s[1], s[3]);
		Map<String, Object> result = new BIComputation(ws).getAllBIStatus(map("systemIds", List.of(s[0]), "itemIds", List.of(s[3])));
		assertEquals("Assigned", status(result, "ItemAssignmentStatus", s[3]).toString());
	}

	/** getSystemUpdateStatus, getItemAssignmentStatus: roots that no scope joins are not applicable, down to their children. */
	@Test
	void mfgProcessBIStatusIsNotApplicableWithoutScope() throws Exception {
		String[] line = systemWithOperation();
		String asm = store.createObject("CreateAssembly", "Asm", "A", null).id;
		String bolt = store.createObject("Provide", "Bolt", "A", null).id;
		String boltInst = store.connect("DELFmiFunctionIdentifiedInstance", asm, bolt).id;
		// No scope link is made between the two roots; MfgProcessBIComputation reads its items
		// under "mbomIds", not "itemIds".
		Map<String, Object> in = map("systemIds", List.of(line[0]), "mbomIds", List.of(asm));

		// Each partial call answers under its own group key.
		Map<?, ?> systems = (Map<?, ?>) new MfgProcessBIComputation(ws).getSystemUpdateStatus(in).get("SystemUpdateStatus");
		Map<?, ?> items = (Map<?, ?>) new MfgProcessBIComputation(ws).getItemAssignmentStatus(in).get("ItemAssignmentStatus");
		// Here statuses are keyed by a single PID per node, not by a joined path.
		for (String pid : List.of(line[0], line[1], line[2]))
			assertEquals("NotApplicable", ((Map<?, ?>) systems.get(pid)).get("status").toString());
		for (String pid : List.of(asm, boltInst, bolt))
			assertEquals("NotApplicable", ((Map<?, ?>) items.get(pid)).get("status").toString());
	}

	/** getSystemUpdateStatus, getItemAssignmentStatus: the scope and implement links are followed through the paths they hold. */
	@Test
	void mfgProcessBIStatusFollowsThePathsOfTheLinks() throws Exception {
		String[] s = scopedLineAndAssembly();
		Map<String, Object> in = map("systemIds", List.of(s[0]), "mbomIds", List.of(s[3]));
		Map<?, ?> systems = (Map<?, ?>) new MfgProcessBIComputation(ws).getSystemUpdateStatus(in).get("SystemUpdateStatus");
		Map<?, ?> items = (Map<?, ?>) new MfgProcessBIComputation(ws).getItemAssignmentStatus(in).get("ItemAssignmentStatus");
		// These statuses come back as Strings and are compared without toString().
		assertEquals("ScopeGood", ((Map<?, ?>) systems.get(s[0])).get("status"));
		assertEquals("ImplGood", ((Map<?, ?>) systems.get(s[1])).get("status"));
		assertEquals("AssociatedWithScope", ((Map<?, ?>) items.get(s[3])).get("status"));
		assertEquals("AssignedDirectly", ((Map<?, ?>) items.get(s[4])).get("status"));
		assertEquals("NotAssigned", ((Map<?, ?>) items.get(s[6])).get("status"));
	}

	/** fetchImplementLinks: a failure while fetching reaches the caller instead of leaving the link maps empty. */
	@Test
	void implementLinkFetchFailureReachesTheCaller() throws Exception {
		String[] s = scopedLineAndAssembly();
		// The helper is built on the same signed-in context and fed the seeded drill instance with
		// an empty map.
		ImplementLinkInfos links = new ImplementLinkInfos(ws);
		assertThrows(IllegalStateException.class, () -> links.fetchImplementLinks(List.of(s[1]), new HashMap<>()));
	}

	/** getLinksInternal: the implement links of an operation asked by a list of instances answer as when asked by the one instance. */
	@Test
	void operationImplementLinksByListOfInstances() throws Exception {
		String[] s = scopedLineAndAssembly();
		List<String> links = List.of("ProcessImplementLinkOcc");
		// The first call names the instance directly, the second passes null for it and puts it in
		// an array, and both answers must be equal.
		assertEquals(RelationNavUtil.getLinksInternal(ws, s[2], s[1], null, links), RelationNavUtil.getLinksInternal(ws, s[2], null, new String[] { s[1] }, links));
	}
}
