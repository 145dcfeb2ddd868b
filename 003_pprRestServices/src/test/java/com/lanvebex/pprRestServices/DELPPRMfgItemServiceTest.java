/*
 * Tests the manufacturing-item operations on the test store and checks the links they leave: MBOM
 * creation from a product, partial scope, replacement by alternate, alternates from a business
 * rule, scope reconnection, MBOM update by pull, push and flowdown, and made-from items. A CDI
 * container and a local HTTP server for SpaceWebServices start once for the class, and the
 * server's port is published through a system property. Before each test a new request context is
 * built and the product and item trees are seeded again. Helpers read back scope and implement
 * links, and calls that stand for separate endpoint calls each get a fresh request context.
 */
package com.lanvebex.pprRestServices;

import static com.lanvebex.pprRestServices.DELPPRBIServiceTest.inst;
import static com.lanvebex.pprRestServices.DELPPRBIServiceTest.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.MfgItem.MfgItemUpdate;
import com.lanvebex.pprRestServices.MfgItem.PartialScopeUtil;
import com.lanvebex.pprRestServices.MfgItem.AltSub.MfgAltSub;
import com.lanvebex.pprRestServices.MfgItem.AltSub.MfgAltSubBL;
import com.lanvebex.pprRestServices.MfgItem.AltSub.MfgAltSubBLConstants;
import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.MfgItemCreateUtil;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.space.SpaceWebServices;
import com.sun.net.httpserver.HttpServer;

import com.lanvebex.EKLEngine.services.lib.OpeningFunctionServices;
import com.lanvebex.enovia.changeaction.servicesimpl.ChangeActionServices;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import matrix.db.Context;
import matrix.db.FlatTableRowParams;
import matrix.util.StringList;
import stubs.Store;

/**
 * The /MfgItem endpoints, behind the licence check: what each calls next with the payload.
 * Seed: product P with instances i1 (of C1) and i2 (of C2); item M with instance mi1 (of M1); a spare item M2.
 * The program's beans come from a CDI container, and the platform's web services that the MBOM creation calls
 * are served in this JVM, at the platform's base URL the registry's setting names.
 */
public class DELPPRMfgItemServiceTest {
	/**
	 * Shared by all tests of the class: created in start and shut down last in stop.
	 */
	private static WeldContainer cdi;
	private static HttpServer space;
	private WebServiceContext ws;
	private Store.Obj p, c1, c2, m, m1, m2;
	/**
	 * i3 is assigned only by engineeringChange; the tests that declare a local i3 shadow this
	 * field and leave it untouched.
	 */
	private Store.Cnx i1, i2, i3, mi1;

	@BeforeAll
	static void start() {
		cdi = new Weld().initialize();
		// Port 0 lets the system choose a free port; the port actually bound is read back from the
		// server's address on the next line.
		space = JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:0/"), new ResourceConfig(SpaceWebServices.class));
		System.setProperty("stubs.registry.space", "http://127.0.0.1:" + space.getAddress().getPort());
	}

	@AfterAll
	static void stop() {
		// The steps of start run in reverse: the property is cleared, then the server is stopped,
		// then the container is shut down.
		System.clearProperty("stubs.registry.space");
		space.stop(0);
		cdi.shutdown();
	}

	@BeforeEach
	void seed() {
		// SignedIn.user empties the store, so each test's seed below starts from nothing and gets
		// fresh ids; request then wraps that sign-in in a new request context.
		ws = request(SignedIn.user("planner"));
		p = ref("VPMReference", "P");
		c1 = ref("VPMReference", "C1");
		c2 = ref("VPMReference", "C2");
		// Tree orders 1 and 2 place i1 before i2 under P.
		i1 = inst("VPMInstance", p, c1, 1);
		i2 = inst("VPMInstance", p, c2, 2);
		m = ref("CreateAssembly", "M");
		m1 = ref("Provide", "M1");
		m2 = ref("Provide", "M2");
		// M1 and M2 are both Provide items, but only M1 sits under M, so M2 is free to serve as a
		// replacement.
		mi1 = inst("DELFmiFunctionInstance", m, m1, 1);
	}

	/** A new request's context as authenticateAndOpenSession builds it: the endpoint signs its user in again for each sub-context. */
	private static WebServiceContext request(WebServiceContext signedIn) {
		// A new Context for the same user gets its own modeler session, while the log context is
		// taken from the given signed-in context.
		Context context = new Context("planner");
		// The endpoint object and an HTTP request for the user are passed in as the endpoint
		// itself would have them when it builds its context.
		return new WebServiceContext(new DELPPRMfgItemService(), DELPPRRestServiceFirstHalfTest.request("planner"), context,
				AuthenticateUtil.openSession(context, signedIn.getLogContext(), true), signedIn.getLogContext());
	}

	/** The product instances that the items under the root implement; each item is scoped to its instance's product. */
	private static Set<String> implemented(Store.Obj root) {
		// Only the root's direct child instances are walked, not deeper levels; each implement
		// link found adds the occurrence it points at.
		Set<String> occurrences = new HashSet<>();
		for (Store.Cnx item : Store.get().from(root.id, "PLMCoreInstance"))
			for (Store.Cnx link : Store.get().from(item.id, "ProductImplementLink")) {
				// The reference the implemented instance points to (C1 for i1) must be the target
				// of the first scope link of the item's reference; an item reference with no scope
				// link fails here on get(0).
				assertEquals(Store.get().connection(link.to).to, links("ProductScopeLink", Store.get().object(item.to)).get(0).to);
				occurrences.add(link.to);
			}
		return occurrences;
	}

	/** The parameters createMBOM builds from a payload naming only the two roots and the scope mode. */
	private static HashMap<String, Object> createParams(String mfgPid, String prdPid) {
		// The parameters are mutable, so a test can change ScopeCreation before use, as the
		// buy-mode test does with leaf.
		HashMap<String, Object> parameters = new HashMap<>();
		parameters.put("MfgItemPID", mfgPid);
		parameters.put("ProductPID", prdPid);
		parameters.put("MfgItemInstancePID", "");
		parameters.put("ProductOccPath", "");
		parameters.put("ScopeCreation", "alllevel");
		// With the report off, createMfgItemSubStructureForProduct answers no resultReport, as one
		// test checks.
		parameters.put("ComputeResultReport", false);
		return parameters;
	}

	private static List<Store.Cnx> links(String type, Store.Obj from) {
		// Outgoing links of the given type from the given object, in the store's order.
		return Store.get().from(from.id, type);
	}

	@Test
	@SuppressWarnings("unchecked")
	void createMBOMScopesTheRootsOnce() throws Exception {
		// The first call leaves M1 with exactly one scope link to C1, and the answer's connections
		// list holds that link, its target read from to.attributesValue.PID.
		Map<String, Object> first = new MfgItemCreateUtil(ws, createParams(m1.id, c1.id)).createMfgItemFromProduct();
		assertEquals(1, links("ProductScopeLink", m1).size());
		assertEquals(c1.id, links("ProductScopeLink", m1).get(0).to);
		List<Map<String, Object>> reported = (List<Map<String, Object>>) first.get("connections");
		assertEquals(1, reported.size());
		assertEquals(c1.id, ((Map<String, Object>) reported.get(0).get("to.attributesValue")).get("PID"));
		// roots already scoped: no second scope link
		Map<String, Object> again = new MfgItemCreateUtil(ws, createParams(m1.id, c1.id)).createMfgItemFromProduct();
		// A second run with the same roots leaves the count at one and reports no connection, so
		// creation does not scope the roots twice.
		assertEquals(1, links("ProductScopeLink", m1).size());
		assertTrue(((List<?>) again.get("connections")).isEmpty());
	}

	@Test
	void createMBOMMakesAScopedItemImplementingEachProductChild() throws Exception {
		Store.Obj root = ref("CreateAssembly", "R");
		// The link runs from C2 to D. It makes C2's item an elementary end item with an identified
		// instance, which the end of the test checks, while C1's item stays ordinary.
		Store.get().connect(SpaceWebServices.DEFORMED_FROM, c2.id, ref("VPMReference", "D").id);
		new MfgItemCreateUtil(ws, createParams(root.id, p.id)).createMfgItemFromProduct();
		// R is scoped to P, and its direct children implement exactly i1 and i2, one item each.
		assertEquals(p.id, links("ProductScopeLink", root).get(0).to);
		assertEquals(Set.of(i1.id, i2.id), implemented(root));
		// the deformed part's item is an elementary end item, instantiated as the manufacturing items are
		Store.Cnx deformed = Store.get().from(root.id, "PLMCoreInstance").stream()
				.filter(item -> Store.get().from(item.id, "ProductImplementLink").get(0).to.equals(i2.id)).findFirst().get();
		// The child whose implement link targets i2 is the item of the deformed part.
		assertEquals("ElementaryEndItem", Store.get().object(deformed.to).type);
		assertEquals("DELFmiFunctionIdentifiedInstance", deformed.type);
	}

	@Test
	void createMBOMSubStructureGoesOnWhenASelectedNodeIsGone() throws Exception {
		Store.Obj root = ref("CreateAssembly", "R");
		// C3 is placed under C1, one level below i1; the expected result holds only i3.
		Store.Cnx i3 = inst("VPMInstance", c1, ref("VPMReference", "C3"), 1);
		// i2 is removed before the call although its id is still passed among the selected nodes,
		// so the call has to skip a node that no longer exists.
		Store.get().disconnect(i2.id);
		// the result report is off (createParams): the gone node is left out and the other one is made
		Map<String, Object> out = new MfgItemCreateUtil(ws, createParams(root.id, p.id)).createMfgItemSubStructureForProduct(List.of(i1.id, i2.id));
		// Only i3 is implemented under R: nothing is made for the removed i2, and the call does
		// not throw.
		assertEquals(Set.of(i3.id), implemented(root));
		assertEquals(null, out.get("resultReport"));
	}

	@Test
	void createMBOMFromEBOMAnswersTheCreatedItems() throws Exception {
		Store.Obj root = ref("CreateAssembly", "R");
		// R is scoped to P beforehand, so the buy-mode creation starts from a root that is already
		// scoped.
		RelationAuthUtilLWC.createProcessProductScopeInternal(ws, root.id, p.id, new HashMap<>());
		HashMap<String, Object> parameters = createParams(root.id, p.id);
		parameters.put("ScopeCreation", "leaf");
		// A request context built from ws is used for this call instead of ws itself.
		Map<String, Object> out = new MfgItemCreateUtil(request(ws), parameters).createMfgItemFromProductOccInBuyMode(List.of(i1.id, i2.id), root.id);
		assertEquals(Set.of(i1.id, i2.id), implemented(root));
		// Every created child instance and its reference must appear among the PIDs of the
		// answer's instancesAndReferences.
		List<String> answered = DELPPRRestServiceFirstHalfTest.pids(out.get("instancesAndReferences"));
		for (Store.Cnx item : Store.get().from(root.id, "PLMCoreInstance"))
			assertTrue(answered.contains(item.id) && answered.contains(item.to), answered.toString());
	}

	@Test
	void createWithAnUnknownRootIsRefused() {
		// createMBOM and CreateMBOMFromEBOM both build MfgItemCreateUtil from the payload's roots
		WebApplicationException e = assertThrows(WebApplicationException.class,
				() -> new MfgItemCreateUtil(ws, createParams(Store.newId(), p.id)));
		// An unknown item root is refused with 500 by the constructor itself, before any create
		// method runs.
		assertEquals(500, e.getResponse().getStatus());
		assertTrue(e.getResponse().getEntity().toString().contains("createMfgItemErrorMsgRootMfgItemIsNotValid"));
		// The second case pairs a valid item root with an unknown product root, and the message
		// key names the product root.
		e = assertThrows(WebApplicationException.class, () -> new MfgItemCreateUtil(ws, createParams(m.id, Store.newId())));
		assertTrue(e.getResponse().getEntity().toString().contains("createMfgItemErrorMsgRootProductIsNotValid"));
	}

	@Test
	void managePartialScopeCreatesThenSwitchesToFullScope() throws Exception {
		new PartialScopeUtil(ws).managePartialScopeLink(JsonUtil.jsonToMap("{\"partialScopeAction\":\"CREATE_PARTIALSCOPE\","
				+ "\"processPID\":\"" + m.id + "\",\"productPID\":\"" + p.id + "\"}"));
		// CREATE_PARTIALSCOPE gives M exactly one partial scope link and no full scope link.
		assertEquals(1, links("PartialProductScopeLink", m).size());
		assertEquals(0, links("ProductScopeLink", m).size());

		// SWITCH_TO_FULLSCOPE also carries an implement target, i1 for mi1, on top of the process
		// and product.
		Map<String, Object> out = new PartialScopeUtil(ws).managePartialScopeLink(JsonUtil.jsonToMap(
				"{\"partialScopeAction\":\"SWITCH_TO_FULLSCOPE\",\"processPID\":\"" + m.id + "\",\"productPID\":\"" + p.id
						+ "\",\"processInstancePID\":\"" + mi1.id + "\",\"prdOccPath\":[\"" + i1.id + "\"]}"));
		// After the switch the partial link is gone and a full scope link to P takes its place;
		// mi1 now implements i1, and the one deleted connection is reported.
		assertEquals(0, links("PartialProductScopeLink", m).size());
		assertEquals(p.id, links("ProductScopeLink", m).get(0).to);
		assertEquals(i1.id, Store.get().from(mi1.id, "ProductImplementLink").get(0).to);
		assertEquals(1, ((List<?>) out.get("deletedConnections")).size());
	}

	@Test
	void managePartialScopeRefusesAnUnknownAction() {
		// An action outside the known names is refused with the InvalidOption key, even though the
		// payload carries only the process PID.
		WebApplicationException e = assertThrows(WebApplicationException.class, () -> new PartialScopeUtil(ws)
				.managePartialScopeLink(JsonUtil.jsonToMap("{\"partialScopeAction\":\"STRETCH\",\"processPID\":\"" + m.id + "\"}")));
		assertTrue(e.getResponse().getEntity().toString().contains("managePartialScopeFail_InvalidOption"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void replaceByAlternatePutsTheAlternateUnderTheParent() throws Exception {
		// mi1 is replaced by M2 under its parent M; the result report is keyed by the id of the
		// replaced instance.
		Response res = new MfgAltSub(ws).replaceMultipleByAlternate(ws, List.of(mi1.id), m2.id);
		assertEquals(200, res.getStatus());
		Map<String, Object> out = JsonUtil.jsonToMap((String) res.getEntity());
		Map<String, Object> report = (Map<String, Object>) ((Map<String, Object>) out.get("resultReport")).get(mi1.id);
		assertEquals("Success", report.get("status"));
		// M keeps a single child, now pointing at M2, so the old instance is not left beside the
		// new one.
		List<Store.Cnx> children = Store.get().from(m.id, "PLMCoreInstance");
		assertEquals(1, children.size());
		assertEquals(m2.id, children.get(0).to);
		// the endpoint's input check: a replacement id that is no PID is a 400
		WebApplicationException e = assertThrows(WebApplicationException.class,
				() -> ExceptionUtil.checkInputPID(ws, "replacementReferenceId", "not-a-pid"));
		// checkInputPID refuses a value that is no PID with 400 before any replacement is tried.
		assertEquals(400, e.getResponse().getStatus());
	}

	@Test
	void getEngAlternatesFromBLWithoutPathIsAnEmptySuccess() throws Exception {
		// Without MfgItemOccPath no rule is run, and the answer is a success with an empty parsed
		// list.
		assertEquals(Map.of("Status", "Success", "ParsedBLOutput", List.of()),
				new MfgAltSubBL(ws).getEngAltsAndSubsFromBL(new HashMap<>()));
		// with a path, the business rule runs; none is defined here
		Map<String, Object> withPath = new MfgAltSubBL(ws).getEngAltsAndSubsFromBL(
				JsonUtil.jsonToMap("{\"MfgItemOccPath\":[\"" + m.id + "\",\"" + mi1.id + "\"]}"));
		// With a path the rule is looked up, and BLUndefined is answered because no rule is
		// deployed at this point.
		assertEquals("BLUndefined", withPath.get("Status"));
	}

	@Test
	void getEngAlternatesFromBLParsesTheDeployedRulesOutputs() throws Exception {
		// the customer's rule: the engineering item C2 is a proposed alternate of the item at the end of the path
		Store.get().deployRule(MfgAltSubBLConstants.OpeningIDForAltSubBL, (Object item, IKweInstance p) -> {
			// Inside the rule, item 2 of MfgRefPIDList is M1, the reference that mi1 at the end of
			// the path instantiates.
			assertEquals(m1.id, ((IKweList) p.getValue(ws.getContext(), "MfgRefPIDList").instanceValue()).GetItem(2).asString());
			// Each output list gets one value. TestOutput is set as well, but it does not appear
			// in the parsed output checked below.
			for (String[] out : new String[][] { { "OutputListOfEngItemReference", c2.id }, { "OutputListOfContextsInstance", "" },
					{ "OutputListOfContextsReference", "" }, { "OutputListOfStatus", "Proposed" }, { "OutputListOfRelationType", "Alternate" }, { "TestOutput", "seen" } })
				p.setValue(ws.getContext(), out[0], OpeningFunctionServices.convertObjectToIKweValue(ws.getContext(), KweInterfacesServices.getKweValueFactory(), List.of(out[1])));
		});
		Map<String, Object> result = new MfgAltSubBL(ws).getEngAltsAndSubsFromBL(
				JsonUtil.jsonToMap("{\"MfgItemOccPath\":[\"" + m.id + "\",\"" + mi1.id + "\"]}"));
		// One parsed entry comes out: the relation type becomes Operation, the status
		// AlternateQualificationStatus, the engineering reference AlternateItemPhysicalId, and the
		// two context lists the empty context ids.
		assertEquals("Success", result.get("Status"));
		assertEquals(List.of(Map.of("Operation", "Alternate", "AlternateQualificationStatus", "Proposed", "AlternateItemPhysicalId", c2.id,
				"InstanceContextPhysicalid", "", "ParentContextPhysicalid", "")), result.get("ParsedBLOutput"));
	}

	@Test
	void getEngAlternatesFromBLFailsWhenTheRulesOutputListsDiffer() throws Exception {
		// the customer's rule names two alternates but gives a status for the first only
		Store.get().deployRule(MfgAltSubBLConstants.OpeningIDForAltSubBL, (Object item, IKweInstance p) -> {
			// Two references but only one status, so the output lists have different lengths: 2,
			// 2, 2, 1 and 2.
			for (Object[] out : new Object[][] { { "OutputListOfEngItemReference", List.of(c1.id, c2.id) }, { "OutputListOfContextsInstance", List.of("", "") },
					{ "OutputListOfContextsReference", List.of("", "") }, { "OutputListOfStatus", List.of("Proposed") },
					{ "OutputListOfRelationType", List.of("Alternate", "Alternate") }, { "TestOutput", List.of("seen") } })
				p.setValue(ws.getContext(), (String) out[0], OpeningFunctionServices.convertObjectToIKweValue(ws.getContext(), KweInterfacesServices.getKweValueFactory(), out[1]));
		});
		Map<String, Object> result = new MfgAltSubBL(ws).getEngAltsAndSubsFromBL(
				JsonUtil.jsonToMap("{\"MfgItemOccPath\":[\"" + m.id + "\",\"" + mi1.id + "\"]}"));
		// Lists of different lengths give Failed and an empty parsed list rather than a partial
		// result for the first alternate.
		assertEquals("Failed", result.get("Status"));
		assertEquals(List.of(), result.get("ParsedBLOutput"));
	}

	@Test
	void reconnectScopeLinkMovesTheScopeToTheSelectedProduct() throws Exception {
		// M1 starts scoped to C1, and the reconnection is asked to move that scope to C2.
		RelationAuthUtilLWC.createProcessProductScopeInternal(ws, m1.id, c1.id, new HashMap<>());
		Map<String, Object> out = new MfgItemUpdate(ws).reconnectScopeLink(ws, JsonUtil.jsonToMap(
				"{\"selectedHigherProductID\":\"" + c2.id + "\",\"selectedMfgItemID\":\"" + m1.id + "\"}"));
		List<Store.Cnx> scopes = links("ProductScopeLink", m1);
		// One scope link remains and it now targets C2, so the old link to C1 was replaced rather
		// than kept beside the new one; the answer reports one connection.
		assertEquals(1, scopes.size());
		assertEquals(c2.id, scopes.get(0).to);
		assertEquals(1, ((List<?>) out.get("connections")).size());
	}

	private String pullUpdate(String mfg) {
		// Pull mode on the given root against P with all-level scope creation; the root may be any
		// id, so the refusal of an unknown root can be tested.
		return "{\"mbomUpdateMode\":\"mbomPull\",\"rootMfgItemID\":\"" + mfg + "\",\"rootProductID\":\"" + p.id
				+ "\",\"scopeCreation\":\"alllevel\"}";
	}

	@Test
	@SuppressWarnings("unchecked")
	void updateMBOMInPullModeDeletesTheItemWhoseProductOccurrenceIsGone() throws Exception {
		// M is scoped to P and mi1 implements i1, so mi1 is the only item tied to a product
		// occurrence.
		RelationAuthUtilLWC.createProcessProductScopeInternal(ws, m.id, p.id, new HashMap<>());
		RelationAuthUtilLWC.createProcessProductImplementInternal(ws, mi1.id, new String[] { i1.id }, new HashMap<>());
		Store.get().disconnect(i2.id);
		// Both product instances are removed, so P has no child at all when the update runs.
		Store.get().disconnect(i1.id);
		Response res = new MfgItemUpdate(ws).updateMBOM(ws, pullUpdate(m.id));
		assertEquals(200, res.getStatus());
		Map<String, Object> out = JsonUtil.jsonToMap((String) res.getEntity());
		// mi1 is the only deleted object; its connection is gone from the store and M has no child
		// instance left.
		assertEquals(List.of(mi1.id), out.get("deletedObjects"));
		List<?> errors = (List<?>) ((Map<String, Object>) out.get("resultReport")).get("GlobalErrors");
		// GlobalErrors may be absent or empty; either one passes.
		assertTrue(errors == null || errors.isEmpty(), String.valueOf(errors));
		assertEquals(null, Store.get().connection(mi1.id));
		assertTrue(Store.get().from(m.id, "PLMCoreInstance").isEmpty());
	}

	@Test
	void updateMBOMCreatesTheItemOfANewProductChild() throws Exception {
		Store.Obj root = ref("CreateAssembly", "R");
		// R is first built from P { C1, C2 } by creation; C3 is then added at tree order 3, after
		// both.
		new MfgItemCreateUtil(ws, createParams(root.id, p.id)).createMfgItemFromProduct();
		Store.Cnx i3 = inst("VPMInstance", p, ref("VPMReference", "C3"), 3);
		// The update runs on a fresh request context, as a separate endpoint call would.
		WebServiceContext next = request(ws);
		Response res = new MfgItemUpdate(next).updateMBOM(next, pullUpdate(root.id));
		assertEquals(200, res.getStatus(), String.valueOf(res.getEntity()));
		// R now implements all three occurrences: the two from creation and the one for i3 made by
		// the update.
		assertEquals(Set.of(i1.id, i2.id, i3.id), implemented(root));
		WebServiceContext unknownRoot = request(ws);
		WebApplicationException e = assertThrows(WebApplicationException.class,
				() -> new MfgItemUpdate(unknownRoot).updateMBOM(unknownRoot, pullUpdate(Store.newId())));
		// An unknown root is refused with the InvalidRootMfgItem key on its own fresh context.
		assertTrue(e.getResponse().getEntity().toString().contains("MBOMUpdateFailure_InvalidRootMfgItem"));
	}

	/**
	 * The MBOM R of P { C1, C2 } made by POST /MfgItem's job; then C3 added to P and C2's instance removed, as the
	 * engineering change action answered records it: its realized changes on P (an add whose after is C3's instance, a
	 * cut whose before is C2) and the change log rows of both.
	 */
	private Store.Obj[] engineeringChange() throws Exception {
		Store.Obj root = ref("CreateAssembly", "R"), c3 = ref("VPMReference", "C3");
		new MfgItemCreateUtil(ws, createParams(root.id, p.id)).createMfgItemFromProduct();
		// Assigns the field i3, so the tests that use this seed can compare against it.
		i3 = inst("VPMInstance", p, c3, 3);
		// C2's instance is removed after creation, so the item R made for i2 is now out of date.
		Store.get().disconnect(i2.id);
		// The change action object gets a Synopsis equal to its name.
		Store.Obj eca = Store.get().createObject(ChangeActionServices.TYPE, "ECA", "-", null);
		eca.attributes.put("Synopsis", "ECA");
		// The realized changes on P: an Add whose After is the instance i3, and a Cut whose Before
		// is the reference C2, not its instance.
		realized(eca, "Add", "After", i3.id);
		realized(eca, "Cut", "Before", c2.id);
		// One ChangeLog row per operation, both tied to the ECA and owned by P: Create of i3 as an
		// instance of C3, and Delete of i2 as an instance of C2.
		for (String[] row : new String[][] { { "Create", i3.id, c3.id }, { "Delete", i2.id, c2.id } })
			FlatTableRowParams.getParams().setFlatTableTypeName("ChangeLog").addColumn("ActionPhysicalId", eca.id)
					.addColumn("userfactName", "MODIFY").addColumn("operation", row[0]).addColumn("TargetPhysicalId", row[1])
					.addColumn("TargetLogicalId", row[1]).addColumn("TargetType", "VPMInstance").addColumn("TargetTypeKindOf", "2")
					.addColumn("OwnerPhysicalId", p.id).addColumn("InstanceOfPhysicalId", row[2]).create(ws.getContext(), new StringList());
		// Index 0 is the root item R and index 1 is the engineering change action; callers rely on
		// this order.
		return new Store.Obj[] { root, eca };
	}

	private void realized(Store.Obj ca, String operation, String side, String id) {
		// Each realized link runs from the change action to P; its Operation, and the After or
		// Before attribute named by side, carry the change.
		Store.Cnx c = Store.get().connect(ChangeActionServices.REALIZED, ca.id, p.id);
		c.attributes.put("Operation", operation);
		c.attributes.put(side, id);
	}

	/** PUT /MfgItem's payload in a change action's mode on the root, with more of it. */
	private static String caUpdate(String mode, Store.Obj root, String more) {
		// more is put before the closing brace, so it must be empty or start with a comma;
		// caUpdate("ebomPush", R, "") gives {"mbomUpdateMode":"ebomPush","rootMfgItemID":"<R's
		// id>","scopeCreation":"alllevel"}.
		return "{\"mbomUpdateMode\":\"" + mode + "\",\"rootMfgItemID\":\"" + root.id + "\",\"scopeCreation\":\"alllevel\"" + more + "}";
	}

	/** PUT /MfgItem's job on a new request working under the change action, if given; its answer, without global errors. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> update(String payload, Store.Obj workUnder) throws Exception {
		WebServiceContext next = request(ws);
		// The change action is set on the new context's transaction before the update runs, so the
		// update works under it.
		if (workUnder != null)
			new ChangeActionServices().setChangeOnTransaction(next.getContext(), workUnder.id);
		Response res = new MfgItemUpdate(next).updateMBOM(next, payload);
		assertEquals(200, res.getStatus(), String.valueOf(res.getEntity()));
		Map<String, Object> out = JsonUtil.jsonToMap((String) res.getEntity());
		// A missing resultReport counts as empty; GlobalErrors is then null and passes.
		Object errors = ((Map<String, Object>) out.getOrDefault("resultReport", Map.of())).get("GlobalErrors");
		assertTrue(errors == null || ((List<?>) errors).isEmpty(), String.valueOf(errors));
		return out;
	}

	private String refused(String payload) {
		WebServiceContext next = request(ws);
		// The refusal's response entity is returned as text, for the caller to look for a message
		// key.
		return assertThrows(WebApplicationException.class, () -> new MfgItemUpdate(next).updateMBOM(next, payload)).getResponse().getEntity().toString();
	}

	@Test
	void updateMBOMByEngineeringChangeCreatesAndRemovesItems() throws Exception {
		// seed is run again on each pass, and it empties the store, so the second expand mode
		// starts from new objects rather than from the first pass's result.
		for (String expand : new String[] { "WhereUsedExpand", "FullExpand" }) {
			seed();
			Store.Obj[] change = engineeringChange();
			update(caUpdate("ebomPush", change[0], ",\"engChangeActionID\":\"" + change[1].id + "\",\"CABasedMbomUpdateExpandMode\":\"" + expand + "\""), null);
			// After the push R implements i1 and i3: the item for i2 is removed and one is made
			// for i3.
			assertEquals(Set.of(i1.id, i3.id), implemented(change[0]), expand);
			// Push without engChangeActionID is refused with its own key; the next refusal is for
			// an expand mode that is not one of the two tried.
			assertTrue(refused(caUpdate("ebomPush", change[0], "")).contains("MBOMUpdateFailure_PushModeNoEngCA"));
			assertTrue(refused(caUpdate("ebomPush", change[0], ",\"engChangeActionID\":\"" + change[1].id
					+ "\",\"CABasedMbomUpdateExpandMode\":\"Sideways\"")).contains("MBOMUpdateFail_CABasedUpdtExpModeInvalidOption"));
		}
	}

	@Test
	void updateMBOMByFlowdownCreatesAndRemovesTheProposedItems() throws Exception {
		for (String expand : new String[] { "WhereUsedExpand", "FullExpand" }) {
			seed();
			Store.Obj[] change = engineeringChange();
			String payload = caUpdate("flowdown", change[0], ",\"CABasedMbomUpdateExpandMode\":\"" + expand + "\"");
			// Flowdown is refused while no change action is set on the transaction.
			assertTrue(refused(payload).contains("FlowdownMBOMUpdateFail_NoMfgCA"));
			Store.Obj mca = Store.get().createObject(ChangeActionServices.TYPE, "MCA", "-", null);
			// With an MCA but no flow-down links to it, the update succeeds and only warns that
			// nothing is proposed.
			Object report = update(payload, mca).get("resultReport");
			assertTrue(String.valueOf(report).contains("FlowdownMBOMUpdateWarn_NoProposedChanges"), expand + report);
			// Each realized activity of the ECA is flowed down to the MCA with status
			// Synchronized, which makes both changes proposed.
			for (Store.Cnx activity : Store.get().from(change[1].id, ChangeActionServices.REALIZED))
				Store.get().connect(ChangeActionServices.FLOW_DOWN, mca.id, activity.id).attributes.put("Status", "Synchronized");
			update(payload, mca);
			// The second flowdown applies both changes: R implements i1 and i3.
			assertEquals(Set.of(i1.id, i3.id), implemented(change[0]), expand);
		}
	}

	@Test
	void updateMBOMByFlowdownFromTwoEngineeringChangesMakesTheChangesOfBoth() throws Exception {
		Store.Obj[] change = engineeringChange();
		// C2's instance removed under a second engineering change action
		Store.Obj eca2 = Store.get().createObject(ChangeActionServices.TYPE, "ECA2", "-", null);
		eca2.attributes.put("Synopsis", "ECA2");
		// The Cut activity moves to ECA2 by re-pointing its from end, while the Add stays on the
		// first ECA.
		for (Store.Cnx activity : Store.get().from(change[1].id, ChangeActionServices.REALIZED))
			if ("Cut".equals(activity.attributes.get("Operation")))
				activity.from = eca2.id;
		// The Delete row of the change log moves to ECA2 as well, so each change action's log
		// matches its activity.
		for (Store.Obj row : Store.get().query("ChangeLog", row -> "Delete".equals(row.attributes.get("operation"))))
			row.attributes.put("ActionPhysicalId", eca2.id);
		Store.Obj mca = Store.get().createObject(ChangeActionServices.TYPE, "MCA", "-", null);
		// The MCA receives the Synchronized activities of both change actions.
		for (Store.Obj eca : List.of(change[1], eca2))
			for (Store.Cnx activity : Store.get().from(eca.id, ChangeActionServices.REALIZED))
				Store.get().connect(ChangeActionServices.FLOW_DOWN, mca.id, activity.id).attributes.put("Status", "Synchronized");
		update(caUpdate("flowdown", change[0], ",\"CABasedMbomUpdateExpandMode\":\"FullExpand\""), mca);
		// Changes from both change actions are made: i3 gains an item and i2's item is removed.
		assertEquals(Set.of(i1.id, i3.id), implemented(change[0]));
	}

	@Test
	@SuppressWarnings("unchecked")
	void createEngMadeFromItemCreatesAnItemForEachMadeFromPart() throws Exception {
		// Raw-material handling is switched on in the store's parameters before the made-from
		// links are read.
		Store.get().setParameter("DigitalManufacturing", "TakeIntoAccountRawArg", "Enabled");
		Store.Obj raw1 = ref("VPMReference", "Raw1"), raw2 = ref("VPMReference", "Raw2");
		// C1 must be made from two raw parts, so two items are expected under M1.
		Store.get().connect("MustBeMadeFrom", c1.id, raw1.id);
		Store.get().connect("MustBeMadeFrom", c1.id, raw2.id);
		// The result is built for C1 under the item M1.
		Response res = InstanceAuthUtilLWC.createEngMadeFromItem(ws, new HashMap<>(Map.of("prdRefID", c1.id, "mfgRefID", m1.id)));
		assertEquals(200, res.getStatus());
		Set<String> scoped = new HashSet<>(), created = new HashSet<>(), reported = new HashSet<>();
		// Each child of M1 is a created item; the target of its reference's scope link and both
		// its ids are collected.
		for (Store.Cnx item : Store.get().from(m1.id, "PLMCoreInstance")) {
			scoped.add(links("ProductScopeLink", Store.get().object(item.to)).get(0).to);
			created.addAll(List.of(item.id, item.to));
		}
		// One item per raw part, each scoped to its raw part.
		assertEquals(Set.of(raw1.id, raw2.id), scoped);
		// the answer lists both items (instance and reference) and both scope links
		Map<String, Object> answer = JsonUtil.jsonToMap((String) res.getEntity());
		for (Object o : (List<Object>) answer.get("instancesAndReferences"))
			reported.add((String) ((Map<String, Object>) ((Map<String, Object>) o).get("attributesValue")).get("PID"));
		// The answer lists exactly the created instances and references, no more and no fewer.
		assertEquals(created, reported);
		// Two connections are answered, one scope link per raw part.
		assertEquals(2, ((List<?>) answer.get("connections")).size());
		// an unknown product: the failed made-from read reaches the caller, not an empty list
		RuntimeException e = assertThrows(RuntimeException.class, () -> InstanceAuthUtilLWC.createEngMadeFromItem(request(ws),
				new HashMap<>(Map.of("prdRefID", Store.newId(), "mfgRefID", m1.id))));
		// For an unknown product the failure to read its made-from links reaches the caller as an
		// exception whose message holds "does not exist".
		assertTrue(e.getMessage().contains("does not exist"), e.toString());
	}
}
