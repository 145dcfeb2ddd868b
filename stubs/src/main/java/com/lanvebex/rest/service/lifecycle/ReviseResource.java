/* Stand-in for the PLM platform: the revise service (a new major revision of references). */
package com.lanvebex.rest.service.lifecycle;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.Context;

public class ReviseResource {

	/** The physical id of the new revision. */
	public String revise(Context context, String physicalId) throws Exception {
		return reviseAll(context, new String[] { physicalId }).get(physicalId);
	}

	/** { "bos": { old physical id: new physical id } }. */
	public Map<String, Object> revise(Context context, String[] physicalIds) throws Exception {
		Map<String, Object> result = new HashMap<>();
		result.put("bos", reviseAll(context, physicalIds));
		return result;
	}

	private static Map<String, String> reviseAll(Context context, String[] physicalIds) throws Exception {
		IVersioningServices versioning = VersioningFactory.getVersioningServices();
		Map<String, IRequestAddVersion> requests = new LinkedHashMap<>();
		for (String id : physicalIds) {
			Map<String, ENOVersioningSemanticRelationType> predecessor = new HashMap<>();
			predecessor.put(id, ENOVersioningSemanticRelationType.EVOLUTION);
			requests.put(id, versioning.newRequestAddVersion(null, predecessor));
		}
		versioning.addVersions(context, "", 0, requests);
		Map<String, String> revised = new LinkedHashMap<>();
		requests.forEach((id, r) -> revised.put(id, r.getNewVersionId()));
		return revised;
	}
}
