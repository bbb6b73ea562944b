package de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stores a subset of the specification of the domain as propositional horn
 * rules.
 */
public class PropFormula implements Iterable<PropHornRule> {

	/**
	 * Guards replacement of ruleSet. A set handed to an iterator is never modified again, because
	 * add installs a copy before adding to it.
	 */
	private Lock mutexLock = new ReentrantLock();

	private Set<PropHornRule> ruleSet = new HashSet<>();

	public boolean add(final PropHornRule ruleToAdd) {

		boolean returnValue = false;
		mutexLock.lock();
		try {
			// A rule equal to one already held is not added, the set is not copied, and false is
			// returned.
			if (!ruleSet.contains(ruleToAdd)) {
				// copy on write, so that iterators handed out earlier stay valid
				ruleSet = new HashSet<>(ruleSet);
				returnValue = ruleSet.add(ruleToAdd);
			}
		} finally {
			mutexLock.unlock();
		}

		return returnValue;
	}

	@Override
	public Iterator<PropHornRule> iterator() {

		Iterator<PropHornRule> iterator = null;
		mutexLock.lock();
		try {
			// The iterator covers the set as it was here. Rules added later are not visited, and
			// iteration runs without holding the lock.
			iterator = ruleSet.iterator();
		} finally {
			mutexLock.unlock();
		}

		return iterator;
	}
}
