/*
 * Runs the jobs behind DELModelerController directly on the Store stub and checks what they store
 * and answer. signIn builds a context whose HttpServletRequest is a proxy that reads the mutable
 * headers and params maps. sms and reply read that context and the replyTo header, so signIn must
 * come first. sms listens on the reply queue, runs the job through a new DELModeler200SMSService,
 * and returns the published message. Before any test, broker points the shared pool at an in-VM
 * ActiveMQ broker by reflection, and the listener connection reads replies from that same broker.
 * DELModeler200Service, DELPPRProtoRepoService and MQLUtil jobs answer in the Response entity
 * instead.
 */
package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.enovia.changeaction.servicesimpl.ChangeActionServices;
import com.lanvebex.pprRestServices.MfgItem.create.DELModeler200SMSService;
import com.lanvebex.pprRestServices.MfgItem.create.DELModeler200Service;
import com.lanvebex.pprRestServices.MfgItem.create.DELPPRProtoRepoService;
import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.InstanceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.MQLUtil;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.SMSConnectionPool;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.JacksonService;
import com.lanvebex.restWebServicesBase.JsonbService;
import com.lanvebex.restWebServicesBase.utils.ConfigurationXMLUtilBase;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonStructure;
import jakarta.json.JsonValue;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.Store;

/**
 * Jobs of DELModelerController (root DELPPRModeler), called behind the licence check with what each endpoint
 * calls next. The SMS jobs answer on the JMS reply queue named by the replyTo header: an in-VM broker stands
 * for the server's, reached through the program's own SMSConnectionPool.
 */
class DELModelerControllerTest {

	/**
	 * One JSON-B service shared by every service built below.
	 */
	private static final JsonbService jsonbService = new JsonbService();
	private static final SMSConnectionPool pool = new SMSConnectionPool();
	/**
	 * Started once in broker and used only to consume replies. A JMS connection delivers nothing
	 * to its consumers until start() is called.
	 */
	private static Connection listener;

	private final Store store = Store.get();
	/**
	 * The proxy request looks these maps up on every call, so a later put or clear changes its
	 * answers without building a new request. JUnit 5 makes a new instance per test by default, so
	 * they start empty in each test.
	 */
	private final Map<String, String> headers = new HashMap<>();
	private final Map<String, String> params = new HashMap<>();
	/**
	 * Set by signIn and read by sms, itemWithChild and the tests.
	 */
	private WebServiceContext ctx;

	@BeforeAll
	static void broker() throws Exception {
		ConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false&broker.useJmx=false");
		// The field is private, so reflection is the only way in. It must be replaced before any
		// sms call, or the pool would use its own factory.
		Field f = SMSConnectionPool.class.getDeclaredField("connectionFactory");
		f.setAccessible(true);
		f.set(pool, factory);
		listener = factory.createConnection();
		listener.start();
	}

	@AfterAll
	static void stop() throws Exception {
		listener.close();
		// getConnection gives an Optional, so the reset only runs when the pool has opened a
		// connection.
		pool.getConnection().ifPresent(pool::resetConnection);
	}

	/** A signed-in context whose request carries the reply headers (and query parameters) of the caller. */
	private WebServiceContext signIn() {
		WebServiceContext signedIn = SignedIn.user("planner");
		// Each signIn gets a fresh random queue name, so the next consumer cannot pick up a reply
		// left over from an earlier job. Headers are overwritten but params are not cleared here.
		headers.put("replyTo", "replies-" + UUID.randomUUID());
		headers.put("X-Correlation-Id", "corr-1");
		headers.put("requestId", "req-1");
		// Only getHeader and getParameter are answered. Every other method gets null, which works
		// for object return types; a proxied method with a primitive return type would throw
		// NullPointerException on unboxing.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> switch (m.getName()) {
				case "getHeader" -> headers.get((String) a[0]);
				case "getParameter" -> params.get((String) a[0]);
				default -> null;
				});
		// Keeps the signed-in user's Context, session and log context, and swaps in the proxy
		// request. The first argument is null.
		ctx = new WebServiceContext(null, request, signedIn.getContext(), signedIn.getSession(), signedIn.getLogContext());
		return ctx;
	}

	/** Calls an SMS job (on the context of the last signIn) and returns the reply it published: messageType and JSON body. */
	private String[] sms(BiFunction<DELModeler200SMSService, WebServiceContext, Response> job) throws Exception {
		// The consumer is opened before the job runs, on a non-transacted auto-acknowledge
		// session. try-with-resources closes both even when an assertion fails.
		try (Session session = listener.createSession(false, Session.AUTO_ACKNOWLEDGE);
				MessageConsumer consumer = session.createConsumer(session.createQueue(headers.get("replyTo")))) {
			Response response = job.apply(new DELModeler200SMSService(jsonbService, pool), ctx);
			// HTTP 200 is required even when the job replies with an exception message (see
			// badPayloadIsRepliedAsException). Failure comes back only through messageType.
			assertEquals(200, response.getStatus());
			// Waits up to 2000 ms. On timeout receive returns null, and the next line then fails
			// with NullPointerException instead of an assertion message.
			Message message = consumer.receive(2000);
			assertEquals("corr-1", message.getJMSCorrelationID());
			assertEquals("req-1", message.getStringProperty("requestId"));
			// Returns a two-element array: index 0 is the messageType property and index 1 is the
			// text body. A non-text message would fail the cast.
			return new String[] { message.getStringProperty("messageType"), ((TextMessage) message).getText() };
		}
	}

	private String reply(BiFunction<DELModeler200SMSService, WebServiceContext, Response> job) throws Exception {
		String[] reply = sms(job);
		// Requires messageType "response". On failure, it shows at most the first 400 characters
		// of the body. Math.min keeps short bodies from overflowing substring: a 120-character
		// body is shown whole.
		assertEquals("response", reply[0], reply[1].substring(0, Math.min(reply[1].length(), 400)));
		return reply[1];
	}

	/**
	 * Parses an object or an array. Callers pick asJsonObject or asJsonArray.
	 */
	private static JsonStructure json(String text) {
		return Json.createReader(new StringReader(text)).read();
	}

	private Store.Obj ref(String type, String name) {
		Store.Obj o = store.createObject(type, name, "A", "VPLM_SMB_Definition");
		// Copies the name into PLMEntity.V_Name, which the lookups read. For example, getRefTitles
		// answers "Part1 B" from it and the revision.
		o.attributes.put("PLMEntity.V_Name", name);
		return o;
	}

	/**
	 * Builds a JSON array of strings with no escaping. For example, q("a","b") gives ["a","b"],
	 * and q() gives [""], not an empty array.
	 */
	private String q(String... ids) {
		return "[\"" + String.join("\",\"", ids) + "\"]";
	}

	@Test
	void lookupsOfReferencesAndInstances() throws Exception {
		signIn();
		Store.Obj part = ref("VPMReference", "Part1");
		Store.Obj root = ref("VPMReference", "Root");
		Store.Cnx inst = store.connect("VPMInstance", root.id, part.id);

		JsonObject refIds = json(reply((s, c) -> s.getRefIDFromPIDs(c, q(part.id, inst.id)))).asJsonObject();
		// An instance maps to the reference it points to; a reference maps to itself.
		assertEquals(part.id, refIds.getString(inst.id));
		assertEquals(part.id, refIds.getString(part.id));

		// part has no instance under it and is a leaf; root aggregates inst and is not.
		JsonObject leaves = json(reply((s, c) -> s.isLeafFromRefPIDs(c, q(part.id, root.id)))).asJsonObject();
		assertTrue(leaves.getBoolean(part.id));
		assertFalse(leaves.getBoolean(root.id));

		JsonObject children = json(reply((s, c) -> s.getChildInstPIDs(c, q(root.id, part.id)))).asJsonObject();
		assertEquals(List.of(inst.id), children.getJsonArray(root.id).getValuesAs(JsonString::getString));
		// A reference without children still gets its key, with an empty array.
		assertTrue(children.getJsonArray(part.id).isEmpty());
	}

	@Test
	void attributesAndTitlesOfReferences() throws Exception {
		signIn();
		Store.Obj part = ref("VPMReference", "Part1");
		// Set after creation so that revision and title read "B", not the value passed at
		// creation.
		part.revision = "B";

		JsonObject atts = json(reply((s, c) -> s.getRefAttributes(c, q(part.id)))).asJsonObject()
				.getJsonObject(part.id).getJsonObject("attributesValue");
		assertEquals("Part1", atts.getString("PLMEntity.V_Name"));
		assertEquals("VPMReference", atts.getString("type"));

		JsonObject essential = json(reply((s, c) -> s.getEssentialRefAttributesByADK(c, q(part.id)))).asJsonObject()
				.getJsonObject(part.id);
		assertEquals("Part1", essential.getString("V_Name"));
		assertEquals("B", essential.getString("revision"));
		assertEquals("IN_WORK", essential.getString("current"));

		// Called on DELModeler200Service, so the titles come back in the Response entity, not over
		// JMS. The title is the name and revision joined by a space.
		Response titles = new DELModeler200Service(jsonbService).getRefTitles(ctx, q(part.id));
		assertEquals("Part1 B", json((String) titles.getEntity()).asJsonObject().getString(part.id));
	}

	/** Two manufacturing items and an instance of one under the other, made by the program's own create jobs. */
	private List<String> itemWithChild() throws Exception {
		// Both create jobs below run under this role and with this custom-data flag set.
		ctx.getContext().resetRole("ctx::VPLMCreator.Company.Common Space");
		ctx.setCustomData("publicRESTservice", "1");
		List<Object> input = new ArrayList<>();
		for (String type : new String[] { "CreateAssembly", "Provide" })
			input.add(new HashMap<>(Map.of("type", type, "attributes", new HashMap<>(Map.of("PLMEntity.V_Name", type)))));
		List<String> pids = new ArrayList<>();
		// PIDs are kept in the order createItems returns them. Index 0 is used as the aggregating
		// CreateAssembly and index 1 as the Provide instantiated under it.
		for (Object item : (List<?>) ReferenceAuthUtilLWC.createItems(ctx, input).get("items"))
			pids.add((String) ((Map<?, ?>) item).get("physicalid"));
		// Makes one instance that points from pids.get(0) to pids.get(1). The two false flags are
		// passed through as given.
		InstanceAuthUtilLWC.createInstances(ctx, ctx.getLogContext(),
				new ArrayList<>(List.of(new HashMap<>(Map.of("isAggregatedBy", pids.get(0), "isInstanceOf", pids.get(1))))), false, false);
		return pids;
	}

	@Test
	void checkIfMBOMExistsFollowsProcessInstances() throws Exception {
		signIn();
		List<String> items = itemWithChild();
		// The parent has a process instance under it, so an MBOM is reported. The child, checked
		// on a fresh context, has none.
		assertEquals(true, new DELModeler200Service(jsonbService).checkIfMBOMExists(ctx, items.get(0)).getEntity());
		signIn();
		assertEquals(false, new DELModeler200Service(jsonbService).checkIfMBOMExists(ctx, items.get(1)).getEntity());
	}

	/** An expand by a relationship type also follows the types derived from it, and no other. */
	@Test
	void expandByTypeTakesTheDerivedTypes() throws Exception {
		signIn();
		String item = itemWithChild().get(0);
		MQLUtil mql = new MQLUtil();
		// The instance made by createInstances is found when asking for PLMCoreInstance and for
		// DELFmiFunctionInstance, but not for DELLmiOperationInstance.
		assertTrue(mql.hasChildren4Type(ctx, item, "PLMCoreInstance"));
		assertTrue(mql.hasChildren4Type(ctx, item, "DELFmiFunctionInstance"));
		assertFalse(mql.hasChildren4Type(ctx, item, "DELLmiOperationInstance"));
	}

	/** getBaseLineStateValues: the states the baseline policy of the dictionary maps. */
	@Test
	void baseLineStatesComeFromThePolicy() throws Exception {
		signIn();
		// Takes no payload and answers the four mapped states as a single object, compared as a
		// whole.
		JsonObject states = json(reply((s, c) -> s.getBaseLineStateValues(c))).asJsonObject();
		assertEquals(json("{\"releasedState\":\"RELEASED\",\"frozenState\":\"FROZEN\",\"inWorkState\":\"IN_WORK\",\"obsoleteState\":\"OBSOLETE\"}"), states);
	}

	@Test
	void serverPreferencesFallBackToDefaults() throws Exception {
		signIn();
		// No DigitalManufacturing parameters are set here, so each preference takes its fallback.
		// deployedParametersTurnEngMadeFromOn shows two of them changing once parameters are set.
		JsonObject prefs = json(reply((s, c) -> s.getDMServerPreferences(c))).asJsonObject();
		assertEquals("ManufacturedPart", prefs.getString("newMfgItemType"));
		assertEquals("Disabled", prefs.getString("allowSingleItem"));
		assertTrue(prefs.getBoolean("isCopyEINFromProduct"));
		assertFalse(prefs.getBoolean("isTakeIntoAccountRow"));
	}

	@Test
	void mfgTypeBelonging() throws Exception {
		signIn();
		// Answers one object per type name, with two booleans each. Provide counts as both provide
		// and leaf; CreateAssembly as neither.
		JsonObject types = json(reply((s, c) -> s.getMfgTypeBelonging(c, q("Provide", "CreateAssembly")))).asJsonObject();
		assertTrue(types.getJsonObject("Provide").getBoolean("isProcessProvide"));
		assertTrue(types.getJsonObject("Provide").getBoolean("isProcessLeaf"));
		assertFalse(types.getJsonObject("CreateAssembly").getBoolean("isProcessProvide"));
		assertFalse(types.getJsonObject("CreateAssembly").getBoolean("isProcessLeaf"));
	}

	@Test
	void notifMessagesAreKeyedByLanguage() throws Exception {
		signIn();
		JsonObject messages = json(reply((s, c) -> s.getNotifMessages4CreateMBOM(c,
				"{\"nlsKeys\":[\"CreateMBOM.Done\"],\"languages\":[\"en-US\",\"fr-FR\"]}"))).asJsonObject();
		// Keys are the language parts of the requested tags: "en-US" becomes "en" and "fr-FR"
		// becomes "fr". Each language holds one entry per requested NLS key.
		assertEquals(Set.of("en", "fr"), messages.keySet());
		assertEquals(Set.of("CreateMBOM.Done"), messages.getJsonObject("fr").keySet());
	}

	@Test
	void expandTillNonPhantomGoesThroughPhantoms() throws Exception {
		signIn();
		Store.Obj root = ref("VPMReference", "Root");
		// Its name matches the "Phantom.*" condition in the payload below, so the expand goes on
		// under it.
		Store.Obj phantom = ref("VPMReference", "Phantom-1");
		Store.Cnx toPhantom = store.connect("VPMInstance", root.id, phantom.id);
		Store.Cnx underPhantom = store.connect("VPMInstance", phantom.id, ref("VPMReference", "A").id);
		Store.Obj b = ref("VPMReference", "B");
		// B matches no phantom condition, so its occurrence ends at the first level.
		Store.Cnx toB = store.connect("VPMInstance", root.id, b.id);
		// a product the create job made not manufacturable is a phantom too
		ctx.getContext().resetRole("ctx::VPLMCreator.Company.Common Space");
		ctx.setCustomData("publicRESTservice", "1");
		List<Object> items = new ArrayList<>(List.of(new HashMap<>(Map.of("type", "VPMReference", "attributes",
				new HashMap<>(Map.of("PLMEntity.V_Name", "N", "VPMReference.V_IsManufacturable", "FALSE"))))));
		// Reads the physicalid of the single created item from the "items" list of the answer.
		String n = (String) ((Map<?, ?>) ((List<?>) ReferenceAuthUtilLWC.createItems(ctx, items).get("items")).get(0)).get("physicalid");
		Store.Cnx toN = store.connect("VPMInstance", root.id, n);
		Store.Cnx underN = store.connect("VPMInstance", n, ref("VPMReference", "C").id);

		// Only a V_Name pattern is sent, and no instance conditions.
		JsonObject result = json(reply((s, c) -> s.expandTillNonPhantom(c, "{\"prdRefPID\":\"" + root.id
				+ "\",\"phantomAttributesFromXML\":{\"refAttributes\":{\"V_Name\":[\"Phantom.*\"]},\"instAttributes\":{}}}"))).asJsonObject();
		// Occurrence paths are instance ids joined by commas. Through a phantom, the path is two
		// ids, e.g. toPhantom then underPhantom. B stops at one id, toB. The comparison uses a
		// Set, so order does not matter.
		assertEquals(Set.of(toPhantom.id + "," + underPhantom.id, toN.id + "," + underN.id, toB.id),
				Set.copyOf(result.getJsonArray("childrenOccurences").getValuesAs(JsonString::getString)));
		// instRefIdMap gives the reference each occurrence instance points to; for toB that is b.
		assertEquals(b.id, result.getJsonObject("instRefIdMap").getString(toB.id));
	}

	@Test
	void checkAndCreateScopeILLinksCreatesAMissingScopeOnce() throws Exception {
		signIn();
		Store.Obj prd = ref("VPMReference", "P");
		Store.Obj mfg = ref("CreateAssembly", "M");
		String payload = "{\"mfgRefPID\":\"" + mfg.id + "\",\"prdRefPID\":\"" + prd.id + "\"}";
		JsonObject created = json(reply((s, c) -> s.checkAndCreateScopeILLinks(c, payload))).asJsonObject();
		// The first call creates the ProductScopeLink from the manufacturing reference to the
		// product, and reports it in connections.
		assertEquals(1, store.from(mfg.id, "ProductScopeLink").size());
		assertEquals(prd.id, store.from(mfg.id, "ProductScopeLink").get(0).to);
		assertEquals(1, created.getJsonArray("connections").size());

		JsonObject again = json(reply((s, c) -> s.checkAndCreateScopeILLinks(c, payload))).asJsonObject();
		assertEquals(1, store.from(mfg.id, "ProductScopeLink").size());
		// The link already exists, so the second call creates none and answers an empty
		// connections array.
		assertTrue(again.getJsonArray("connections").isEmpty());
	}

	@Test
	void scopedMfgPIDsLeaveObsoleteOnesOut() throws Exception {
		signIn();
		Store.Obj prd = ref("VPMReference", "P");
		Store.Obj mfg = ref("CreateAssembly", "M");
		Store.Obj old = ref("CreateAssembly", "Old");
		// Matches the baselineMappedObsoleteState sent in the payload, so this item is dropped
		// even though it is scoped to the same product.
		old.current = "OBSOLETE";
		store.connect("ProductScopeLink", mfg.id, prd.id);
		store.connect("ProductScopeLink", old.id, prd.id);
		JsonObject result = json(reply((s, c) -> s.getScopedMfgPIDsWithoutObsoleteState(c,
				"{\"prdPIDs\":" + q(prd.id) + ",\"baselineMappedObsoleteState\":\"OBSOLETE\"}"))).asJsonObject();
		assertEquals(List.of(mfg.id), result.getJsonArray(prd.id).getValuesAs(JsonString::getString));
	}

	@Test
	void badPayloadIsRepliedAsException() throws Exception {
		signIn();
		// Calls sms, not reply, because reply would reject the "exception" messageType checked
		// next.
		String[] reply = sms((s, c) -> s.getRefIDFromPIDs(c, "{not json"));
		assertEquals("exception", reply[0]);
		// The exception body is JSON with a stackTrace string, which here names the JSON-B parse
		// failure.
		assertTrue(json(reply[1]).asJsonObject().getString("stackTrace").contains("JsonbException"));
	}

	private String repoSave(String correlationId, String mfgId, String status) {
		// The returned entity is the id of the stored row object, and tests look it up with
		// store.object.
		Response saved = new DELPPRProtoRepoService(jsonbService, new JacksonService()).repoSave(ctx,
				"{\"correlationId\":\"" + correlationId + "\",\"operation\":\"MBOMCreate\",\"owner\":\"planner\",\"mfgId\":\""
						+ mfgId + "\",\"userData\":\"u\",\"status\":\"" + status + "\",\"cmReqDTO4Storage\":\"{}\"}");
		assertEquals(200, saved.getStatus());
		return (String) saved.getEntity();
	}

	@Test
	void repoSavesAndFindsJobRows() throws Exception {
		signIn();
		DELPPRProtoRepoService repo = new DELPPRProtoRepoService(jsonbService, new JacksonService());
		String row = repoSave("c1", "M1", "CREATED");
		repoSave("c2", "M2", "CREATED");
		// The stored row keeps the correlation id in a lowercase "correlationid" attribute.
		assertEquals("c1", store.object(row).attributes.get("correlationid"));

		JsonArray byMfg = json((String) repo.repoGetAllHavingMfgId(ctx, "M1").getEntity()).asJsonArray();
		assertEquals(1, byMfg.size());
		assertEquals("c1", byMfg.getJsonObject(0).getString("correlationId"));
		JsonArray byCorr = json((String) repo.repoGetAllHavingCorrelationId(ctx, "c2").getEntity()).asJsonArray();
		assertEquals(1, byCorr.size());
		assertEquals("M2", byCorr.getJsonObject(0).getString("mfgId"));
		// cmReqDTO4Storage comes back under the key "payload".
		assertEquals("{}", byCorr.getJsonObject(0).getString("payload"));
		// An unknown mfgId gives an empty array, not an error.
		assertEquals(0, json((String) repo.repoGetAllHavingMfgId(ctx, "M3").getEntity()).asJsonArray().size());
	}

	@Test
	void repoGetAllMarksStaleJobsFailed() throws Exception {
		signIn();
		String stale = repoSave("c1", "M1", "IN_PROGRESS");
		repoSave("c2", "M2", "IN_PROGRESS");
		// Backdates one row by 31 minutes: 31 × 60 000 = 1 860 000 ms before now, stored as a
		// decimal string. The other IN_PROGRESS row keeps its fresh time.
		store.object(stale).attributes.put("lastmodifiedat", Long.toString(System.currentTimeMillis() - 31 * 60_000L));

		JsonArray all = json((String) new DELPPRProtoRepoService(jsonbService, new JacksonService()).getAll(ctx).getEntity()).asJsonArray();
		List<String> failed = all.getValuesAs(JsonObject.class).stream().filter(r -> r.getString("status").equals("FAILED"))
				.map(r -> r.getString("correlationId")).toList();
		// Only the backdated row is reported FAILED, even though both were saved IN_PROGRESS.
		assertEquals(List.of("c1"), failed);
	}

	@Test
	void repoUpdateLastModifiedAtTouchesTheActiveRow() throws Exception {
		signIn();
		String row = repoSave("c1", "M1", "CREATED");
		// Set to 1000 ms since the epoch, so any current time written back is larger.
		store.object(row).attributes.put("lastmodifiedat", "1000");
		assertEquals(200, new DELPPRProtoRepoService(jsonbService, new JacksonService()).updateLastModifiedAt(ctx, "c1").getStatus());
		assertTrue(Long.parseLong(store.object(row).attributes.get("lastmodifiedat")) > 1000);
	}

	@Test
	void repoGetAllContainingWantsExactlyOneQueryParameter() throws Exception {
		// Built before signIn. It reads the query parameters through ctx.getHttpRequest(), which
		// is the proxy over params.
		DELModelerController controller = new DELModelerController();
		signIn();
		params.put("mfgId", "M1");
		params.put("correlationId", "c1");
		// Both mfgId and correlationId present gives 300. After clear, none present gives 400,
		// from the same proxy.
		assertEquals(300, controller.repoGetAllContaining(ctx.getHttpRequest()).getStatus());
		params.clear();
		assertEquals(400, controller.repoGetAllContaining(ctx.getHttpRequest()).getStatus());
	}

	@Test
	void aggMfgItemWorkUnderStatusesCompareChangeActions() throws Exception {
		signIn();
		Store.Obj free = ref("CreateAssembly", "Free");
		// A change action object; the two REALIZED connections below tie CA1 to under1 and CA2 to
		// under2.
		Store.Obj ca1 = store.createObject(ChangeActionServices.TYPE, "CA1", "-", null);
		Store.Obj ca2 = store.createObject(ChangeActionServices.TYPE, "CA2", "-", null);
		Store.Obj under1 = ref("CreateAssembly", "Under1");
		Store.Obj under2 = ref("CreateAssembly", "Under2");
		store.connect(ChangeActionServices.REALIZED, ca1.id, under1.id);
		store.connect(ChangeActionServices.REALIZED, ca2.id, under2.id);
		// With no change action on the transaction, free, which no CA realizes, is valid, while
		// under1, realized by CA1, is refused.
		JsonObject noWorkUnder = json(reply((s, c) -> s.getAggMfgItemWorkUnderStatuses(c, q(free.id, under1.id)))).asJsonObject();
		assertEquals("isValid", noWorkUnder.getString(free.id));
		assertEquals("isNotValid_As_NoInputCA_ButAggMfgIsControlledByCA", noWorkUnder.getString(under1.id));

		// Puts CA1 on the transaction. under1 then matches it, and under2, realized by CA2,
		// differs.
		new ChangeActionServices().setChangeOnTransaction(ctx.getContext(), ca1.id);
		JsonObject workUnder = json(reply((s, c) -> s.getAggMfgItemWorkUnderStatuses(c, q(free.id, under1.id, under2.id)))).asJsonObject();
		assertEquals("isValid", workUnder.getString(under1.id));
		assertEquals("isNotValid_As_InputCA_AggMfgCA_AreDifferernt", workUnder.getString(under2.id));
	}

	@Test
	void engMadeFromIsNotLookedUpWhileRawMaterialIsDisabled() throws Exception {
		signIn();
		Store.Obj prd = ref("VPMReference", "P");
		store.connect("MustBeMadeFrom", prd.id, ref("VPMReference", "Raw").id);
		// The same PID is sent twice and answered once. With raw material not enabled, the value
		// is JSON null, even though a MustBeMadeFrom link exists.
		JsonObject result = json(reply((s, c) -> s.getEngMadeFrom(c, q(prd.id, prd.id)))).asJsonObject();
		assertEquals(Set.of(prd.id), result.keySet());
		assertEquals(JsonValue.NULL, result.get(prd.id));
	}

	@Test
	void deployedParametersTurnEngMadeFromOn() throws Exception {
		signIn();
		// These two deployed parameters turn raw material on and set the intermediate item type,
		// which the preferences then reflect.
		store.setParameter("DigitalManufacturing", "TakeIntoAccountRawArg", "Enabled");
		store.setParameter("DigitalManufacturing", "TypeOfIntermediateItemArg", "CreateAssembly");
		JsonObject prefs = json(reply((s, c) -> s.getDMServerPreferences(c))).asJsonObject();
		assertEquals("CreateAssembly", prefs.getString("newMfgItemType"));
		assertTrue(prefs.getBoolean("isTakeIntoAccountRow"));

		Store.Obj prd = ref("VPMReference", "P");
		Store.Obj raw = ref("VPMReference", "Raw");
		store.connect("MustBeMadeFrom", prd.id, raw.id);
		// Each product maps to an array of made-from entries. The entry carries the raw
		// reference's physicalid and the type preference taken from TypeOfIntermediateItemArg.
		JsonObject madeFrom = json(reply((s, c) -> s.getEngMadeFrom(c, q(prd.id)))).asJsonObject().getJsonArray(prd.id).getJsonObject(0);
		assertEquals(raw.id, madeFrom.getString("physicalid"));
		assertEquals("CreateAssembly", madeFrom.getString("MfgItemTypePreference"));
	}

	@Test
	void phantomNodeAttributeConditionsComeFromTheConfiguration() {
		signIn();
		// Without a saved configuration, the answer holds only a V_IsManufacturable reference
		// condition and no instance conditions.
		JsonObject shipped = json((String) new DELModeler200Service(jsonbService).getPhantomNodeAttributeConditions(ctx).getEntity()).asJsonObject();
		assertEquals(List.of("(?i)false"), shipped.getJsonObject("refAttributes").getJsonArray("V_IsManufacturable").getValuesAs(JsonString::getString));
		assertEquals(Set.of(), shipped.getJsonObject("instAttributes").keySet());
		signIn();
		// Each attribute name carries a suffix. ".reference" puts it under refAttributes and
		// ".instance" under instAttributes, and the suffix is dropped from the key.
		ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(ctx, Map.of("xml",
				"<PhantomNodeConfig><Condition><Validation><Attribute name=\"V_Name.reference\" value=\"Phantom.*\"/>"
						+ "<Attribute name=\"V_TreeOrder.instance\" value=\"0\"/></Validation></Condition></PhantomNodeConfig>"),
				"xml", "MfgItems", "DELWebMfgAssetsPhantomNodeConfig.xml");
		Response response = new DELModeler200Service(jsonbService).getPhantomNodeAttributeConditions(ctx);
		JsonObject conditions = json((String) response.getEntity()).asJsonObject();
		assertEquals(List.of("Phantom.*"), conditions.getJsonObject("refAttributes").getJsonArray("V_Name").getValuesAs(JsonString::getString));
		// After saving, the answer on a context signed in again reflects the saved XML instead of
		// the shipped conditions.
		assertEquals(Set.of("V_TreeOrder"), conditions.getJsonObject("instAttributes").keySet());
	}

	@Test
	void createReferencesFromActionsCreatesOrReusesByVirtualID() throws Exception {
		signIn();
		Store.Obj part = ref("VPMReference", "Part1");
		Store.Cnx inst = store.connect("VPMInstance", ref("VPMReference", "Root").id, part.id);
		String action = "{\"instantiationActionsMap\":{\"" + inst.id + "\":{\"Action\":\"Create\",\"Type\":\"CreateAssembly\",\"virtualID\":\"v1\","
				+ "\"targetMfgVirtualID\":\"\",\"listEngMadeFrom\":[],\"deformedPartMap\":{}}},\"mfgItemPrefix\":\"MFG-\",\"virtualIDToMBOMRefMap\":";
		// With an empty virtualIDToMBOMRefMap, v1 is unknown, so a new CreateAssembly is made. Its
		// name is mfgItemPrefix plus the product name: "MFG-" + "Part1".
		JsonObject created = json(reply((s, c) -> s.createReferencesFromActions(c, action + "{}}"))).asJsonObject();
		List<Store.Obj> items = store.query("CreateAssembly", null);
		assertEquals(1, items.size());
		String mfg = items.get(0).id;
		assertEquals("MFG-Part1", items.get(0).attributes.get("PLMEntity.V_Name"));
		assertEquals(mfg, created.getJsonObject("virtualIDToMBOMRefMap").getString("v1"));
		assertEquals(mfg, created.getJsonObject("childrenMap").getString(inst.id));
		assertEquals(part.id, created.getJsonObject("prdOccPathToRefPIDMap").getString(inst.id));

		// Now v1 maps to the item made above, so the action is turned into Reuse of that item and
		// no second CreateAssembly is made.
		JsonObject reused = json(reply((s, c) -> s.createReferencesFromActions(c, action + "{\"v1\":\"" + mfg + "\"}}"))).asJsonObject();
		assertEquals(1, store.query("CreateAssembly", null).size());
		JsonObject info = reused.getJsonObject("instantiationActionsMap").getJsonObject(inst.id);
		assertEquals("Reuse", info.getString("Action"));
		assertEquals(mfg, info.getString("reuseReferenceID"));
	}

	@Test
	void createImplementingMfgItemsAndLinks() throws Exception {
		signIn();
		Store.Obj part = ref("VPMReference", "Part1");
		Store.Cnx inst = store.connect("VPMInstance", ref("VPMReference", "Root").id, part.id);
		// Its action names a fresh id, passed as reuseReferenceID, that points to no stored
		// object, so this occurrence is expected to fail.
		Store.Cnx other = store.connect("VPMInstance", ref("VPMReference", "Root2").id, ref("VPMReference", "Part2").id);
		inst.attributes.put("PLMInstance.V_TreeOrder", "2");
		other.attributes.put("PLMInstance.V_TreeOrder", "1");
		Store.Obj father = ref("CreateAssembly", "M");
		Store.Obj child = ref("Provide", "C");
		String payload = "{\"instantiationActionsMap\":{\"" + inst.id + "\":{\"Action\":\"Reuse\",\"Type\":\"Provide\",\"reuseReferenceID\":\"" + child.id
				+ "\",\"targetMfgItem\":\"" + father.id + "\",\"createScope\":true,\"createImplement\":true,\"virtualID\":\"\",\"targetMfgVirtualID\":\"\"},"
				+ "\"" + other.id + "\":{\"Action\":\"Reuse\",\"Type\":\"Provide\",\"reuseReferenceID\":\"" + Store.newId()
				+ "\",\"targetMfgItem\":\"" + father.id + "\",\"virtualID\":\"\",\"targetMfgVirtualID\":\"\"}},\"mfgItemPrefix\":\"MFG-\"}";
		JsonObject result = json(reply((s, c) -> s.createImplementingMfgItemsAndLinks(c, payload))).asJsonObject();
		// Only inst succeeds: one DELFmiFunctionInstance from father to the reused child, with a
		// scope link from child to the product part, and an implement link from the new instance
		// to inst.
		List<Store.Cnx> created = store.from(father.id, "DELFmiFunctionInstance");
		assertEquals(1, created.size());
		assertEquals(child.id, created.get(0).to);
		assertEquals(part.id, store.from(child.id, "ProductScopeLink").get(0).to);
		assertEquals(inst.id, store.from(created.get(0).id, "ProductImplementLink").get(0).to);
		assertEquals(List.of(child.id), result.getJsonObject("createdInstances").getJsonArray("reusedReferences").getValuesAs(JsonString::getString));
		// The occurrence whose reference does not exist is listed as failed and does not stop the
		// other one.
		assertEquals(List.of(other.id), result.getJsonArray("failedPrdOccPathStrs").getValuesAs(JsonString::getString));
	}

	@Test
	void createImplementingMfgItemsAndLinksTakesAMadeFromWithoutQuantity() throws Exception {
		signIn();
		Store.Obj part = ref("VPMReference", "Part1");
		Store.Obj raw = ref("VPMReference", "Raw");
		Store.Cnx inst = store.connect("VPMInstance", ref("VPMReference", "Root").id, part.id);
		Store.Obj father = ref("CreateAssembly", "M");
		Store.Obj item = ref("ProcessContinuousProvide", "MFG-Part1");
		String madeFrom = "{\"physicalid\":\"" + raw.id + "\",\"name\":\"Raw\",\"MfgRawType\":\"ProcessContinuousProvide\",\"AllowSingleItemArg\":\"Enabled\","
				+ "\"attribute[Raw_Material.V_DimensionType]\":\"Mass\"}";
		String payload = "{\"instantiationActionsMap\":{\"" + inst.id + "\":{\"Action\":\"Create\",\"Type\":\"CreateAssembly\",\"reuseReferenceID\":\"" + item.id
				+ "\",\"targetMfgItem\":\"" + father.id + "\",\"createScope\":true,\"createImplement\":true,\"virtualID\":\"\",\"targetMfgVirtualID\":\"\","
				+ "\"listEngMadeFrom\":[" + madeFrom + "]}},\"mfgItemPrefix\":\"MFG-\"}";
		// The raw material carries no continuous quantity: the item and its links are made without one.
		JsonObject result = json(reply((s, c) -> s.createImplementingMfgItemsAndLinks(c, payload))).asJsonObject();
		assertTrue(result.getJsonArray("failedPrdOccPathStrs").isEmpty(), result.toString());
		assertEquals(1, store.from(father.id, "DELFmiFunctionInstance").size());
		// With a made-from present, the scope link goes to the raw material, not to the
		// occurrence's part.
		assertEquals(raw.id, store.from(item.id, "ProductScopeLink").get(0).to);
	}

	@Test
	void createImplementingMfgItemsAndLinksKeepsNothingOfAFailedOccurrence() throws Exception {
		signIn();
		Store.Cnx inst = store.connect("VPMInstance", ref("VPMReference", "Root").id, ref("VPMReference", "Part1").id);
		Store.Obj father = ref("CreateAssembly", "M");
		Store.Obj item = ref("Provide", "MFG-Part1");
		// The deformed-part map lacks AllowSingleItemArg: the occurrence fails after its instance and links were made.
		String payload = "{\"instantiationActionsMap\":{\"" + inst.id + "\":{\"Action\":\"Create\",\"Type\":\"Provide\",\"reuseReferenceID\":\"" + item.id
				+ "\",\"targetMfgItem\":\"" + father.id + "\",\"createScope\":true,\"createImplement\":true,\"virtualID\":\"\",\"targetMfgVirtualID\":\"\","
				+ "\"deformedPartMap\":{}}},\"mfgItemPrefix\":\"MFG-\"}";
		// Same setup as the single-occurrence processor case, driven here through the SMS job and
		// its JSON answer.
		JsonObject result = json(reply((s, c) -> s.createImplementingMfgItemsAndLinks(c, payload))).asJsonObject();
		assertEquals(List.of(inst.id), result.getJsonArray("failedPrdOccPathStrs").getValuesAs(JsonString::getString));
		// Its transaction is aborted, so nothing it made is reported as created.
		assertTrue(result.getJsonObject("createdInstances").getJsonArray("instancesAndReferences").isEmpty(), result.toString());
		assertTrue(result.getJsonObject("createdInstances").getJsonArray("connections").isEmpty(), result.toString());
	}

	@Test
	void computeActionsWithOpennessKeepsDefaultsWithoutOpenness() throws Exception {
		signIn();
		Store.Obj part = ref("VPMReference", "Part1");
		Store.Obj root = ref("VPMReference", "Root");
		Store.Cnx inst = store.connect("VPMInstance", root.id, part.id);
		Store.Obj mfg = ref("CreateAssembly", "M");
		// Default proposals ask to create a Provide under mfg for inst, with virtual id v1. The
		// children details and phantom conditions are passed in, so no expand is needed.
		String payload = "{\"prdRefPID\":\"" + root.id + "\",\"mfgRefPID\":\"" + mfg.id + "\",\"createMode\":\"Make\",\"scopeCreation\":\"ForAllChildren\","
				+ "\"defaultProposals\":{\"createProposals\":{\"" + inst.id + "\":{\"productOccurrencesList\":[\"" + inst.id + "\"],\"targetMfgItemPID\":\"" + mfg.id
				+ "\",\"createMfgItemType\":\"Provide\",\"createMfgItemVirtualID\":\"v1\",\"listEngMadeFrom\":[],\"deformedPartMap\":{}}}},"
				+ "\"childrenOccurencesDetails\":{\"childrenOccurences\":[\"" + inst.id + "\"],\"instRefIdMap\":{\"" + inst.id + "\":\"" + part.id + "\"},\"instTreeOrderMap\":{}},"
				+ "\"phantomAttributesFromXML\":{\"refAttributes\":{},\"instAttributes\":{}}}";
		// No openness implementation is deployed and the business logic gives no answer: the default proposals stand.
		JsonObject result = json(reply((s, c) -> s.computeActionsWithOpenness(c, payload))).asJsonObject();
		JsonObject create = result.getJsonObject("createProposals").getJsonObject(inst.id);
		assertEquals("Provide", create.getString("createMfgItemType"));
		assertEquals("v1", create.getString("createMfgItemVirtualID"));
		assertEquals(mfg.id, create.getString("targetMfgItemPID"));
		// No reuse proposals were sent in the defaults, and none are added.
		assertTrue(result.getJsonObject("reUseProposals").isEmpty());
	}
}
