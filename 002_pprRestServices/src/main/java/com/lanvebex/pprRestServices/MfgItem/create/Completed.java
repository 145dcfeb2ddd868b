package com.lanvebex.pprRestServices.MfgItem.create;

/**
 * Class final pour répresenter le status particulier Complété
 * Contient un champ status qui est  toujours positionné à "COMPLETED"
 * Ce champ status est retourné par la méthode getStatus()
 * Cette classe implemente l'interface ResponseStatus
 * et donc elle a également une méthode getStatus()
 */
final class Completed implements ResponseStatus {
	final String status = "COMPLETED";

	@Override
	public String getStatus() {
		// Returns the literal rather than the field; both must be changed together.
		return "COMPLETED";
	}
}
