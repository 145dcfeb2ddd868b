package com.lanvebex.restWebServicesBase.helpers.tuples;

/**
 * Immutable pair of two values.
 *
 * @param v1 first value
 * @param v2 second value
 */
public record Tuple2<T1, T2>(T1 v1, T2 v2) {

	/**
	 * Shorthand for the constructor; as for any record, equality and hashing use both values.
	 */
	public static <T1, T2> Tuple2<T1, T2> of(T1 v1, T2 v2) {
		return new Tuple2<>(v1, v2);
	}
}
