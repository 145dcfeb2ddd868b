package com.lanvebex.pprRestServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.pprRestServices.utils.JsonUtil;

import jakarta.ws.rs.core.Response;

/**
 * The build-up endpoints take no licence: they are called as the container calls them (no request here).
 */
public class DELPPRBuildUpServiceTest {
	private final DELPPRBuildUpService service = new DELPPRBuildUpService();

	@Test
	void initBuildUpPathAnswersNotInitialised() throws Exception {
		// the value cut off at the end of the body must not throw
		for (String body : new String[] { "{\"differenceOperator\":true}", "{\"differenceOperator\":" }) {
			Response res = service.initBuildUpPath(null, body);
			assertEquals(200, res.getStatus());
			Map<String, Object> out = JsonUtil.jsonToMap((String) res.getEntity());
			assertEquals(Map.of("isInit", false), out, body);
		}
	}

	@Test
	void computeBuildUpSelectionAndTerminateReadTheInstanceId() {
		Response sel = service.computeBuildUpSelection(null, "{\"instanceId\":\"I1\"}");
		assertEquals(200, sel.getStatus());
		assertEquals(Map.of("version", "1.0", "initAllVisible", false), JsonUtil.jsonToMap((String) sel.getEntity()));
		Response end = service.terminate(null, "{\"instanceId\":\"I1\"}");
		assertEquals(200, end.getStatus());
		assertNull(end.getEntity());
	}

	@Test
	void badBodiesGiveTheErrorResponse() {
		// malformed JSON, and an instanceId that is not a string
		for (String body : new String[] { "{\"instanceId\":", "{\"instanceId\":12}" }) {
			assertEquals(500, service.computeBuildUpSelection(null, body).getStatus(), body);
			assertEquals(500, service.terminate(null, body).getStatus(), body);
		}
	}
}
