/* Stand-in for the PLM platform: the versioning services (version graph, new versions, last versions). */
package com.lanvebex.enovia.versioning.interfaces;

import com.lanvebex.enovia.versioning.util.ENOVersioningException;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.enovia.versioning.util.ENOVersioningVersion;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

public interface IVersioningServices {
	List<ENOVersioningVersion> getGraph(Context context, String physicalId) throws ENOVersioningException;

	IRequestAddVersion newRequestAddVersion(String newVersionName, Map<String, ENOVersioningSemanticRelationType> predecessors);

	void addVersions(Context context, String label, int flags, Map<String, IRequestAddVersion> requests) throws ENOVersioningException;

	IRequestLastVersion newRequestLastVersion(String physicalId);

	void getLastVersions(Context context, int seekingDirection, Map<String, IRequestLastVersion> requests) throws ENOVersioningException;
}
