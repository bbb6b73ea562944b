/* Stand-in for the jaicore library (jaicore.order): written from the callers in this project. */
package jaicore.order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A set with a partial order on its elements. */
public class PartialOrderedSet<E> extends LinkedHashSet<E> {
	private static final long serialVersionUID = 1L;
	private final Map<E, Set<E>> successors = new HashMap<>();

	/** Adds both elements and orders a before b; an order that would make a cycle is refused. */
	public void addABeforeB(final E a, final E b) {
		if (!this.allowsABeforeB(a, b)) {
			throw new IllegalStateException(b + " is already before " + a);
		}
		this.add(a);
		this.add(b);
		this.successors.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
	}

	/** @return true iff b is not (transitively) before a */
	public boolean allowsABeforeB(final E a, final E b) {
		return !this.isBefore(b, a, new LinkedHashSet<>());
	}

	private boolean isBefore(final E a, final E b, final Set<E> visited) {
		for (E next : this.successors.getOrDefault(a, Set.of())) {
			if (next.equals(b) || (visited.add(next) && this.isBefore(next, b, visited))) {
				return true;
			}
		}
		return false;
	}

	/** @return the elements in an order that keeps every recorded pair, otherwise in insertion order */
	public List<E> getTotalOrder() {
		List<E> order = new ArrayList<>();
		Set<E> rest = new LinkedHashSet<>(this);
		while (!rest.isEmpty()) {
			E next = rest.stream().filter(e -> rest.stream().noneMatch(o -> this.successors.getOrDefault(o, Set.of()).contains(e))).findFirst().get();
			order.add(next);
			rest.remove(next);
		}
		return order;
	}

	/** Adds the elements and the order of the other set to this one. */
	public void merge(final PartialOrderedSet<? extends E> other) {
		this.addAll(other);
		other.successors.forEach((a, bs) -> bs.forEach(b -> this.addABeforeB(a, b)));
	}
}
