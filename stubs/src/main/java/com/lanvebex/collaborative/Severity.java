/* Stand-in for the PLM platform: the severity of a collaborative notification. */
package com.lanvebex.collaborative;

public enum Severity {
	INFO, WARNING, ERROR;

	/** The severity a business rule reports as a number: 1 info, 2 warning, 3 (or more) error. */
	public static Severity getSeverity(int value) {
		return value <= 1 ? INFO : value == 2 ? WARNING : ERROR;
	}
}
