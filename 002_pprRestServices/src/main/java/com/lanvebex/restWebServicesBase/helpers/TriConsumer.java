package com.lanvebex.restWebServicesBase.helpers;

/**
 * Operation that accepts three arguments and returns no result, the three-argument form of
 * {@link java.util.function.BiConsumer}.
 */
@FunctionalInterface
public interface TriConsumer<T, U, V> {

	/**
	 * Unlike BiConsumer there is no andThen; composing is left to the caller.
	 */
	void accept(T t, U u, V v);
}
