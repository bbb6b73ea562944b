package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import com.google.common.collect.ImmutableSet;

import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A binding beta of a partial plan (A, O, L, B) in a POP algorithm is set of canonic expressions '[X ]Y' and '[X ] :Y', where X and Y are elements of a space of
 * "object identifiers" and are from the same signature as Y. A binding beta satisfies a canonic expression e, denoted by "beta ? e", iff [beta(X )] = Y
 * or [beta(X )]!:Y, respectively, where [] denotes an equivalence class, i.e.
 * <pre>
 * beta := {[i_0] | i_0 in OI}
 * OI := "object identifiers"
 * </pre>
 *
 */
public class Binding {
	private final static Logger logger = LoggerFactory.getLogger(Binding.class);

	/**
	 * A class for a sets of bound canonic expressions
	 */
	private class EQClass {

		/**
		 * Items are immutable, so a class is never altered in place; merging builds a new EQClass
		 * and replaces the old ones. EQClass keeps Object equality, so sets, maps and the merge
		 * check compare classes by identity.
		 */
		private final ImmutableSet<PopVariableParam> items;

		EQClass(final EQClass ec) {
			ImmutableSet.Builder<PopVariableParam> b = ImmutableSet.builder();
			b.addAll(ec.items);
			this.items = b.build();
		}

		EQClass(final Set<PopVariableParam> items) {
			ImmutableSet.Builder<PopVariableParam> b = ImmutableSet.builder();
			b.addAll(items);
			this.items = b.build();
		}

		EQClass(final PopVariableParam item) {
			this.items = ImmutableSet.of(item);
		}

		@Override
		public String toString() {
			return this.items.toString();
		}
	}

	// the set of equivalence classes described by this binding
	private final Collection<EQClass> equivalenceClasses = new HashSet<>();
	// a lookup table that maps a param to the equivalence class
	private final Map<PopVariableParam, EQClass> membershipOfParams = new HashMap<>();
	/**
	 * Maps a parameter to the output parameter of its class; parameters whose class has no output
	 * have no entry.
	 */
	private final Map<PopVariableParam, PopVariableParam> supplierMap = new HashMap<>();

	/**
	 *
	 * Constructors
	 *
	 */
	public Binding() {
	}

	public Binding(final Collection<PopVariableParam> pVars) {
		this.addVars(pVars);
	}

	/**
	 * Deep copy with fresh EQClass objects, so merges on this binding never change b's lookup
	 * table. The supplier is mapped for every other member, not for itself.
	 */
	public Binding(final Binding b) {
		for (EQClass ec : b.equivalenceClasses) {
			EQClass copy = new EQClass(ec);
			PopVariableParam supplier = null;
			for (PopVariableParam param : copy.items) {
				this.membershipOfParams.put(param, copy);
				if (param.isOutput()) {
					supplier = param;
				}
			}
			this.equivalenceClasses.add(copy);

			if (supplier != null) {
				for (PopVariableParam param : copy.items) {
					if (param != supplier) {
						this.supplierMap.put(param, supplier);
					}
				}
			}
		}
	}

	/**
	 * Shares b1's class objects, which is possible only because classes are immutable and replaced
	 * on merge, and copies its suppliers. The classes of b2 are then merged in as in addBinding.
	 */
	public Binding(final Binding b1, final Binding b2) {
		this.equivalenceClasses.addAll(b1.equivalenceClasses);
		this.membershipOfParams.putAll(b1.membershipOfParams);
		this.supplierMap.putAll(b1.supplierMap);

		this.addBinding(b2);
	}

	public void addVars(final Collection<PopVariableParam> pParams) {
		for (PopVariableParam param : pParams) {
			this.addVar(param);
		}
	}

	/**
	 * Each parameter may enter only once; it starts as a singleton class.
	 */
	public void addVar(final PopVariableParam param) {
		if (this.isParamDefined(param)) {
			throw new IllegalArgumentException("The parameter " + param + " is already contained in the binding.");
		}

		EQClass ec = new EQClass(param);
		this.membershipOfParams.put(param, ec);
		this.equivalenceClasses.add(ec);
	}

	/**
	 * Checks, whether c1 and c2 have a common element
	 *
	 * @param c1
	 *            The first Equivalence-Class
	 * @param c2
	 *            The second Equivalence-Class
	 * @return true, iff the intersection is not empty, false otherwise
	 */
	private boolean checkWetherTwoEquivalenceClassesHaveACommonElement(final EQClass c1, final EQClass c2) {
		return !SetUtil.intersection(c1.items, c2.items).isEmpty();
	}

	/**
	 * Binds p1 and p2.
	 * @param p1
	 * @param p2
	 */
	public void bindVars(final PopVariableParam p1, final PopVariableParam p2) {
		// Both parameters must be known. Binding a parameter to one already in its class,
		// including itself, leaves the binding unchanged.
		if (p1 == null || p2 == null) {
			throw new IllegalArgumentException("Equivalence classes of binding must not contain null values! p1: " + p1 + "; p2: " + p2);
		}
		Collection<PopVariableParam> vars = this.membershipOfParams.keySet();
		if (!vars.contains(p1) || !vars.contains(p2)) {
			throw new IllegalArgumentException("vars are not known in the binding " + this + ". p1: " + p1 + "; p2: " + p2);
		}

		EQClass m1 = this.getEquivalenceClassOfParam(p1);
		EQClass m2 = this.getEquivalenceClassOfParam(p2);

		this.mergeEquivalenceClasses(m1, m2);

		this.validateBinding();
	}

	/**
	 * This method computes the new binding by merging two equivalence classes.
	 *
	 * @param ec1
	 *            The first Equivalence-Class for Merging
	 * @param ec2
	 *            The second Equivalence-Class for Merging
	 * @return the resulting equivalence class, which replaces ec1 and ec2
	 */
	private EQClass mergeEquivalenceClasses(final EQClass ec1, final EQClass ec2) {
		// Identity check, so merging a class with itself is a no-op rather than a remove followed
		// by an add.
		if (ec1.equals(ec2)) {
			return ec1;
		}

		// The backups feed the error log only; on failure the binding keeps its transformed state.
		Binding backupOfThis = new Binding(this);
		EQClass backupOfEC = new EQClass(ec1);

		/* check whether the two classes can be merged */
		PopVariableParam supplierOfEC1 = this.getSupplierOfEquivalenceClass(ec1.items);
		PopVariableParam supplierOfEC2 = this.getSupplierOfEquivalenceClass(ec2.items);

		// A class may hold at most one output. Two classes sharing the same output object may
		// still merge.
		if (supplierOfEC1 != null && supplierOfEC2 != null && supplierOfEC1 != supplierOfEC2) {
			throw new IllegalArgumentException("Cannot merge classes " + ec1 + " and " + ec2 + " because both contain an output, which are, however, different.");
		}

		Collection<Type> possibleSubtypesForOutputInEC1 = PopUtil.getCommonSubtypesOfParameters(ec1.items);
		Collection<Type> possibleSubtypesForOutputInEC2 = PopUtil.getCommonSubtypesOfParameters(ec2.items);

		// Every member must admit a common type. For example, member types {A,B} and {B,C} merge,
		// while {A} and {C} are rejected.
		if (SetUtil.intersection(possibleSubtypesForOutputInEC1, possibleSubtypesForOutputInEC2).isEmpty()) {
			throw new IllegalArgumentException("Cannot merge classes " + ec1 + " and " + ec2 + " because they have no common subtype for all elements.");
		}

		Set<PopVariableParam> itemsInMerged = new HashSet<>();
		itemsInMerged.addAll(ec1.items);
		itemsInMerged.addAll(ec2.items);

		EQClass mergeResult = new EQClass(itemsInMerged);

		// Every member, the supplier included, is mapped to the supplier of the merged class.
		PopVariableParam supplier = getSupplierOfEquivalenceClass(mergeResult.items);
		for (PopVariableParam p : itemsInMerged) {
			this.membershipOfParams.put(p, mergeResult);
			if (supplier != null) {
				this.supplierMap.put(p, supplier);
			}
		}

		logger.debug("removing {} and {} from and adding {} to {}", ec1, ec2, this.equivalenceClasses);
		// Removal is by identity. A class from another binding is not in this set, so removing it
		// has no effect.
		this.equivalenceClasses.remove(ec1);
		this.equivalenceClasses.remove(ec2);
		this.equivalenceClasses.add(mergeResult);

		try {
			this.validateBinding();
			return mergeResult;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Failed to merge {} and {} in {}. State after transformation: {}", backupOfEC, ec2, backupOfThis, this);
			throw e;
		}
	}

	/**
	 * Adds the equivalence classes of one binding B2 to this binding B1 by computing the intersection of the equivalence classes between B1 and B2
	 *
	 * - in equivalence classes of B1 and B2 without intersection, no changes will be performed
	 * 		-> this equivalence classes will be also part of the result binding (identical bindings of type [ci] = ci, which are not part of the binding of the plan step are ommitted)
	 * - if there is a intersection between two equivalence classes, the disjunctive union of its elements have to be added to the union binding
	 * - if there is a intersection between a equivalence class of B1 and B2, the disjunctive union of its elements has to be added
	 *
	 * @param b
	 */
	public void addBinding(final Binding b) {
		// Example: with this = {[a,b],[c]} and b = {[b,c,d]}, [a,b] and [c] are merged first, then
		// with [b,c,d], giving {[a,b,c,d]}. Classes of b with no common element are copied in
		// unchanged.
		logger.info("Adding binding {} to {}", b, this);
		Binding backup = new Binding(this);

		if (b.equivalenceClasses.contains(null)) {
			throw new IllegalStateException("Equivalence classes of binding must not contain null values!");
		}

		for (EQClass ecThat : b.equivalenceClasses) {
			/* check whether intersection between classes containing the same element exist */
			List<EQClass> classesWithCommonElements = new ArrayList<>();
			for (EQClass ecThis : this.equivalenceClasses) {
				if (this.checkWetherTwoEquivalenceClassesHaveACommonElement(ecThat, ecThis)) {
					classesWithCommonElements.add(ecThis);
				}
			}

			logger.debug("Equivalence class {} implies a merging with the following existing classes: {}", ecThat, classesWithCommonElements);

			if (classesWithCommonElements.isEmpty()) {
				EQClass ecThatCopied = new EQClass(ecThat);
				this.equivalenceClasses.add(ecThatCopied);
				/* determine supplier, if existing */
				PopVariableParam supplier = this.getSupplierOfEquivalenceClass(ecThatCopied.items);

				/* make mapping of parameters to the new equivalence class */
				for (PopVariableParam param : ecThatCopied.items) {
					this.membershipOfParams.put(param, ecThatCopied);
					if (supplier != null) {
						this.supplierMap.put(param, supplier);
					}
				}
			}

			/* if there are items in this binding, that have a common element, we merge them */
			else {
				// Each merge returns a new class, so the result must be carried forward rather
				// than reusing the list entries.
				EQClass mergeResult = classesWithCommonElements.get(0);
				for (int i = 1; i < classesWithCommonElements.size(); i++) {
					mergeResult = this.mergeEquivalenceClasses(mergeResult, classesWithCommonElements.get(i));
				}
				// ecThat belongs to b. Merging it adds its new parameters, such as d in the
				// example, to this binding's lookup table.
				this.mergeEquivalenceClasses(mergeResult, ecThat);
			}
		}

		try {
			this.validateBinding();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Failed to add binding {} to {}. State after transformation: {}", b, backup, this);
			throw e;
		}
	}

	private EQClass getEquivalenceClassOfParam(final PopVariableParam param) {
		if (!this.membershipOfParams.containsKey(param)) {
			throw new IllegalArgumentException("The parameter " + param + " is not contained in the binding!");
		}
		return this.membershipOfParams.get(param);
	}

	/**
	 * Every class must be valid, and every parameter in the lookup table must appear in exactly one
	 * class. The check costs params times classes.
	 */
	public void validateBinding() {
		for (EQClass eqClass : this.equivalenceClasses) {
			if (!this.validateEquivalenceClass(eqClass)) {
				throw new IllegalStateException("Invalid equivalence class " + eqClass);
			}
		}

		/* Check, whether every param occurs exactly once the binding */
		for (PopVariableParam param : this.getParams()) {
			boolean seen = false;
			for (EQClass ec : this.equivalenceClasses) {
				if (ec.items.contains(param)) {
					if (!seen) {
						seen = true;
						continue;
					} else {
						throw new IllegalStateException("Double occurrence of param " + param);
					}
				}
			}
			if (!seen) {
				throw new IllegalStateException("Param " + param + " is supposed to occur (was added once) but is not there anymore!");
			}
		}
	}

	/*
	 * Equivalence classes consist of canonical expressions of the form [i0] = i1, where i0 and i1 are object identifiers and i1 is a element of an equivalence class. Note that, we may drop the additional brackets [ ] if the context is clear, i.e. we write i0 =i1.
	 *
	 * An equivalence class is the subset of identifiers that are pairwise equivalent, e.g. the equivalence class for the expression [i0] = i1, [i0]=i2, [i0]=i3 can be written as [i0] = {i1, i2, i3}.
	 *
	 * The binding of a plan must not imply that an identifier can be the instance of two disjoint classes. For instance, [i0] = [i1] is only then valid, if the classes of i0 and i1 intersect. In general, for parameters with supertypes, the class is empty if a canonic expression between a object1 of class1 and a namespace2 of class2 exists, that cannot be logically satisfied, which means that both classes of namespace1 and the class of namespace1 are disjoint.
	 *
	 * I.e. in a equivalence calss there is only one instance. For operations and preconditions, this corresponds to the universal quantifier and for effects of the existential quantifier.
	 */
	private boolean validateEquivalenceClass(final EQClass eqClass) {
		// A member admits its own type and all its subtypes, as the merge check does. Example: A
		// with subtypes B and C gives {A,B,C}, and a member of type B gives {B}, so the
		// intersection is {B}.
		boolean outputSeen = false;
		List<Type> admissibleTypes = null;

		for (PopVariableParam param : eqClass.items) {
			/* max 1 output is allowed */
			if (param.isOutput()) {
				if (outputSeen) {
					return false;
				}
				outputSeen = true;
			}

			/* a non-empty subset of classes has to exist for all elements described by this equivalence class */
			List<Type> relaxedSubtypesOfThisParam = new ArrayList<>(param.getType().getAllSubTypes());
			relaxedSubtypesOfThisParam.add(param.getType());
			if (admissibleTypes ==  null) {
				admissibleTypes = new ArrayList<>(relaxedSubtypesOfThisParam);
			}
			else {
				admissibleTypes = new ArrayList<>(SetUtil.intersection(admissibleTypes, relaxedSubtypesOfThisParam));
			}
			if (admissibleTypes.isEmpty()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the first output found, or null if the collection has none. Classes built from a
	 * HashSet have no fixed order, so this relies on a class holding at most one output.
	 */
	public PopVariableParam getSupplierOfEquivalenceClass(final Collection<PopVariableParam> eqClass) {
		for (PopVariableParam p : eqClass) {
			if (p.isOutput()) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Returns null when the input's class has no output or the parameter is unknown.
	 */
	public PopVariableParam getSupplierForInput(final PopVariableParam param) {
		if (param.isOutput()) {
			throw new IllegalArgumentException("Suppliers cannot be determined for outputs!");
		}
		return this.supplierMap.get(param);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(this.equivalenceClasses);
		return sb.toString();
	}

	private boolean isParamDefined(final PopVariableParam param) {
		return this.membershipOfParams.containsKey(param);
	}

	/**
	 * This method returns the params that are part of this binding.
	 *
	 * @return Collection of the params
	 */
	public Collection<PopVariableParam> getParams() {
		// This is a live view of the lookup table, so it changes as parameters are added.
		return this.membershipOfParams.keySet();
	}

	public Collection<? extends ImmutableSet<PopVariableParam>> getBindings() {
		Collection<ImmutableSet<PopVariableParam>> bindings = new HashSet<>();
		for (EQClass ecclass : this.equivalenceClasses) {
			bindings.add(ecclass.items);
		}
		return bindings;
	}

	/**
	 * This method returns all params that are equivalent to the input.
	 *
	 * @param param
	 *            the param for which the equivalent ones shall be retrieved; it must be contained in the binding.
	 * @return the equivalent params
	 */
	public Collection<PopVariableParam> getEquivalentParams(final PopVariableParam param) {
		// A parameter that is not in the binding causes a NullPointerException here.
		return this.membershipOfParams.get(param).items;
	}
}
