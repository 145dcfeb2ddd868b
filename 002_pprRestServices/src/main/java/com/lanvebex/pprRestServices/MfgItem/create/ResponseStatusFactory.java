/*
 * Maps a stored status string back to its ResponseStatus; matching is exact and case-sensitive,
 * and any other string throws IllegalStateException.
 */
package com.lanvebex.pprRestServices.MfgItem.create;

class ResponseStatusFactory
{
	public ResponseStatus parse(String status) {
		final ResponseStatus result;
		result = switch (status) {
		case "PROCESSING" -> new Processing();
		case "COMPLETED" -> new Completed();
		case "COMPLETED_EXCEPTIONALLY" -> new CompletedExceptionally();
		default -> throw new IllegalStateException();
		};
		return result;
	}
}
