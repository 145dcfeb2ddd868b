package com.lanvebex.restWebServicesBase.helpers;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Static string helpers; never instantiated.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Joins the string forms of the items with the separator, e.g. join(", ", A, B) gives "A, B".
	 * A null item is written as "null"; an empty one is skipped, e.g. join("|", "", B) gives "B".
	 */
	public static String join(String separator, Object... items) {
		// The emptiness test runs after String.valueOf, so only an empty string is skipped, never
		// a null.
		return Arrays.stream(items).map(String::valueOf).filter(s -> !s.isEmpty()).collect(Collectors.joining(separator));
	}

	/**
	 * Joins the items with a comma and no space, as occurrence paths are written, e.g. "I1,I2".
	 * A null item is written as "null".
	 */
	public static String joinWithComma(String... items) {
		// The cast passes the array as the varargs itself, not as one item; joinWithComma("I1",
		// "", "I2") gives "I1,I2".
		return join(",", (Object[]) items);
	}
}
