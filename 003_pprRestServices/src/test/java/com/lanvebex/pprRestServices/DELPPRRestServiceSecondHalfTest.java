package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.basicServicesClasses.ENOMaskDefinition;
import com.lanvebex.pprRestServices.WorkInstruction.SignOffUtil;
import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.AuthenticateUtil;
import com.lanvebex.pprRestServices.utils.AttributesUtilLWC;
import com.lanvebex.pprRestServices.utils.DicoUtil;
import com.lanvebex.pprRestServices.utils.IndexServices;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.LogContext;
import com.lanvebex.pprRestServices.utils.LogUtil;
import com.lanvebex.pprRestServices.utils.NavBusUtil;
import com.lanvebex.pprRestServices.utils.PPRWebXMLUtil;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.RelationNavUtilLWC;
import com.lanvebex.pprRestServices.utils.ReferenceAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.ReferenceNavUtil;
import com.lanvebex.pprRestServices.utils.TypesUtil;
import com.lanvebex.pprRestServices.utils.WidgetCustomizationInformation;
import com.lanvebex.pprRestServices.utils.WebServiceContext;
import com.lanvebex.restWebServicesBase.utils.ConfigurationXMLUtilBase;
import com.lanvebex.vplm.ProcessManagementItf.services.VPLMProcessAttributesAccess;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import matrix.db.Context;
import stubs.Store;

/**
 * Endpoints 25 to 48 of DELPPRRestService (root DELPPRModeler). Every licensed call refuses here, so each test
 * begins behind the licence check with the signed-in fixture and calls what the endpoint calls next; the
 * endpoints' own branches that answer before any sign-in are called on the resource itself.
 */
public class DELPPRRestServiceSecondHalfTest {

	private WebServiceContext ctx;
	private final Store store = Store.get();
	private final DELPPRRestService service = new DELPPRRestService();

	@BeforeEach
	void signIn() {
		ctx = SignedIn.user("planner");
	}

	private Store.Obj operation(String name) {
		return store.createObject("DELLmiGeneralOperationReference", name, "A", "VPLM_SMB_Definition");
	}

	/** Gives the request the configuration XML a payload would carry, as the program's own helper stores it. */
	private void configXML(String folder, String file, String xml) {
		ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(ctx, Map.of("xml", xml), "xml", folder, file);
	}

	// getTrueDicoType: the owners of each attribute; an attribute no type owns answers null
	@Test
	@SuppressWarnings("unchecked")
	void trueDicoTypeGivesTheOwnersOfEachAttribute() throws Exception {
		Map<String, Object> owners = IndexServices.getTrueDicoType(ctx,
				new String[] { "DELLmiOperationReference:DELLmiOperationReference.V_TimeMode", "X:NoSuchAttribute" });
		Map<String, List<String>> timeMode = (Map<String, List<String>>) owners.get("DELLmiOperationReference.V_TimeMode");
		assertEquals(List.of("DELLmiOperationReference"), timeMode.get("reference"));
		assertTrue(owners.containsKey("NoSuchAttribute"));
		assertNull(owners.get("NoSuchAttribute"));
	}

	// getOrganizationTitle: the title of each organization found; an unknown one is absent
	@Test
	void organizationTitleIsReadFromTheOrganization() throws Exception {
		Store.Obj org = store.createObject("Organization", "ACME", "-", "Organization");
		org.attributes.put("Title", "Acme Industries");
		Map<String, Object> titles = IndexServices.getOrganizationTitle(ctx, new String[] { "ACME", "Nobody" });
		assertEquals(Map.of("ACME", "Acme Industries"), titles);
	}

	// getPredicates: one predicate per attribute of each type, unknown names skipped
	@Test
	@SuppressWarnings("unchecked")
	void predicatesListTheAttributesOfTheType() throws Exception {
		List<Object> predicates = IndexServices.getPredicates(ctx, List.of("DELLmiOperationReference", "NoSuchType"));
		Map<String, Object> timeMode = (Map<String, Object>) predicates.stream()
				.filter(p -> "DELLmiOperationReference.V_TimeMode".equals(((Map<String, Object>) p).get("name"))).findFirst().get();
		assertEquals("entity", timeMode.get("kind"));
		assertEquals("bo.DELLmiOperationReference.DELLmiOperationReference.V_TimeMode", timeMode.get("uri"));
		assertEquals(7, predicates.size());
	}

	// getMajorRevisions: the attributes of each major revision of the object
	@Test
	@SuppressWarnings("unchecked")
	void majorRevisionsGiveTheAttributesOfTheRevisions() throws Exception {
		Store.Obj op = operation("op1");
		List<Object> revisions = ReferenceNavUtil.getMajorRevisions(ctx, op.id);
		assertEquals(1, revisions.size());
		Map<String, Object> rev = (Map<String, Object>) revisions.get(0);
		assertEquals(op.id, rev.get("PID"));
		assertEquals("DELLmiGeneralOperationReference", rev.get("type"));
	}

	// isReadOnly: an item in work may be modified, a released one may not; a missing object fails
	@Test
	@SuppressWarnings("unchecked")
	void readOnlyAnswersFromTheAccessOfTheObject() throws Exception {
		ctx.getContext().resetRole("ctx::VPLMCreator.Company.Common Space");
		ctx.setCustomData("publicRESTservice", "1");
		List<Object> items = new ArrayList<>();
		for (String name : List.of("inWork", "released"))
			items.add(new HashMap<>(Map.of("type", "CreateAssembly", "attributes", new HashMap<>(Map.of("PLMEntity.V_Name", name)))));
		List<Map<String, Object>> created = (List<Map<String, Object>>) ReferenceAuthUtilLWC.createItems(ctx, items).get("items");
		String inWork = (String) created.get(0).get("physicalid"), released = (String) created.get(1).get("physicalid");
		store.object(released).current = "RELEASED"; // released by the platform's lifecycle, outside the program
		assertTrue(ReferenceAuthUtilLWC.checkIfWritable(ctx, inWork));
		assertFalse(ReferenceAuthUtilLWC.checkIfWritable(ctx, released));
		assertThrows(Exception.class, () -> ReferenceAuthUtilLWC.checkIfWritable(ctx, Store.newId()));
	}

	// getSignOffRoles: the configured roles that exist as business roles
	@Test
	void signOffRolesAreTheConfiguredRolesThatExist() {
		Store.Obj lead = store.createObject("Business Role", "Shift Lead", "-", "Business Role");
		lead.vault = SignOffUtil.VAULT_HOUSING_BUSINESS_ROLE;
		assertEquals(List.of(), SignOffUtil.getRoles(ctx));
		configXML("MfgItems", "DELWebMfgAssetsSignOffRoles.xml",
				"<RolesConfig><Role value=\"Quality Inspector\"/><Role value=\"Ghost\"/></RolesConfig>");
		Store.Obj role = store.createObject("Business Role", "Quality Inspector", "-", "Business Role");
		role.vault = SignOffUtil.VAULT_HOUSING_BUSINESS_ROLE;
		assertEquals(List.of("Quality Inspector"), SignOffUtil.getRoles(ctx));
	}

	// duplicateStructure: a new reference of the same type beside the source
	@Test
	void duplicateStructureCreatesACopyOfTheReference() throws Exception {
		Store.Obj op = operation("op1");
		List<String> copies = new ReferenceAuthUtilLWC().duplicateStructure(ctx, List.of(op.id), true);
		assertEquals(1, copies.size());
		assertNotEquals(op.id, copies.get(0));
		assertEquals("DELLmiGeneralOperationReference", store.object(copies.get(0)).type);
		assertNotNull(store.object(op.id));
	}

	// duplicateStructure: a child that cannot be duplicated fails the call, instead of answering the uncommitted copy
	@Test
	void duplicateStructureFailsWhenAChildCannotBeDuplicated() {
		Store.Obj item = store.createObject("CreateAssembly", "item", "A", "VPLM_SMB_Definition");
		// A continuous child with no dimension type set: its copy cannot be made.
		store.connect("DELFmiFunctionIdentifiedInstance", item.id, store.createObject("ProcessContinuousProvide", "raw", "A", "VPLM_SMB_Definition").id);
		assertThrows(Exception.class, () -> new ReferenceAuthUtilLWC().duplicateStructure(ctx, List.of(item.id), true));
	}

	// getTypeNLS: the display name the dictionary gives, from the first kind that knows the name; unknown names are absent
	@Test
	void typeNLSUsesTheFirstKindThatKnowsTheName() {
		Map<String, Object> nls = DicoUtil.getTypeNLS(ctx, List.of("relation", "entity", "interface"),
				List.of("DELLmiGeneralOperationReference", "NCMachine", "NoSuchType"), "en");
		assertEquals(Map.of("DELLmiGeneralOperationReference", "General Operation", "NCMachine", "NC Machine"), nls);
	}

	// Endpoints' own answers before any sign-in: bad or incomplete payloads
	@Test
	void incompletePayloadsAreRefusedBeforeSignIn() {
		Response noKinds = service.getTypeNLS(null, "{\"types\":[\"VPMReference\"]}");
		assertEquals(400, noKinds.getStatus());
		assertEquals("JSON payload is missing kinds list or types list", noKinds.getEntity());
		assertEquals(500, service.updateDataMaterializationLinkUsage(null, "{\"rpConnectionPID\":\"X\"}").getStatus());
		assertNull(service.duplicateStructure(null, "{\"oneDelmiaAggregationMode\":true}"));
		assertEquals(500, service.getTypesAttributesMaskInfo(null, "[]").getStatus());
		assertNull(service.getAttributesMaskInfo(null, ""));
		assertEquals(500, service.isReadOnly(null, "").getStatus());
		assertEquals(500, service.getMajorRevisions(null, "{\"pid\":\"\"}").getStatus());
		Response badJson = service.getMajorRevisions(null, "{not json");
		assertEquals(500, badJson.getStatus());
		assertEquals("Generic Error", JsonUtil.jsonToMap((String) badJson.getEntity()).get("type"));
	}

	private Store.Obj document(String title) {
		Store.Obj doc = store.createObject("Document", null, "A", "Document");
		doc.attributes.put("Title", title);
		return doc;
	}

	// configurationXML: the configuration XML as JSON, the default one the program ships without payload; bad names
	// fall back to the default with no folder (404)
	@Test
	void configurationXMLIsGivenAsJson() {
		for (String[] shipped : new String[][] { { "DELWebMfgAssetsLinkAuthoring.xml", "LinkAuthoringConfig" },
				{ "DELWebMfgAssetsPhantomNodeConfig.xml", "PhantomNodeConfig" }, { "DELWebMfgAssetsExpandNodeConfig.xml", "ExpandNodeConfig" },
				{ "DELWebMfgAssetsSignOffRoles.xml", "RolesConfig" } }) {
			Response r = PPRWebXMLUtil.getConfigurationXML(ctx, "MfgItems", shipped[0], null);
			assertEquals(200, r.getStatus(), shipped[0]);
			assertEquals(Set.of(shipped[1]), JsonUtil.jsonToMap((String) r.getEntity()).keySet());
		}
		configXML("MfgItems", "DELWebMfgAssetsTest.xml", "<Config><Option name=\"a\" value=\"1\"/></Config>");
		Response found = PPRWebXMLUtil.getConfigurationXML(ctx, "MfgItems", "DELWebMfgAssetsTest.xml", null);
		assertEquals(200, found.getStatus());
		assertEquals(Map.of("Config", Map.of("Option", Map.of("name", "a", "value", "1"))), JsonUtil.jsonToMap((String) found.getEntity()));
		assertEquals(404, PPRWebXMLUtil.getConfigurationXML(ctx, "MfgItems", "../DELWebMfgAssetsTest.xml", null).getStatus());
	}

	// getCustoParametersSetsInfo: documents whose title matches, a repeated title numbered
	@Test
	void custoParametersSetsAreTheMatchingDocuments() {
		Store.Obj first = document("MFNParameters Plant");
		Store.Obj second = document("MFNParameters Plant");
		document("Other");
		@SuppressWarnings("unchecked")
		List<Map<String, String>> infos = (List<Map<String, String>>) (List<?>) new WidgetCustomizationInformation(
				PPRWebXMLUtil.getCustoParametersSetsInfo(ctx, "MFNParameters*", "en")).getListOfDocumentsInformation();
		assertEquals(Set.of(first.id, second.id), infos.stream().map(i -> i.get("PID")).collect(Collectors.toSet()));
		assertEquals(Set.of("MFNParameters Plant", "MFNParameters Plant (1)"), infos.stream().map(i -> i.get("title")).collect(Collectors.toSet()));
	}

	// getServerConfigurationRawXMLs: the server XMLs a document holds, as files or in its zip; getCustoParametersSetsInfo: the title of the zip's meta_<lang>.json
	@Test
	void customizationDocumentFilesAreRead() throws Exception {
		Store.Obj doc = document("MFNParameters Plant");
		doc.files.put("DELWebMfgAssetsLinkAuthoring.xml", "<LinkAuthoring/>".getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			for (String[] e : new String[][] { { "DELWebMfgAssetsSignOffRoles.xml", "<Roles/>" }, { "meta_fr.json", "{\"title\":\"Usine\"}" } }) {
				z.putNextEntry(new ZipEntry(e[0]));
				z.write(e[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		doc.files.put("xmlparams.zip", zip.toByteArray());
		assertEquals(Map.of("DELWebMfgAssetsLinkAuthoring.xml", "<LinkAuthoring/>", "DELWebMfgAssetsSignOffRoles.xml", "<Roles/>"),
				JsonUtil.jsonToMap((String) PPRWebXMLUtil.getServerXMLsFromDocument(ctx, doc.id).getEntity()));
		@SuppressWarnings("unchecked")
		List<Map<String, String>> infos = (List<Map<String, String>>) (List<?>) new WidgetCustomizationInformation(
				PPRWebXMLUtil.getCustoParametersSetsInfo(ctx, "MFNParameters*", "fr")).getListOfDocumentsInformation();
		assertEquals("Usine", infos.get(0).get("title"));
	}

	// setSequencingMode, getSequencingMode: the mode set on a derived type is read under the first sequenced type it belongs to
	@Test
	void sequencingModeIsReadAsItWasSet() throws Exception {
		Store.Obj op = store.createObject("DELLmiExecHeaderOperationReference", "Weld", "A", "VPLM_SMB_Definition");
		VPLMProcessAttributesAccess.setSequencingMode(ctx.getContext(), NavBusUtil.getNavBusObjectFromPID(ctx, op.id), VPLMProcessAttributesAccess.SequenceMode.Advanced);
		assertEquals("Advanced", AttributesUtilLWC.getRefAttributeValue_ByADK(ctx, op.id, "attribute[DELLmiHeaderOperationReference.V_SequencingMode]"));
	}

	// getWidgetsCustomizationForConsole: every widget by name, its own documents after the default entry
	@Test
	@SuppressWarnings("unchecked")
	void widgetsCustomizationListsEachWidgetsDocuments() {
		Store.Obj doc = document("MGAParameters Line 1");
		String json = "[" + PPRWebXMLUtil.getWidgetsCustomizationInformation(ctx, "en").stream().map(Object::toString)
				.collect(Collectors.joining(",")) + "]";
		List<Map<String, Object>> widgets = JsonUtil.jsonToList(json);
		assertEquals(List.of("CST", "MFN", "MGA", "RME", "SIE", "SVR"), widgets.stream().map(w -> w.get("widgetID")).collect(Collectors.toList()));
		assertEquals(List.of("OOTB", "MGAParameters Line 1"), titles(widgets.get(2)));
		assertEquals(doc.id, ((List<Map<String, Object>>) widgets.get(2).get("customizationInformation")).get(1).get("physicalID"));
		assertEquals(List.of("OOTB"), titles(widgets.get(1)));
	}

	@SuppressWarnings("unchecked")
	private static List<Object> titles(Map<String, Object> widget) {
		return ((List<Map<String, Object>>) widget.get("customizationInformation")).stream().map(c -> c.get("title")).collect(Collectors.toList());
	}

	// getTypesAttributes / getTypesAttributesMaskInfo: the types of a modeler with derived ones; own or inherited attributes
	@Test
	void typesOfAModelerAndTheirAttributes() throws Exception {
		Map<String, String> types = TypesUtil.getPPRTypesInternal(ctx, List.of("OPERATION", "NoSuchModeler"));
		assertEquals("OPERATION", types.get("DELLmiGeneralOperationReference"));
		assertEquals("OPERATION", types.get("DELLmiExecHeaderOperationReference"));
		assertFalse(types.containsKey("DELLmiGeneralSystemReference"));
		List<String> own = TypesUtil.getTypeAttributes(ctx, "DELLmiOperationReference", false).stream().map(a -> a.getName()).collect(Collectors.toList());
		List<String> all = TypesUtil.getTypeAttributes(ctx, "DELLmiOperationReference", true).stream().map(a -> a.getName()).collect(Collectors.toList());
		assertEquals(List.of("V_TimeMode", "V_EstimatedTime", "V_MeasuredTime"), own);
		assertTrue(all.containsAll(own) && all.contains("V_Name"));
	}

	// getTypesAttributes for PROCESS, SYSTEM and RESOURCE: every type of their lists, and the types derived from them, is in the
	// dictionary; the resource types are interfaces, and a customer's own resource type answers its attribute
	@Test
	void everyProcessSystemAndResourceTypeHasItsAttributes() throws Exception {
		store.define("interface|ZZPress|IndustrialMachine|ZZPress.Tonnage=");
		Map<String, String> types = TypesUtil.getPPRTypesInternal(ctx, List.of("PROCESS", "SYSTEM", "RESOURCE", "NoSuchModeler"));
		assertEquals("SYSTEM", types.get("SinkSystem"));
		assertEquals("PROCESS", types.get("Fasten"));
		assertEquals("RESOURCE", types.get("Robot"));
		Map<String, List<String>> answer = new HashMap<>();
		for (String type : types.keySet())
			answer.put(type, TypesUtil.getTypeAttributes(ctx, type, true).stream().map(a -> a.getName()).collect(Collectors.toList()));
		types.forEach((type, modeler) -> assertTrue("RESOURCE".equals(modeler) || answer.get(type).contains("V_Name"), type));
		assertEquals(List.of("Tonnage"), answer.get("ZZPress"));
	}

	// getAttributesMaskInfo: what the Write mask of each type leaves read-only, as the dictionary declares it
	@Test
	void writeMaskMarksTheReadOnlyAttributes() {
		for (String type : List.of("CreateAssembly", "DELLmiGeneralOperationReference")) {
			ENOMaskDefinition mask = new ENOMaskDefinition(ctx.getContext());
			mask.addDescription(ctx.getContext(), type, "Write", false);
			Map<String, Boolean> readOnly = Arrays.stream(mask.getAttributes())
					.collect(Collectors.toMap(ENOMaskDefinition.Attribute::getName, ENOMaskDefinition.Attribute::isReadOnly));
			assertEquals(true, readOnly.get("V_isLastVersion"), type);
			assertEquals(false, readOnly.get("V_Name"), type);
			assertNull(readOnly.get("V_isLatestVersion"));
		}
	}

	// getAttributesMaskInfo: the maturity states' NLS names offered for "current", in the caller's language
	@Test
	@SuppressWarnings("unchecked")
	void maturityStatesAreReadFromTheFrameworkBundle() throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> "getHeader".equals(m.getName()) ? "en" : null);
		List<Object> states = DELPPRRestServiceBase.getCurrentNLSValuesForMaturityState(ctx, request);
		assertEquals(7, states.size());
		assertTrue(states.contains(Map.of("Name", "IN_WORK", "NLS", "In Work")));
		assertTrue(states.contains(Map.of("Name", "FROZEN", "NLS", "Frozen")));
		assertTrue(states.contains(Map.of("Name", "RELEASED", "NLS", "Released")));
	}

	// updateDataMaterializationLinkUsage: the usage is set on the link; a bad link id is the program's 400
	@Test
	void dataMaterializationLinkUsageIsSetOnTheLink() {
		Store.Obj op = operation("op1");
		Store.Obj item = store.createObject("CreateAssembly", "item", "A", "VPLM_SMB_Definition");
		Store.Cnx link = store.connect("DELMfgDataMaterializationCnx", op.id, item.id);
		Response response = RelationAuthUtilLWC.updateDataMaterializationLinkUsage(ctx, ctx.getLogContext(), link.id, "EIN-42");
		assertEquals(200, response.getStatus());
		assertEquals("EIN-42", store.connection(link.id).attributes.get("PLMEntity.V_usage"));
		WebApplicationException bad = assertThrows(WebApplicationException.class,
				() -> RelationAuthUtilLWC.updateDataMaterializationLinkUsage(ctx, ctx.getLogContext(), "not-a-pid", "EIN-42"));
		assertEquals(400, bad.getResponse().getStatus());
	}

	// createscopeandimplementlinkbytype, "ProductImplementLink": the item's scope on the product, then the
	// implement link from the item instance to the product instance path
	@Test
	void productScopeThenImplementLink() {
		Store.Obj item = store.createObject("CreateAssembly", "item", "A", "VPLM_SMB_Definition");
		Store.Obj subItem = store.createObject("ElementaryEndItem", "subItem", "A", "VPLM_SMB_Definition");
		Store.Cnx itemInstance = store.connect("DELFmiFunctionIdentifiedInstance", item.id, subItem.id);
		Store.Obj product = store.createObject("VPMReference", "product", "A", "VPLM_SMB_Definition");
		Store.Obj part = store.createObject("VPMReference", "part", "A", "VPLM_SMB_Definition");
		Store.Cnx partInstance = store.connect("VPMInstance", product.id, part.id);
		assertEquals(201, RelationAuthUtilLWC.createProcessProductScope(ctx, item.id, product.id).getStatus());
		assertEquals(List.of(product.id), store.from(item.id, "ProductScopeLink").stream().map(c -> c.to).collect(Collectors.toList()));
		// the implement link is made over a context of its own, as the endpoint signs in again for it
		assertEquals(201, RelationAuthUtilLWC.createProcessProductImplement(nextRequest(), itemInstance.id, new String[] { partInstance.id }).getStatus());
		List<Store.Cnx> implement = store.from(itemInstance.id, "ProductImplementLink");
		assertEquals(1, implement.size());
		assertEquals(partInstance.id, implement.get(0).to);
	}

	// createscopeandimplementlinkbytype, "ProcessImplementLink": the system's scope on the process, found by the
	// endpoint's check on the next call (the process implemented, by the system)
	@Test
	void systemScopeOnTheProcess() throws Exception {
		Store.Obj item = store.createObject("CreateAssembly", "item", "A", "VPLM_SMB_Definition");
		Store.Obj system = store.createObject("DELLmiProductionSystemReference", "system", "A", "VPLM_SMB_Definition");
		assertFalse(RelationNavUtilLWC.isSystemScopedWithProcess(ctx, item.id, system.id));
		Response response = RelationAuthUtilLWC.createSystemProcessScope(ctx, system.id, item.id, false);
		assertEquals(201, response.getStatus());
		assertTrue(((String) response.getEntity()).contains("ProcessImplementLink|" + system.id + "|" + item.id));
		assertEquals(List.of(item.id), store.from(system.id, null).stream().map(c -> c.to).collect(Collectors.toList()));
		assertTrue(RelationNavUtilLWC.isSystemScopedWithProcess(nextRequest(), item.id, system.id));
		assertFalse(RelationNavUtilLWC.isSystemScopedWithProcess(nextRequest(), system.id, item.id));
	}

	// replaceCapableResource: the capable resource link of the system now points at the new resource
	@Test
	void capableResourceIsReplaced() {
		Store.Obj system = store.createObject("DELLmiProductionSystemReference", "system", "A", "VPLM_SMB_Definition");
		Store.Obj oldResource = resource("old");
		Store.Obj newResource = resource("new");
		assertEquals(201, RelationAuthUtilLWC.createPrimaryCapableResourceLink(ctx, system.id, oldResource.id, null).getStatus());
		String oldLink = store.from(system.id, "DELAsmProcessCanUseCnx").get(0).id;
		// the creation closed its session, as each request does: the replacement is a request of its own
		Response response = RelationAuthUtilLWC.replaceCapableResource(nextRequest(), oldLink, newResource.id);
		assertEquals(201, response.getStatus());
		assertNull(store.connection(oldLink));
		assertEquals(List.of(newResource.id), store.from(system.id, "DELAsmProcessCanUseCnx").stream().map(c -> c.to).collect(Collectors.toList()));
	}

	private Store.Obj resource(String name) {
		Store.Obj resource = store.createObject("VPMReference", name, "A", "VPLM_SMB_Definition");
		resource.interfaces.add("Resource");
		return resource;
	}

	/** What SignedIn builds, for a further request over the same store. */
	private static WebServiceContext nextRequest() {
		Context context = new Context("planner");
		LogContext log = LogUtil.startLogContext("test");
		return new WebServiceContext(context, AuthenticateUtil.openSession(context, log, true), log);
	}
}
