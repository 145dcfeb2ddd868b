/*
 * Stand-in for the PLM platform: the licence check of products.
 * validateProducts answers "false" for every product, always: no user holds a licence here, so every
 * licensed endpoint refuses, as the platform does for a user without a licence. Nothing may change or
 * bypass this answer, and no key exists.
 */
package matrix.util;

import java.util.Arrays;

import matrix.db.Context;

public final class LicenseUtil {
	private LicenseUtil() {
	}

	/** One status per product, in order: always "false" (not licensed). */
	public static String[] validateProducts(Context context, String[] products) throws MatrixException {
		String[] statuses = new String[products.length];
		Arrays.fill(statuses, "false");
		return statuses;
	}
}
