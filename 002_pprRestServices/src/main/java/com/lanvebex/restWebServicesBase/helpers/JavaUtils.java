package com.lanvebex.restWebServicesBase.helpers;

import com.lanvebex.pprRestServices.utils.LogContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.slf4j.ext.XLogger;

/**
 * Small collection helpers. Unless said otherwise, they return new collections and leave their
 * inputs unchanged.
 */
public final class JavaUtils {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private JavaUtils() {
	}

	/**
	 * The value of the key, empty when the map is null, lacks the key or maps it to null.
	 */
	public static <K, V> Optional<V> getFromMap(K key, Map<K, V> map) {
		if (map == null)
			return Optional.empty();
		return Optional.ofNullable(map.get(key));
	}

	/** The last element of the list; throws when the list is empty. */
	public static <T> T getLastElement(List<T> list) {
		// An empty list asks for get(-1) and throws IndexOutOfBoundsException; a null list throws
		// NullPointerException.
		return list.get(list.size() - 1);
	}

	/** The last element of the array; throws when the array is empty. */
	public static <T> T getLastElement(T[] array) {
		// An empty array asks for index -1 and throws ArrayIndexOutOfBoundsException.
		return array[array.length - 1];
	}

	/** The first element, empty when the list is null or empty or starts with null. */
	public static <T> Optional<T> getFirstElementSafe(List<T> list) {
		if (list == null || list.isEmpty())
			return Optional.empty();
		// ofNullable rather than of, so a null first element gives empty instead of throwing.
		return Optional.ofNullable(list.get(0));
	}

	/** A new list holding the first list's elements followed by the second's. */
	public static <T> List<T> concatList(List<? extends T> first, List<? extends T> second) {
		// Unlike ImmutableUtils.concatList the result can be changed; a null list throws.
		List<T> result = new ArrayList<>(first.size() + second.size());
		result.addAll(first);
		result.addAll(second);
		return result;
	}

	/** A new list holding the list's elements followed by the element. */
	public static <T> List<T> appendToList(List<? extends T> list, T element) {
		List<T> result = new ArrayList<>(list.size() + 1);
		result.addAll(list);
		result.add(element);
		return result;
	}

	/** A new map holding the map's entries and the entry, which replaces an equal key. */
	public static <K, V> Map<K, V> addToMap(Map<K, V> map, Map.Entry<? extends K, ? extends V> entry) {
		// The copy is a HashMap, so the input's order is not kept.
		Map<K, V> result = new HashMap<>(map);
		result.put(entry.getKey(), entry.getValue());
		return result;
	}

	/**
	 * A new map holding the entries of both maps; for a key in both, the second map's value wins.
	 */
	public static <K, V> Map<K, V> mergeMaps(Map<K, ? extends V> first, Map<K, ? extends V> second) {
		// E.g. {a=1, b=2} merged with {b=3} gives {a=1, b=3}.
		Map<K, V> result = new HashMap<>(first);
		result.putAll(second);
		return result;
	}

	/**
	 * A new map holding the first map's entries and those of the second whose key the first map
	 * does not hold: for a key in both, the first map's value is kept.
	 */
	public static <K, V> Map<K, V> mergeMapsByIgnoringDupKeysPresentInSecondMap(Map<K, ? extends V> first, Map<K, ? extends V> second) {
		Map<K, V> result = new HashMap<>(first);
		// putIfAbsent also replaces a key the first map maps to null, so there the second map's
		// value is used.
		second.forEach(result::putIfAbsent);
		return result;
	}

	/**
	 * The value of the key in the first of the maps (null ones are skipped) that holds it, null
	 * when none does.
	 */
	@SafeVarargs
	public static <K, V> V getFromAnyMap(K key, Map<K, ? extends V>... maps) {
		// containsKey, not a null check on get, so a key mapped to null in an earlier map returns
		// null and stops the search.
		for (Map<K, ? extends V> map : maps)
			if (map != null && map.containsKey(key))
				return map.get(key);
		return null;
	}

	/** Merge function for collectors: on a duplicate key the later value replaces the earlier. */
	public static <T> T mergeTakeReplacement(T existing, T replacement) {
		// Meant as the merge argument of Collectors.toMap; the existing value is dropped.
		return replacement;
	}

	/**
	 * Pairs keys and values by position into an insertion-ordered map. Pairing stops at the end of
	 * the shorter list; a null list gives an empty map. A repeated key keeps its last value.
	 */
	public static <K, V> Map<K, V> zipToMap(List<K> keys, List<V> values) {
		// E.g. keys [a, b, c] and values [1, 2] give {a=1, b=2}.
		return zipToMap(keys, values, Function.identity());
	}

	/**
	 * Same as {@link #zipToMap(List, List)}, each value being transformed by the mapper first.
	 */
	public static <K, T, V> Map<K, V> zipToMap(List<K> keys, List<T> values, Function<? super T, ? extends V> valueMapper) {
		// LinkedHashMap keeps the order of the keys list.
		Map<K, V> result = new LinkedHashMap<>();
		// One null list is enough to give an empty map rather than throwing.
		if (keys == null || values == null)
			return result;
		Iterator<K> keyIt = keys.iterator();
		Iterator<T> valueIt = values.iterator();
		// keyIt is tested first, so no value is consumed once the keys run out.
		while (keyIt.hasNext() && valueIt.hasNext())
			result.put(keyIt.next(), valueMapper.apply(valueIt.next()));
		return result;
	}

	/**
	 * Combines the two streams element by element, in order, stopping at the end of the shorter
	 * one.
	 */
	public static <A, B, C> Stream<C> zip(Stream<A> first, Stream<B> second, BiFunction<? super A, ? super B, ? extends C> zipper) {
		// Taking the iterators consumes both streams; they cannot be used again, and the result
		// reads them lazily.
		Iterator<A> firstIt = first.iterator();
		Iterator<B> secondIt = second.iterator();
		Iterator<C> zipped = new Iterator<C>() {
			@Override
			public boolean hasNext() {
				// Both are tested before either advances, so the longer stream's surplus stays
				// unread.
				return firstIt.hasNext() && secondIt.hasNext();
			}

			@Override
			public C next() {
				return zipper.apply(firstIt.next(), secondIt.next());
			}
		};
		// Sequential and ORDERED, since the pairing relies on reading both streams in step.
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(zipped, Spliterator.ORDERED), false);
	}

	/** A new set holding the elements of both collections. */
	public static <T> Set<T> union(Collection<? extends T> first, Collection<? extends T> second) {
		// HashSet drops duplicates and keeps no order; a null collection throws.
		Set<T> result = new HashSet<>(first);
		result.addAll(second);
		return result;
	}

	/** The smallest of the values for the comparator; the first one wins a tie. */
	public static <T> T min(Comparator<? super T> comparator, T[] values) {
		// An empty array gives null; if the smallest element is null, Stream.min throws
		// NullPointerException.
		return Arrays.stream(values).min(comparator).orElse(null);
	}

	/** True when at least one of the maps (null ones are skipped) holds the key. */
	public static boolean containsKeyInAnyMap(Object key, Map<?, ?>... maps) {
		// Takes an Object key so maps of different key types can be checked together.
		return Arrays.stream(maps).anyMatch(map -> map != null && map.containsKey(key));
	}

	/**
	 * The same map seen with Object values. No copy is made: the result is the given map (null
	 * stays null), which is safe as long as callers only read it or put values of its own type.
	 */
	@SuppressWarnings("unchecked")
	public static <K> Map<K, Object> upcastMapValueToObject(Map<K, ? extends Object> map) {
		return (Map<K, Object>) map;
	}

	/**
	 * A copy of the map in which nested maps and lists are copied too, so that changing the copy at
	 * any depth leaves the original untouched. Other values are shared. A null map gives null.
	 */
	public static Map<String, Object> cloneMap(LogContext logContext, Map<String, Object> map) {
		// A null map gives null rather than an empty map, so callers can tell the two apart.
		if (map == null) {
			// The log context is optional; without one the null map is not logged.
			if (logContext != null)
				logContext.println("JavaUtils.cloneMap: null map, nothing to clone", XLogger.Level.DEBUG);
			return null;
		}
		// The top map is copied here and nested values by cloneValue, so every level is a new
		// container.
		Map<String, Object> clone = new HashMap<>(map.size());
		for (Map.Entry<String, Object> entry : map.entrySet())
			clone.put(entry.getKey(), cloneValue(entry.getValue()));
		return clone;
	}

	private static Object cloneValue(Object value) {
		// Any nested map becomes a HashMap, so a sorted or insertion order is lost in the copy.
		if (value instanceof Map<?, ?> map) {
			Map<Object, Object> clone = new HashMap<>(map.size());
			for (Map.Entry<?, ?> entry : map.entrySet())
				clone.put(entry.getKey(), cloneValue(entry.getValue()));
			return clone;
		}
		// Any list becomes an ArrayList; sets and arrays are not matched and stay shared.
		if (value instanceof List<?> list) {
			List<Object> clone = new ArrayList<>(list.size());
			for (Object item : list)
				clone.add(cloneValue(item));
			return clone;
		}
		// Strings, numbers and other values are shared; a mutable one changed through the copy
		// also changes in the original.
		return value;
	}
}
