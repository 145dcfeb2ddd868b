package com.lanvebex.pprRestServices.MfgItem.create;

/**
 * Class final pour répresenter le status particulier COMPLETED_EXCEPTIONALLY
 * Cette classe implemente l'interface ResponseStatus
 * et donc elle a également une méthode getStatus()
 * Le getStatus renvoie toujours "COMPLETED_EXCEPTIONALLY"
 */
final class CompletedExceptionally implements ResponseStatus {
	final String status = "COMPLETED_EXCEPTIONALLY";
	@Override
	public String getStatus() {
		// Returns the literal rather than the field; both must be changed together.
		return "COMPLETED_EXCEPTIONALLY";
	}
}
