/* Stand-in for the PLM platform: one record of a commit report. */
package com.lanvebex.vplm.commit;

public class CommitRecord {
	private final int errorCode;

	public CommitRecord(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
