package com.lanvebex.restWebServicesBase.mbomHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * What was achieved for one product occurrence during MBOM creation. Built with {@link Builder};
 * the error list is an unmodifiable copy.
 */
public record ReportInfo(boolean isInstanceCreated, boolean isScopeCreated, boolean isImplementCreated,
		String instanceID, List<String> errorMessages) {

	public ReportInfo {
		// List.copyOf throws NullPointerException for a null list or a null message. It also
		// detaches the report from the builder's list.
		errorMessages = List.copyOf(errorMessages);
	}

	/**
	 * Starts with nothing created, an empty instance ID and no error.
	 */
	public static class Builder {
		private boolean isInstanceCreated = false;
		private boolean isScopeCreated = false;
		private boolean isImplementCreated = false;
		private String instanceID = "";
		private final List<String> errorMessages = new ArrayList<>();

		public Builder isInstanceCreated(boolean value) {
			this.isInstanceCreated = value;
			return this;
		}

		public Builder isScopeCreated(boolean value) {
			this.isScopeCreated = value;
			return this;
		}

		public Builder isImplementCreated(boolean value) {
			this.isImplementCreated = value;
			return this;
		}

		public Builder instanceID(String value) {
			this.instanceID = value;
			return this;
		}

		public Builder addErrorMessage(String message) {
			this.errorMessages.add(message);
			return this;
		}

		/**
		 * build() may be called again after more messages are added. Each report keeps only the
		 * messages added before its own build.
		 */
		public ReportInfo build() {
			return new ReportInfo(isInstanceCreated, isScopeCreated, isImplementCreated, instanceID,
					errorMessages);
		}
	}
}
