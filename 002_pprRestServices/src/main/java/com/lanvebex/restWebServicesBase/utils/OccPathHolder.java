package com.lanvebex.restWebServicesBase.utils;

/**
 * An occurrence path as given (instance PIDs joined by commas) and split into its PIDs.
 */
public record OccPathHolder(String occPathStr, String[] occPathArr) {

	/**
	 * Keeps the given string, so a map keyed by it can be read back with occPathStr().
	 */
	public static OccPathHolder fromString(String occPathStr) {
		// An empty string gives one empty PID. Trailing commas are dropped by split, so "a,b,"
		// gives two PIDs.
		return new OccPathHolder(occPathStr, occPathStr.split(","));
	}
}
