/*
 * Exercises the first group of REST jobs by calling the utility methods that each endpoint
 * delegates to, since the licence check rejects every product when the endpoints themselves are
 * called. Each test starts from seed, which signs in a planner and puts a product with two
 * children, joined by two instances, into the shared store. Tests call the utilities with that
 * context, then read the answers as JSON maps or read objects and connections back from the store.
 * Dynamic proxies answer servlet calls from a lambda keyed on the method name. newMfgItem and
 * session create further items and fresh sessions, because a job closes the session it runs on.
 */
package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.MfgItem.MfgItemUpdate;
import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.CallableExpand;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.InstanceNavUtilLWC;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.PPRRestServiceConstants;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.EKLEngine.services.lib.OpeningFunctionServices;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.PLMxKEntityWrapper;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import matrix.db.Context;
import stubs.Store;

/**
 * Jobs 1-24 of DELPPRRestService (root /resources/dsmfg/private/V0/invoke). The licence check refuses every
 * product, so the jobs are run from what each endpoint calls behind it, over the signed-in fixture.
 */
public class DELPPRRestServiceFirstHalfTest {

	/**
	 * Signed-in context of the planner, rebuilt before every test; helpers borrow its Context and
	 * log context to build other contexts.
	 */
	private WebServiceContext ctx;
	/**
	 * The store that seed fills and that assertions read back; it is fetched when the test
	 * instance is built.
	 */
	private final Store store = Store.get();
	/**
	 * product is the root; child1 and child2 are its children, each a VPMReference at revision A.
	 */
	private Store.Obj product, child1, child2;
	/**
	 * inst1 and inst2 join product to child1 and child2; their from and to fields give the parent
	 * and the reference.
	 */
	private Store.Cnx inst1, inst2;

	@BeforeEach
	void seed() {
		// Other contexts built in these tests also sign in as planner.
		ctx = SignedIn.user("planner");
		// an engineering product with two children: platform data the program does not create
		product = store.createObject("VPMReference", "prd-root", "A", "VPLM_SMB_Definition");
		child1 = store.createObject("VPMReference", "prd-1", "A", "VPLM_SMB_Definition");
		child2 = store.createObject("VPMReference", "prd-2", "A", "VPLM_SMB_Definition");
		// Both instances start at the root, so the tree is one level deep and each child is a
		// leaf.
		inst1 = store.connect("VPMInstance", product.id, child1.id);
		inst2 = store.connect("VPMInstance", product.id, child2.id);
	}

	/** A request signed in for the user (null: no user). */
	static HttpServletRequest request(String user) {
		// Answers only getHeader("X-PLM-User"), with the user; every other call gets null, or
		// false for boolean methods through proxy. request(null) therefore carries no user header
		// at all.
		return proxy(HttpServletRequest.class, (m, a) -> "getHeader".equals(m) && "X-PLM-User".equals(a[0]) ? user : null);
	}

	/**
	 * Callback that answers a proxied call from its method name and arguments; returning null
	 * means the default answer.
	 */
	interface Answer {
		Object answer(String method, Object[] args);
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, Answer answer) {
		// The handler passes only the name and arguments to the answer; a is null for calls with
		// no arguments, so an answer must match the method name before it reads a[0].
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			Object r = answer.answer(m.getName(), a);
			// A null result cannot be unboxed to a primitive boolean, so it becomes false; a null
			// answer for any other primitive return type would still fail at the call.
			return r == null && m.getReturnType() == boolean.class ? Boolean.FALSE : r;
		});
	}

	static Map<String, Object> json(Response r) {
		// The cast fails if the entity is not a String.
		return JsonUtil.jsonToMap((String) r.getEntity());
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> attrs(Object entry) {
		// Each entry the utilities return keeps its attributes under attributesValue; PID and
		// isInstanceOf are read from that inner map.
		return (Map<String, Object>) ((Map<String, Object>) entry).get("attributesValue");
	}

	@SuppressWarnings("unchecked")
	static List<String> pids(Object list) {
		// Keeps the input order: two entries whose attributes hold PID p1 and p2 give [p1, p2].
		return ((List<Object>) list).stream().map(e -> (String) attrs(e).get("PID")).collect(Collectors.toList());
	}

	/** A manufacturing item made by the program's own create job; its PID. */
	private String newMfgItem() {
		// Runs the create job on a fresh session with no attributes; any status other than 201
		// stops the test here.
		Response r = ReferenceAuthUtilLWC.createRef(session(), "CreateAssembly", new HashMap<>());
		assertEquals(201, r.getStatus());
		return (String) attrs(json(r)).get("PID");
	}

	// getDerivedTypes: the one endpoint without a licence check, run whole
	@Test
	void getDerivedTypesListsNonAbstractSubtypesAndRefusesAnonymous() {
		DELPPRRestService service = new DELPPRRestService();
		Map<String, Object> types = json(service.getDerivedTypes(request("planner"), "DELLmiOperationReference"));
		@SuppressWarnings("unchecked")
		List<String> derived = (List<String>) types.get("DELLmiOperationReference");
		// containsAll leaves room for further subtypes; only the two named ones are required.
		assertTrue(derived.containsAll(List.of("DELLmiHeaderOperationReference", "DELLmiGeneralOperationReference")), derived.toString());
		assertFalse(derived.contains("VPMReference"));
		// An empty type name gives an empty JSON object, not an error.
		assertEquals("{}", service.getDerivedTypes(request("planner"), "").getEntity());
		// Without the user header the call throws, and the response it carries has status 401.
		WebApplicationException e = assertThrows(WebApplicationException.class, () -> service.getDerivedTypes(request(null), "VPMReference"));
		assertEquals(401, e.getResponse().getStatus());
	}

	// validateLicense: a known trigram meets the licence check (refused here); an unknown one the program's error
	@Test
	void validateLicenseAnswersTheLicenceErrorOrNoRoleFound() {
		DELPPRRestService service = new DELPPRRestService();
		// MFN is a trigram the service knows, so the request reaches the licence check, and the
		// refusal names the trigram.
		WebApplicationException refused = assertThrows(WebApplicationException.class, () -> service.validateLicense(request("planner"), "MFN"));
		assertTrue(String.valueOf(refused.getResponse().getEntity()).contains("No license assigned [MFN]"), String.valueOf(refused.getResponse().getEntity()));
		// ZZZ maps to no role, so the answer is the program's role error instead of the licence
		// one.
		WebApplicationException unknown = assertThrows(WebApplicationException.class, () -> service.validateLicense(request("planner"), "ZZZ"));
		assertTrue(String.valueOf(unknown.getResponse().getEntity()).contains("No role found for ZZZ"), String.valueOf(unknown.getResponse().getEntity()));
	}

	// getChildTypes: the aggregation rules file of the web application, in one of its two modes
	@Test
	void getChildTypesReadsTheRulesOfTheRequestedMode() throws Exception {
		// One entry per mode, with different CreateAssembly lists, so the two modes can be told
		// apart.
		Path rules = Files.createTempFile("AggregationRules", ".json");
		Files.writeString(rules, "{\"OneDelmiaAggregationMode\":{\"CreateAssembly\":[\"CreateAssembly\",\"Provide\"]},"
				+ "\"DefaultAggregationMode\":{\"CreateAssembly\":[\"Provide\"]}}");
		// getRealPath answers the temporary file for any argument, so the rules come from it
		// whatever path is asked for.
		ServletContext servletContext = proxy(ServletContext.class, (m, a) -> "getRealPath".equals(m) ? rules.toString() : null);
		// Request, session and servlet context are chained through getSession and
		// getServletContext; every other call answers null.
		HttpSession session = proxy(HttpSession.class, (m, a) -> "getServletContext".equals(m) ? servletContext : null);
		HttpServletRequest web = proxy(HttpServletRequest.class, (m, a) -> "getSession".equals(m) ? session : null);
		try {
			// true selects the first mode in the file; the context gets the request proxy plus the
			// signed-in Context and log context, with null in its first and fourth places.
			Map<String, Object> oneDelmia = json(TypesUtil.getPPRAggregationRules(new WebServiceContext(null, web, ctx.getContext(), null, ctx.getLogContext()), true));
			// Compared as sets, so the order of the list in the file does not matter.
			assertEquals(Set.of("CreateAssembly", "Provide"), Set.copyOf((List<?>) oneDelmia.get("CreateAssembly")));
			Map<String, Object> classic = json(TypesUtil.getPPRAggregationRules(new WebServiceContext(null, web, ctx.getContext(), null, ctx.getLogContext()), false));
			assertEquals(List.of("Provide"), classic.get("CreateAssembly"));
			// Only keys present in the mode come back; Provide has no entry of its own.
			assertFalse(classic.containsKey("Provide"));
		} finally {
			// The file is deleted even when an assertion fails.
			Files.delete(rules);
		}
	}

	// getPPRTypes
	@Test
	void getPPRTypesMapsEachTypeToItsModeler() {
		// One sample type is checked for each of the four modeler names.
		Map<String, Object> types = json(TypesUtil.getPPRTypes(ctx));
		assertEquals("PROCESS", types.get("CreateAssembly"));
		assertEquals("PRODUCT", types.get("VPMReference"));
		assertEquals("OPERATION", types.get("DELLmiHeaderOperationReference"));
		assertEquals("SYSTEM", types.get("DELLmiGeneralSystemReference"));
	}

	// getDescendants
	@Test
	void getDescendantsReturnsTheTreeBelowTheRoot() {
		InstanceNavUtilLWC.AttributeExpandOptions opts = new InstanceNavUtilLWC.AttributeExpandOptions();
		// Depth -1 with default options; for this one-level fixture the whole tree is expected.
		Response r = InstanceNavUtilLWC.getDescendants(ctx, product.id, -1, opts);
		List<String> found = pids(JsonUtil.jsonToList((String) r.getEntity()));
		// References and instances come back in one list: the root, both children and both
		// instances.
		assertTrue(found.containsAll(List.of(product.id, child1.id, child2.id, inst1.id, inst2.id)), found.toString());
	}

	// getDescendantsAndLinks and getMultipleDescendantsAndLinks (one CallableExpand per root)
	@Test
	void descendantsAndLinksExpandEachRoot() throws Exception {
		// each expand signs in again on its own thread, as the platform's authentication does
		WebServiceContext ws = new WebServiceContext((req, log) -> new Context("planner"), null, ctx.getContext(), ctx.getSession(), ctx.getLogContext());
		// call() runs on the test thread here, with an empty options map.
		Map<String, Object> expand = new CallableExpand(ws, product.id, new HashMap<>()).call();
		List<String> found = pids(expand.get("instancesAndReferences"));
		// child2 is not among the required PIDs; the check covers the root, child1 and both
		// instances.
		assertTrue(found.containsAll(List.of(product.id, child1.id, inst1.id, inst2.id)), found.toString());
		Map<String, Object> leaf = new CallableExpand(ws, child1.id, new HashMap<>()).call();
		// A leaf expands to a one-element list holding only itself.
		assertEquals(List.of(child1.id), pids(leaf.get("instancesAndReferences")));
	}

	// getDescendantsAndLinks: an expand that fails (a root PID that is no object) is reported, not answered as an empty result
	@Test
	void descendantsAndLinksOfAnUnknownRootFail() {
		WebServiceContext ws = new WebServiceContext((req, log) -> new Context("planner"), null, ctx.getContext(), ctx.getSession(), ctx.getLogContext());
		// The PID is well formed but names no stored object, so call() must throw
		// CommonWebException.
		assertThrows(CommonWebException.class, () -> new CallableExpand(ws, "0123456789abcdef0123456789abcdef", new HashMap<>()).call());
	}

	// persistChildrenOrder
	@Test
	void persistChildrenOrderStoresTheNewTreeOrder() {
		// The first list holds the current order and the second the wanted one; here inst2 moves
		// ahead of inst1.
		Response r = InstanceAuthUtilLWC.persistChildrenOrder(ctx, new ArrayList<>(List.of(inst1.id, inst2.id)),
				new ArrayList<>(List.of(inst2.id, inst1.id)));
		assertEquals(200, r.getStatus());
		// the tree order read back after the reorder
		assertEquals(List.of(Map.of("physicalid", inst2.id, "PID", inst2.id, "V_TreeOrder", "1"), Map.of("physicalid", inst1.id, "PID", inst1.id, "V_TreeOrder", "2")),
				JsonUtil.jsonToList((String) r.getEntity()));
	}

	// whereUsed and replaceWhereUsed
	@Test
	void whereUsedFindsTheInstancesAndParentOfAReference() throws Exception {
		// Where-used of child1 reaches inst1 and the parent product; inst2 points at child2, so it
		// must be absent.
		List<String> found = pids(JsonUtil.jsonToList((String) InstanceNavUtilLWC.whereUsedFrom(ctx, child1.id).getEntity()));
		assertTrue(found.containsAll(List.of(inst1.id, product.id)), found.toString());
		assertFalse(found.contains(inst2.id));
		// One list of connections per input PID; with a single input, index 0 belongs to child2.
		List<INavBusConnection> perPid = InstanceNavUtilLWC.whereUsedInternal(ctx, List.of(child2.id)).get(0);
		assertEquals(1, perPid.size());
		// The one connection found is inst2, the only instance of child2.
		assertEquals(inst2.id, NavBusUtil.getPIDFromNavBus(perPid.get(0)));
	}

	// createMfgItemAndScope (createRef + scope) and createMfgItemAndResultingProduct (createRef + resulting product)
	@Test
	void newMfgItemGetsAScopeOrAResultingProductLink() {
		String item = newMfgItem();
		// The item's type is the name given to the create job.
		assertEquals("CreateAssembly", store.object(item).type);
		// The scope link runs from the item to the root product; the answer lists only the item.
		Map<String, Object> scope = json(RelationAuthUtilLWC.createProcessProductScope(ctx, item, product.id));
		assertEquals(List.of(item), pids(scope.get("instancesAndReferences")));
		assertEquals(1, store.connections("ProductScopeLink", c -> item.equals(c.from) && product.id.equals(c.to)).size());

		String made = newMfgItem();
		// This call runs on a fresh session, while the scope call above took ctx.
		assertEquals(201, RelationAuthUtilLWC.createProcessResultingProduct(session(), made, child1.id).getStatus());
		List<Store.Cnx> resulting = store.connections("DELMfgDataMaterializationCnx", c -> made.equals(c.from) && child1.id.equals(c.to));
		assertEquals(1, resulting.size());
		// The materialization link stores EIN as its PLMEntity.V_usage attribute.
		assertEquals("EIN", resulting.get(0).attributes.get("PLMEntity.V_usage"));
	}

	// consumeReferenceWithScopeLink
	@Test
	void consumeInsertsANewItemScopedToTheProduct() throws Exception {
		String parent = newMfgItem();
		// The body names the parent item, the product reference to consume, and attributes whose
		// V_Type gives the new item's type.
		Map<String, Object> body = new HashMap<>(Map.of("implementingParentRefPID", parent, "implementedRefPID", child1.id,
				"attributes", new HashMap<>(Map.of("V_Type", "CreateAssembly"))));
		Response r = InstanceAuthUtilLWC.consumeReferenceWithScopeLink(ctx, body);
		assertEquals(200, r.getStatus());
		// The parent had no children before, so the one core instance under it leads to the new
		// item.
		List<Store.Cnx> under = store.from(parent, "PLMCoreInstance");
		assertEquals(1, under.size());
		String newItem = under.get(0).to;
		assertEquals("CreateAssembly", store.object(newItem).type);
		// The new item, not the parent, is the one scoped to child1.
		assertEquals(1, store.connections("ProductScopeLink", c -> newItem.equals(c.from) && child1.id.equals(c.to)).size());
		// without a parent, the program's own input error
		body.remove("implementingParentRefPID");
		// The same body without the parent key is refused with status 400.
		WebApplicationException e = assertThrows(WebApplicationException.class, () -> InstanceAuthUtilLWC.consumeReferenceWithScopeLink(ctx, body));
		assertEquals(400, e.getResponse().getStatus());
	}

	// AssignProduct (insertRef + scope + implement) and CreateScopeAndImplementLink (scope + implement)
	@Test
	void assignedProcessImplementsTheProductInstance() throws Exception {
		String parent = newMfgItem();
		// The answer is the new instance, with its reference under isInstanceOf; the parent PID is
		// the fifth argument.
		Response inserted = InstanceAuthUtilLWC.insertRef(ctx, "CreateAssembly", "PROCESS", new HashMap<>(), parent, 1, false, true);
		String processInstance = (String) attrs(json(inserted)).get("PID");
		String processRef = (String) attrs(json(inserted)).get("isInstanceOf");
		assertEquals(parent, store.connection(processInstance).from);
		// The scope goes on the process reference, while the implement link below starts at its
		// instance.
		assertEquals(201, RelationAuthUtilLWC.createProcessProductScope(session(), processRef, product.id).getStatus());
		// Implement targets are passed as an array of product instance PIDs, here one.
		Response implement = RelationAuthUtilLWC.createProcessProductImplement(session(), processInstance, new String[] { inst1.id });
		assertEquals(201, implement.getStatus());
		assertEquals(1, store.connections("ProductImplementLink", c -> processInstance.equals(c.from) && inst1.id.equals(c.to)).size());
	}

	// reparent
	@Test
	void reparentMovesTheMfgInstanceToTheNewParent() {
		String oldParent = newMfgItem();
		String newParent = newMfgItem();
		String processInstance = (String) attrs(json(InstanceAuthUtilLWC.insertRef(ctx, "CreateAssembly", "PROCESS", new HashMap<>(), oldParent, 1, false, true))).get("PID");
		// One instance moves, and the last list holds one null entry beside it.
		Response r = InstanceAuthUtilLWC.reparent(ctx, new ArrayList<>(List.of(processInstance)), newParent, new ArrayList<>(Arrays.asList((String) null)));
		// The entity is shown as the failure message when the status is not 200.
		assertEquals(200, r.getStatus(), String.valueOf(r.getEntity()));
		// The old parent is left with no instances and the new one with exactly one.
		assertTrue(store.from(oldParent, "PLMCoreInstance").isEmpty());
		assertEquals(1, store.from(newParent, "PLMCoreInstance").size());
	}

	// reparent under a product: the licence check applies there, and refuses here; nothing moves
	@Test
	void reparentUnderAProductMeetsTheLicenceCheck() {
		WebApplicationException e = assertThrows(WebApplicationException.class, () -> InstanceAuthUtilLWC.reparent(ctx,
				new ArrayList<>(List.of(inst1.id)), child2.id, new ArrayList<>(Arrays.asList((String) null))));
		assertTrue(String.valueOf(e.getResponse().getEntity()).contains("No license assigned"), String.valueOf(e.getResponse().getEntity()));
		// inst1 still starts at product, so the refused move changed nothing.
		assertEquals(product.id, store.connection(inst1.id).from);
	}

	// getAltSubContextProduct
	@Test
	void altSubContextProductFollowsTheImplementLink() throws Exception {
		String parent = newMfgItem();
		String processInstance = (String) attrs(json(InstanceAuthUtilLWC.insertRef(ctx, "CreateAssembly", "PROCESS", new HashMap<>(), parent, 1, false, true))).get("PID");
		// The lookup below follows this implement link; this call's own answer is not checked.
		RelationAuthUtilLWC.createProcessProductImplement(ctx, processInstance, new String[] { inst2.id });
		@SuppressWarnings("unchecked")
		Map<String, Object> info = (Map<String, Object>) json(RelationNavUtilLWC.getAltSubContextProduct(ctx, parent, processInstance)).get("contextProductInfo");
		assertEquals(inst2.id, info.get("instanceId"));
		// referenceId is child2, the reference that inst2 points to.
		assertEquals(child2.id, info.get("referenceId"));
		assertEquals("Implement", info.get("linkType"));
	}

	// replaceByExisting, replaceByLatest, replaceByNewRevision: one entry point, the replace type picks the branch
	@Test
	void replaceSwapsTheReferenceOfTheMfgInstance() throws Exception {
		String root = newMfgItem();
		String existing = newMfgItem();
		String instance = (String) attrs(json(InstanceAuthUtilLWC.insertRef(ctx, "CreateAssembly", "PROCESS", new HashMap<>(), root, 1, false, true))).get("PID");
		// The reference the instance points to before any replace.
		String old = store.connection(instance).to;

		// The item has no later revision, so the failure is reported under failed and the instance
		// keeps old.
		Map<String, Object> latest = replace(root, instance, old, PPRRestServiceConstants.ReplaceType.REPLACE_BY_lATEST_REV, null);
		assertTrue(latest.get("failed").toString().contains("ReplaceByLatestNoLatestRevision"), latest.toString());
		assertEquals(old, store.from(root, "PLMCoreInstance").get(0).to);

		Map<String, Object> byNewRev = replace(root, instance, old, PPRRestServiceConstants.ReplaceType.REPLACE_BY_NEW_REV, null);
		// An empty failed map means the replace went through; the new revision keeps the
		// CreateAssembly type.
		assertEquals("{}", byNewRev.get("failed").toString(), byNewRev.toString());
		Store.Obj revised = store.object(store.from(root, "PLMCoreInstance").get(0).to);
		assertFalse(old.equals(revised.id));
		assertEquals("CreateAssembly", revised.type);

		// The instance under root is read again from the store rather than reusing the earlier
		// PID.
		String current = store.from(root, "PLMCoreInstance").get(0).id;
		// Only this branch needs existingRefPID, passed through the last argument.
		Map<String, Object> byExisting = replace(root, current, revised.id, PPRRestServiceConstants.ReplaceType.REPLACE_BY_EXISTING, existing);
		assertEquals("{}", byExisting.get("failed").toString(), byExisting.toString());
		assertEquals(existing, store.from(root, "PLMCoreInstance").get(0).to);
	}

	/**
	 * Builds the body shared by the three replace types; each list holds one entry for the one
	 * instance.
	 */
	private Map<String, Object> replace(String root, String instance, String ref, PPRRestServiceConstants.ReplaceType type, String existing) throws Exception {
		Map<String, Object> body = new HashMap<>();
		body.put("instancePIDs", new ArrayList<>(List.of(instance)));
		body.put("rootMfgPIDs", new ArrayList<>(List.of(root)));
		body.put("scopedParentPrdRefIDs", new ArrayList<>(List.of(product.id)));
		// Root, instance and reference PIDs joined by commas, e.g. r,i,o for root r, instance i
		// and reference o.
		body.put("RIRPaths", new ArrayList<>(List.of(root + "," + instance + "," + ref)));
		body.put("rerouteSLCheckForAssemblies", false);
		if (existing != null)
			body.put("existingRefPID", existing);
		// Runs on a fresh session; the parsed answer carries the failed map the tests read.
		return json(new MfgItemUpdate(session()).replaceCmdEntryPoint(body, type));
	}

	/** A new session of the signed-in user over the same store (a job closes its session). */
	private WebServiceContext session() {
		Context context = new Context("planner");
		// A new Context for planner, opened as a session with the log context of ctx and true as
		// its third argument.
		return new WebServiceContext(context, AuthenticateUtil.openSession(context, ctx.getLogContext(), true), ctx.getLogContext());
	}

	// getalternatefrombl, getResourcesFromBL: the PIDs the deployed validation rule lists for the reference; with no rule, none (the endpoint's 500)
	@Test
	void validationRuleListsThePIDsOfAReference() throws Exception {
		// The rule checks that it runs for child1, then sets AlternateReferenceList to a
		// one-element list holding child2's PID.
		store.deployRule("BLWEBSearchAlternate", (PLMxKEntityWrapper ref, IKweInstance p) -> {
			assertEquals(child1.id, PLMIDAnalyser.getPhysicalID(ref.getEntity().getPLMIdentifier()));
			p.setValue(ctx.getContext(), "AlternateReferenceList",
					OpeningFunctionServices.convertObjectToIKweValue(ctx.getContext(), KweInterfacesServices.getKweValueFactory(), List.of(child2.id)));
		});
		// what both endpoints call behind the licence check, with their rule and list names
		Method fromBL = DELPPRRestServiceBase.class.getDeclaredMethod("getPIDListFromValidationBL", WebServiceContext.class, String.class, String.class, String.class);
		fromBL.setAccessible(true);
		// Arguments are the context, the rule name, the output list name and the reference PID.
		assertEquals(List.of(child2.id), fromBL.invoke(null, ctx, "BLWEBSearchAlternate", "AlternateReferenceList", child1.id));
		// No rule is deployed under BLWEBSearchRessource, so the helper returns null.
		assertNull(fromBL.invoke(null, ctx, "BLWEBSearchRessource", "RessourcePIDList", child1.id));
	}

	// input rules of the endpoints, checked before any sign-in
	@Test
	void badInputAnswersAnErrorWithoutSignIn() {
		// Every case passes a null request and must end in a bare 500.
		DELPPRRestService service = new DELPPRRestService();
		// empty pid, empty body, empty product path list, a product path that is no list
		for (Response r : List.of(service.getAlternatesFromBL(null, "{\"pid\":\"\"}"), service.getResourcesFromBL(null, "{\"pid\":\"\"}"),
				service.createMfgItemAndScope(null, ""),
				service.CreateScopeAndImplementLink(null, "{\"productID\":\"a\",\"processID\":\"b\",\"productPath\":\"[]\",\"processInstancePID\":\"c\"}"),
				service.AssignProduct(null, "{\"productPath\":\"x\",\"processID\":\"b\"}"))) {
			assertEquals(500, r.getStatus());
			// These input checks answer with no entity, not a message.
			assertNull(r.getEntity());
		}
		// a body that is no JSON: the program's own error response, before any sign-in
		for (Response r : List.of(service.getDescendants(null, "{bad"), service.replaceByExisting(null, "{bad"), service.replaceWhereUsed(null, "[bad"))) {
			assertEquals(500, r.getStatus());
			assertTrue(String.valueOf(r.getEntity()).contains("Generic Error"), String.valueOf(r.getEntity()));
		}
	}
}
