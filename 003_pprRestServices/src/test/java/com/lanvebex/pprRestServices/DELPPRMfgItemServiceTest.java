package com.lanvebex.pprRestServices;

import static com.lanvebex.pprRestServices.DELPPRBIServiceTest.inst;
import static com.lanvebex.pprRestServices.DELPPRBIServiceTest.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.MfgItem.MfgItemUpdate;
import com.lanvebex.pprRestServices.MfgItem.PartialScopeUtil;
import com.lanvebex.pprRestServices.MfgItem.AltSub.MfgAltSub;
import com.lanvebex.pprRestServices.MfgItem.AltSub.MfgAltSubBL;
import com.lanvebex.pprRestServices.MfgItem.AltSub.MfgAltSubBLConstants;
import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.ExceptionUtil;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.MfgItemCreateUtil;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import com.lanvebex.EKLEngine.services.lib.OpeningFunctionServices;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import stubs.Store;

/**
 * The /MfgItem endpoints, behind the licence check: what each calls next with the payload.
 * Seed: product P with instances i1 (of C1) and i2 (of C2); item M with instance mi1 (of M1); a spare item M2.
 */
public class DELPPRMfgItemServiceTest {
	private WebServiceContext ws;
	private Store.Obj p, c1, c2, m, m1, m2;
	private Store.Cnx i1, i2, mi1;

	@BeforeEach
	void seed() {
		ws = SignedIn.user("planner");
		p = ref("VPMReference", "P");
		c1 = ref("VPMReference", "C1");
		c2 = ref("VPMReference", "C2");
		i1 = inst("VPMInstance", p, c1, 1);
		i2 = inst("VPMInstance", p, c2, 2);
		m = ref("CreateAssembly", "M");
		m1 = ref("Provide", "M1");
		m2 = ref("Provide", "M2");
		mi1 = inst("DELFmiFunctionInstance", m, m1, 1);
	}

	/** The parameters createMBOM builds from a payload naming only the two roots and the scope mode. */
	private static HashMap<String, Object> createParams(String mfgPid, String prdPid) {
		HashMap<String, Object> parameters = new HashMap<>();
		parameters.put("MfgItemPID", mfgPid);
		parameters.put("ProductPID", prdPid);
		parameters.put("MfgItemInstancePID", "");
		parameters.put("ProductOccPath", "");
		parameters.put("ScopeCreation", "alllevel");
		parameters.put("ComputeResultReport", false);
		return parameters;
	}

	private static List<Store.Cnx> links(String type, Store.Obj from) {
		return Store.get().from(from.id, type);
	}

	@Test
	@SuppressWarnings("unchecked")
	void createMBOMScopesTheRootsOnce() throws Exception {
		Map<String, Object> first = new MfgItemCreateUtil(ws, createParams(m1.id, c1.id)).createMfgItemFromProduct();
		assertEquals(1, links("ProductScopeLink", m1).size());
		assertEquals(c1.id, links("ProductScopeLink", m1).get(0).to);
		List<Map<String, Object>> reported = (List<Map<String, Object>>) first.get("connections");
		assertEquals(1, reported.size());
		assertEquals(c1.id, ((Map<String, Object>) reported.get(0).get("to.attributesValue")).get("PID"));
		// roots already scoped: no second scope link
		Map<String, Object> again = new MfgItemCreateUtil(ws, createParams(m1.id, c1.id)).createMfgItemFromProduct();
		assertEquals(1, links("ProductScopeLink", m1).size());
		assertTrue(((List<?>) again.get("connections")).isEmpty());
	}

	@Test
	void createWithAnUnknownRootIsRefused() {
		// createMBOM and CreateMBOMFromEBOM both build MfgItemCreateUtil from the payload's roots
		WebApplicationException e = assertThrows(WebApplicationException.class,
				() -> new MfgItemCreateUtil(ws, createParams(Store.newId(), p.id)));
		assertEquals(500, e.getResponse().getStatus());
		assertTrue(e.getResponse().getEntity().toString().contains("createMfgItemErrorMsgRootMfgItemIsNotValid"));
		e = assertThrows(WebApplicationException.class, () -> new MfgItemCreateUtil(ws, createParams(m.id, Store.newId())));
		assertTrue(e.getResponse().getEntity().toString().contains("createMfgItemErrorMsgRootProductIsNotValid"));
	}

	@Test
	void managePartialScopeCreatesThenSwitchesToFullScope() throws Exception {
		new PartialScopeUtil(ws).managePartialScopeLink(JsonUtil.jsonToMap("{\"partialScopeAction\":\"CREATE_PARTIALSCOPE\","
				+ "\"processPID\":\"" + m.id + "\",\"productPID\":\"" + p.id + "\"}"));
		assertEquals(1, links("PartialProductScopeLink", m).size());
		assertEquals(0, links("ProductScopeLink", m).size());

		Map<String, Object> out = new PartialScopeUtil(ws).managePartialScopeLink(JsonUtil.jsonToMap(
				"{\"partialScopeAction\":\"SWITCH_TO_FULLSCOPE\",\"processPID\":\"" + m.id + "\",\"productPID\":\"" + p.id
						+ "\",\"processInstancePID\":\"" + mi1.id + "\",\"prdOccPath\":[\"" + i1.id + "\"]}"));
		assertEquals(0, links("PartialProductScopeLink", m).size());
		assertEquals(p.id, links("ProductScopeLink", m).get(0).to);
		assertEquals(i1.id, Store.get().from(mi1.id, "ProductImplementLink").get(0).to);
		assertEquals(1, ((List<?>) out.get("deletedConnections")).size());
	}

	@Test
	void managePartialScopeRefusesAnUnknownAction() {
		WebApplicationException e = assertThrows(WebApplicationException.class, () -> new PartialScopeUtil(ws)
				.managePartialScopeLink(JsonUtil.jsonToMap("{\"partialScopeAction\":\"STRETCH\",\"processPID\":\"" + m.id + "\"}")));
		assertTrue(e.getResponse().getEntity().toString().contains("managePartialScopeFail_InvalidOption"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void replaceByAlternatePutsTheAlternateUnderTheParent() throws Exception {
		Response res = new MfgAltSub(ws).replaceMultipleByAlternate(ws, List.of(mi1.id), m2.id);
		assertEquals(200, res.getStatus());
		Map<String, Object> out = JsonUtil.jsonToMap((String) res.getEntity());
		Map<String, Object> report = (Map<String, Object>) ((Map<String, Object>) out.get("resultReport")).get(mi1.id);
		assertEquals("Success", report.get("status"));
		List<Store.Cnx> children = Store.get().from(m.id, "PLMCoreInstance");
		assertEquals(1, children.size());
		assertEquals(m2.id, children.get(0).to);
		// the endpoint's input check: a replacement id that is no PID is a 400
		WebApplicationException e = assertThrows(WebApplicationException.class,
				() -> ExceptionUtil.checkInputPID(ws, "replacementReferenceId", "not-a-pid"));
		assertEquals(400, e.getResponse().getStatus());
	}

	@Test
	void getEngAlternatesFromBLWithoutPathIsAnEmptySuccess() throws Exception {
		assertEquals(Map.of("Status", "Success", "ParsedBLOutput", List.of()),
				new MfgAltSubBL(ws).getEngAltsAndSubsFromBL(new HashMap<>()));
		// with a path, the business rule runs; none is defined here
		Map<String, Object> withPath = new MfgAltSubBL(ws).getEngAltsAndSubsFromBL(
				JsonUtil.jsonToMap("{\"MfgItemOccPath\":[\"" + m.id + "\",\"" + mi1.id + "\"]}"));
		assertEquals("BLUndefined", withPath.get("Status"));
	}

	@Test
	void getEngAlternatesFromBLParsesTheDeployedRulesOutputs() throws Exception {
		// the customer's rule: the engineering item C2 is a proposed alternate of the item at the end of the path
		Store.get().deployRule(MfgAltSubBLConstants.OpeningIDForAltSubBL, (Object item, IKweInstance p) -> {
			assertEquals(m1.id, ((IKweList) p.getValue(ws.getContext(), "MfgRefPIDList").instanceValue()).GetItem(2).asString());
			for (String[] out : new String[][] { { "OutputListOfEngItemReference", c2.id }, { "OutputListOfContextsInstance", "" },
					{ "OutputListOfContextsReference", "" }, { "OutputListOfStatus", "Proposed" }, { "OutputListOfRelationType", "Alternate" }, { "TestOutput", "seen" } })
				p.setValue(ws.getContext(), out[0], OpeningFunctionServices.convertObjectToIKweValue(ws.getContext(), KweInterfacesServices.getKweValueFactory(), List.of(out[1])));
		});
		Map<String, Object> result = new MfgAltSubBL(ws).getEngAltsAndSubsFromBL(
				JsonUtil.jsonToMap("{\"MfgItemOccPath\":[\"" + m.id + "\",\"" + mi1.id + "\"]}"));
		assertEquals("Success", result.get("Status"));
		assertEquals(List.of(Map.of("Operation", "Alternate", "AlternateQualificationStatus", "Proposed", "AlternateItemPhysicalId", c2.id,
				"InstanceContextPhysicalid", "", "ParentContextPhysicalid", "")), result.get("ParsedBLOutput"));
	}

	@Test
	void reconnectScopeLinkMovesTheScopeToTheSelectedProduct() throws Exception {
		RelationAuthUtilLWC.createProcessProductScopeInternal(ws, m1.id, c1.id, new HashMap<>());
		Map<String, Object> out = new MfgItemUpdate(ws).reconnectScopeLink(ws, JsonUtil.jsonToMap(
				"{\"selectedHigherProductID\":\"" + c2.id + "\",\"selectedMfgItemID\":\"" + m1.id + "\"}"));
		List<Store.Cnx> scopes = links("ProductScopeLink", m1);
		assertEquals(1, scopes.size());
		assertEquals(c2.id, scopes.get(0).to);
		assertEquals(1, ((List<?>) out.get("connections")).size());
	}

	private String pullUpdate() {
		return "{\"mbomUpdateMode\":\"mbomPull\",\"rootMfgItemID\":\"" + m.id + "\",\"rootProductID\":\"" + p.id
				+ "\",\"scopeCreation\":\"alllevel\"}";
	}

	@Test
	@SuppressWarnings("unchecked")
	void updateMBOMInPullModeDeletesTheItemWhoseProductOccurrenceIsGone() throws Exception {
		RelationAuthUtilLWC.createProcessProductScopeInternal(ws, m.id, p.id, new HashMap<>());
		RelationAuthUtilLWC.createProcessProductImplementInternal(ws, mi1.id, new String[] { i1.id }, new HashMap<>());
		Store.get().disconnect(i2.id);
		Store.get().disconnect(i1.id);
		Response res = new MfgItemUpdate(ws).updateMBOM(ws, pullUpdate());
		assertEquals(200, res.getStatus());
		Map<String, Object> out = JsonUtil.jsonToMap((String) res.getEntity());
		assertEquals(List.of(mi1.id), out.get("deletedObjects"));
		List<?> errors = (List<?>) ((Map<String, Object>) out.get("resultReport")).get("GlobalErrors");
		assertTrue(errors == null || errors.isEmpty(), String.valueOf(errors));
		assertEquals(null, Store.get().connection(mi1.id));
		assertTrue(Store.get().from(m.id, "PLMCoreInstance").isEmpty());
	}
}
