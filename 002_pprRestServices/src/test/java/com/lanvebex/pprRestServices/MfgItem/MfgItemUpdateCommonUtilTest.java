package com.lanvebex.pprRestServices.MfgItem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.testing.SignedIn;
import com.lanvebex.pprRestServices.utils.WebServiceContext;

/** The MBOM update map built per item for the update actions. */
class MfgItemUpdateCommonUtilTest {

	// a new fastener item with no BL script for the context type is added with the Create action
	@Test
	@SuppressWarnings("unchecked")
	void newFastenerItemIsAddedWithoutAScript() {
		WebServiceContext ctx = SignedIn.user("planner");
		Map<String, Object> candidate = Map.of("pointedPaths", "P1,P2", "candidatePaths", List.of("P1,P3"), "isInstanceOf", "R1");
		Map<String, Object> mbomUpdateMap = new HashMap<>();
		new MfgItemUpdateCommonUtil(ctx).addNewFastenerItemToMbomUpdateMapWithBL(ctx, "M1", "CreateAssembly", mbomUpdateMap, List.of("I1"),
				Map.of("I1", candidate), null, null);
		assertEquals(Set.of("P1,P3"), mbomUpdateMap.keySet());
		List<Map<String, Object>> entries = (List<Map<String, Object>>) mbomUpdateMap.get("P1,P3");
		assertEquals(1, entries.size());
		assertEquals("Create", entries.get(0).get("MbomUpdateAction"));
		assertEquals("I1", entries.get(0).get("instancePID"));
	}
}
