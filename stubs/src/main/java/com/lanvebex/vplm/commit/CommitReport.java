/* Stand-in for the PLM platform: the outcome of a modeler session commit. */
package com.lanvebex.vplm.commit;

public class CommitReport {
	public static final String SUCCEEDED = "SUCCEEDED";
	public static final String FAILED = "FAILED";

	private final String globalStatus;
	private final String globalDiagnostic;
	private final CommitRecord[] errorRecords;

	public CommitReport(String globalStatus, String globalDiagnostic, CommitRecord[] errorRecords) {
		this.globalStatus = globalStatus;
		this.globalDiagnostic = globalDiagnostic;
		this.errorRecords = errorRecords;
	}

	public String getGlobalStatus() {
		return globalStatus;
	}

	public String getGlobalDiagnostic() {
		return globalDiagnostic;
	}

	public CommitRecord[] getErrorRecords() {
		return errorRecords;
	}
}
