package com.lanvebex.pprRestServices;

import static com.lanvebex.pprRestServices.DELPPRBIServiceTest.inst;
import static com.lanvebex.pprRestServices.DELPPRBIServiceTest.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.MfgItem.MfgItemUpdate;
import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.JsonUtil;
import com.lanvebex.pprRestServices.utils.RelationAuthUtilLWC;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

import stubs.Store;

/**
 * /RerouteMfgItem behind the licence check: rerouteMfgItemByPullMode with a broken structure.
 * Seed: item M scoped to product P; instance mi1 implements P's occurrence i1 (of C1), which is then replaced by i3.
 */
public class RerouteMfgItemTest {
	private WebServiceContext ws;
	private Store.Obj m;
	private Store.Cnx i1, i3, mi1;

	@BeforeEach
	void seed() throws Exception {
		ws = SignedIn.user("planner");
		Store.Obj p = ref("VPMReference", "P");
		Store.Obj c1 = ref("VPMReference", "C1");
		// i1 and i3 are both C1 under P, at positions 1 and 2, so i3 stands as the replacement
		// occurrence of the same child.
		i1 = inst("VPMInstance", p, c1, 1);
		i3 = inst("VPMInstance", p, c1, 2);
		m = ref("CreateAssembly", "M");
		mi1 = inst("DELFmiFunctionInstance", m, ref("Provide", "M1"), 1);
		RelationAuthUtilLWC.createProcessProductScopeInternal(ws, m.id, p.id, new HashMap<>());
		// The implement link is made while i1 still exists; removing i1 afterwards leaves mi1
		// pointing at an occurrence no longer in P.
		RelationAuthUtilLWC.createProcessProductImplementInternal(ws, mi1.id, new String[] { i1.id }, new HashMap<>());
		Store.get().disconnect(i1.id);
	}

	/** The broken structure: root M, the new occurrence i3 as key, mi1 with the given update action. */
	private Map<String, Object> reroute(String action) throws Exception {
		// Shape: root id, then brokenMfgItems keyed by the new occurrence, then a list of items
		// with action and candidate paths. The ids are pasted in unescaped, so they must hold no
		// quote or backslash.
		return new MfgItemUpdate(ws).rerouteMfgItemByPullMode(ws, JsonUtil.jsonToMap("{\"" + m.id + "\":{\"brokenMfgItems\":{\""
				+ i3.id + "\":[{\"id\":\"" + mi1.id + "\",\"MbomUpdateAction\":\"" + action + "\",\"instancePID\":\"" + mi1.id
				+ "\",\"candidatePaths\":[\"" + i3.id + "\"]}]}}}"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void rerouteMovesTheImplementLinkToTheNewOccurrence() throws Exception {
		Map<String, Object> out = reroute("RerouteIL");
		// "failed" is present as an empty map, not absent.
		assertEquals(Map.of(), out.get("failed"));
		List<Store.Cnx> links = Store.get().from(mi1.id, "ProductImplementLink");
		// Exactly one link: the link to i1 is replaced, not kept beside the new one.
		assertEquals(1, links.size());
		assertEquals(i3.id, links.get(0).to);
		Map<String, Object> item = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) out.get("succeeded"))
				.get(m.id)).get(mi1.id);
		List<Map<String, Object>> connections = (List<Map<String, Object>>) item.get("connections");
		assertEquals(1, connections.size());
		// "to.PID" holds a list, even for a single target.
		assertEquals(List.of(i3.id), connections.get(0).get("to.PID"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void anItemWithAnUnknownActionIsReportedFailedAndLeftAlone() throws Exception {
		// an action the MBOM update does not know: the item fails, the call does not
		Map<String, Object> out = reroute("Stretch");
		assertEquals(Map.of(), out.get("succeeded"));
		Map<String, Object> failed = (Map<String, Object>) ((Map<String, Object>) out.get("failed")).get(m.id);
		assertTrue(String.valueOf(failed.get(mi1.id)).contains("MBOMUpdateFail_InvalidMbomUpdateAction1"), String.valueOf(failed));
		// The implement link still points at the removed i1, so nothing was rerouted.
		assertEquals(i1.id, Store.get().from(mi1.id, "ProductImplementLink").get(0).to);
	}
}
