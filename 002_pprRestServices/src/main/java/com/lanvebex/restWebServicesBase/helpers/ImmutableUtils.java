package com.lanvebex.restWebServicesBase.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List helpers that never change their inputs and return unmodifiable lists.
 */
public final class ImmutableUtils {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private ImmutableUtils() {
	}

	/** An unmodifiable list holding the list's elements followed by the element. */
	public static <T> List<T> appendToList(List<? extends T> list, T element) {
		// Sized for the final count so adding never grows the backing array; a null list throws.
		List<T> result = new ArrayList<>(list.size() + 1);
		result.addAll(list);
		result.add(element);
		// The wrapped list is a fresh local copy that no caller holds, so the result can never
		// change.
		return Collections.unmodifiableList(result);
	}

	/** An unmodifiable list holding the first list's elements followed by the second's. */
	public static <T> List<T> concatList(List<? extends T> first, List<? extends T> second) {
		// A null list throws NullPointerException.
		List<T> result = new ArrayList<>(first.size() + second.size());
		result.addAll(first);
		result.addAll(second);
		return Collections.unmodifiableList(result);
	}
}
