/* Stand-in for the jaicore library (jaicore.basic): written from the callers in this project. */
package jaicore.basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Operations on collections that build new collections and leave their arguments unchanged. */
public class SetUtil {

	private SetUtil() {
	}

	/** A pair of two values. */
	public static class Pair<X, Y> {
		private final X x;
		private final Y y;

		public Pair(final X x, final Y y) {
			this.x = x;
			this.y = y;
		}

		public X getX() {
			return this.x;
		}

		public Y getY() {
			return this.y;
		}
	}

	/** @return the elements of a and of b, each once */
	public static <S, T extends S, U extends S> Collection<S> union(final Collection<T> a, final Collection<U> b) {
		Collection<S> union = new LinkedHashSet<>(a);
		union.addAll(b);
		return union;
	}

	/** @return the elements of a that b contains, in a's order */
	public static <S, T extends S> Collection<S> intersection(final Collection<T> a, final Collection<?> b) {
		Collection<S> intersection = new ArrayList<>();
		for (T t : a) {
			if (b.contains(t)) {
				intersection.add(t);
			}
		}
		return intersection;
	}

	/** @return the elements of a that b does not contain, in a's order */
	public static <S, T extends S> Collection<S> difference(final Collection<T> a, final Collection<?> b) {
		Collection<S> difference = new ArrayList<>();
		for (T t : a) {
			if (!b.contains(t)) {
				difference.add(t);
			}
		}
		return difference;
	}

	/** @return all pairs of an element of a and an element of b (null elements included) */
	public static <S, T> Collection<Pair<S, T>> cartesianProduct(final Collection<S> a, final Collection<T> b) {
		Collection<Pair<S, T>> product = new ArrayList<>();
		for (S s : a) {
			for (T t : b) {
				product.add(new Pair<>(s, t));
			}
		}
		return product;
	}

	public static <K, V> Collection<Map<K, V>> allTotalMappings(final Collection<K> domain, final Collection<V> range) throws InterruptedException {
		return allMappings(domain, range, true, false, false);
	}

	/** @return all partial mappings, the empty one included */
	public static <K, V> Collection<Map<K, V>> allPartialMappings(final Collection<K> domain, final Collection<V> range) throws InterruptedException {
		return allMappings(domain, range, false, false, false);
	}

	/**
	 * @return all mappings from the domain to the range: partial ones (the empty map included) unless
	 *         only total ones are asked for, only injective or surjective ones if asked for.
	 */
	public static <K, V> Collection<Map<K, V>> allMappings(final Collection<K> domain, final Collection<V> range, final boolean totalOnly, final boolean injectiveOnly, final boolean surjectiveOnly)
			throws InterruptedException {
		Collection<Map<K, V>> mappings = new ArrayList<>();
		extend(new ArrayList<>(new LinkedHashSet<>(domain)), 0, new LinkedHashSet<>(range), new HashMap<>(), !totalOnly, injectiveOnly, m -> true, mappings);
		if (surjectiveOnly) {
			mappings.removeIf(m -> !new HashSet<>(m.values()).containsAll(range));
		}
		return mappings;
	}

	/** @return all total and injective mappings that satisfy the constraint, which is checked on each partial mapping on the way */
	public static <K, V> Collection<Map<K, V>> allTotalAndInjectiveMappingsWithConstraint(final Collection<K> domain, final Collection<V> range, final Predicate<Map<K, V>> constraint)
			throws InterruptedException {
		Collection<Map<K, V>> mappings = new ArrayList<>();
		extend(new ArrayList<>(new LinkedHashSet<>(domain)), 0, new LinkedHashSet<>(range), new HashMap<>(), false, true, constraint, mappings);
		return mappings;
	}

	private static <K, V> void extend(final List<K> domain, final int index, final Collection<V> range, final Map<K, V> map, final boolean partial, final boolean injective,
			final Predicate<Map<K, V>> constraint, final Collection<Map<K, V>> mappings) throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		if (index == domain.size()) {
			mappings.add(new HashMap<>(map));
			return;
		}
		K key = domain.get(index);
		if (partial) {
			extend(domain, index + 1, range, map, partial, injective, constraint, mappings);
		}
		for (V value : range) {
			if (injective && map.containsValue(value)) {
				continue;
			}
			map.put(key, value);
			if (constraint.test(map)) {
				extend(domain, index + 1, range, map, partial, injective, constraint, mappings);
			}
			map.remove(key);
		}
	}
}
