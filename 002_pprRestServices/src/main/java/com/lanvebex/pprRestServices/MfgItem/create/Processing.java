/*
 * Status object whose reported value is always the fixed string PROCESSING.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

final class Processing implements ResponseStatus {
	final String status = "PROCESSING";
	@Override
	public String getStatus() {
		return status;
	}
}
