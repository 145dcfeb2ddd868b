/* Stand-in for the PLM platform: the results of a configured operation on instances. */
package com.matrixone.apps.interfaces;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public interface ICfgOperationImplementer {
	enum ConfiguredOperationStatus {
		CONFIGURED, NOT_CONFIGURED, FAILED
	}

	class ConfiguredOperationResult {
		public ConfiguredOperationStatus instanceStatus;
		public Optional<String> details = Optional.empty();
		public Optional<String> newInstancePID = Optional.empty();
	}

	class ConfiguredOperationGlobalResult {
		public final Map<String, ConfiguredOperationResult> results = new HashMap<>();

		public Optional<String> getNewInstancePID(String instancePID) {
			ConfiguredOperationResult r = results.get(instancePID);
			return r == null ? Optional.empty() : r.newInstancePID;
		}
	}
}
