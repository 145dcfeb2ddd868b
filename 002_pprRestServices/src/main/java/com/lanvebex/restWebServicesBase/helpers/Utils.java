package com.lanvebex.restWebServicesBase.helpers;

public final class Utils {

	/** Separator between the values of a key made by {@link #generateKeyFromStringArgs(String...)}. */
	private static final String KEY_SEPARATOR = "|";

	private Utils() {
	}

	public static String getEnteringLog(String className, String methodName) {
		return "Entering " + className + "." + methodName + "()";
	}

	public static String getLeavingLog(String className, String methodName) {
		return "Leaving " + className + "." + methodName + "()";
	}

	/**
	 * The instance PID of an occurrence path is its last element, e.g. "I1,I2,I3" gives "I3"; a
	 * path without a comma is returned as is, and null stays null.
	 */
	public static String getInstPIDFromOccPath(String occPath) {
		if (occPath == null)
			return null;
		// lastIndexOf gives -1 without a comma, so substring(0) returns the whole path.
		return occPath.substring(occPath.lastIndexOf(',') + 1);
	}

	/**
	 * One key for a combination of values, e.g. ("A", "B") gives "A|B". The same values in the same
	 * order always give the same key.
	 */
	public static String generateKeyFromStringArgs(String... args) {
		// Values must not contain "|", or ("A|B", "C") and ("A", "B|C") both give "A|B|C"; a null
		// value is written as "null".
		return String.join(KEY_SEPARATOR, args);
	}
}
