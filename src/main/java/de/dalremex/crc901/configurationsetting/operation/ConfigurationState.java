package de.dalremex.crc901.configurationsetting.operation;

import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.LiteralSet;
import jaicore.logic.fol.structure.VariableParam;
import jaicore.logic.fol.util.LogicUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A ConfigurationState represents a set of configuration objects and logical
 * literals that need to hold in a valid state of the configuration algorithm.
 */
public class ConfigurationState {
	/** logger of this class */
	private static Logger logger = LoggerFactory.getLogger(ConfigurationState.class);

	/** condition set */
	private final LiteralSet condition;
	/** set of the known variableParams. */
	private final Set<VariableParam> knownVariableParams;

	/** Constructs an empty ConfigurationState. */
	public ConfigurationState() {
		condition = new LiteralSet();
		knownVariableParams = new HashSet<>();
	}

	/**
	 * Copy constructor. A null argument gives an empty state with a warning instead of an
	 * exception. The params are copied into a new set and the condition into a new LiteralSet, so
	 * adding to either state later does not change the other.
	 */
	public ConfigurationState(final ConfigurationState pConfigurationStateToCopy) {
		knownVariableParams = new HashSet<>();
		if (pConfigurationStateToCopy != null) {
			knownVariableParams.addAll(pConfigurationStateToCopy.knownVariableParams);
			condition = new LiteralSet(pConfigurationStateToCopy.getCondition());
		} else {
			condition = new LiteralSet();
			logger.warn("The passed parameter to create this ConfigurationState was null. "
					+ "Thus, created empty ConfigurationState instead.");
		}
	}

	/**
	 * Constructs a new ConfigurationState from the specified
	 * ConfigurationState and using the specified wrapper. The wrapper is used
	 * to map the VariableParam's of the specified ConfigurationState to other
	 * VariableParam's.
	 *
	 * @param pConfigurationState The configuration state to use as template for
	 *            the construction of the ConfigurationState.
	 * @param pWrapperMappingToApply This mapping is used to substitute the
	 *            VariableParam's contained in the specified
	 *            ConfigurationState.
	 */
	public ConfigurationState(final ConfigurationState pConfigurationState, final Map<VariableParam, VariableParam> pWrapperMappingToApply) {
		// A null state is rejected here, unlike in the copy constructor. Params with no entry in
		// the mapping are kept unchanged. The mapping must be non-null whenever the state has
		// params.
		if (pConfigurationState != null) {
			knownVariableParams = new HashSet<>();
			for (VariableParam varInState : pConfigurationState.getVariableParams()) {
				VariableParam varToAddToNewState = pWrapperMappingToApply.get(varInState);
				if (varToAddToNewState == null) {
					varToAddToNewState = varInState;
				}
				knownVariableParams.add(varToAddToNewState);
			}
			condition = new LiteralSet(pConfigurationState.getCondition(), pWrapperMappingToApply);
		} else {
			throw new IllegalArgumentException("The null object is not a legal ConfigurationState reference");
		}
	}

	/**
	 * Adds a variable param to the set of available parameters at this
	 * service/configuration state.
	 *
	 * @param newParameter The <code>VariableParam</code> to add
	 * @return The object itself (used for constructor pattern).
	 */
	public ConfigurationState addVariableParam(final VariableParam newParameter) {
		if (newParameter != null) {
			knownVariableParams.add(newParameter);
		} else {
			throw new IllegalArgumentException("Null objects are no valid VariableParam's.");
		}
		return this;
	}

	/**
	 * Adds a literal to the state-condition and adds all literal-parameters to
	 * the set of known params.
	 *
	 * @param newLiteral The <code>Literal</code> to add.
	 * @return The object itself (used for constructor pattern).
	 */
	public ConfigurationState addLiteral(final Literal newLiteral) {
		if (newLiteral != null) {
			// Variables are registered before the literal, so literals added through this method
			// never carry unknown variables.
			for (VariableParam paramInLiteral : newLiteral.getVariableParams()) {
				addVariableParam(paramInLiteral);
			}
			condition.add(newLiteral);
		} else {
			throw new IllegalArgumentException("Null objects are no valid Literals");
		}
		return this;
	}

	/**
	 * Adds all literals from the collection to the condition of the state and
	 * all params to the set of knownParams.
	 *
	 * @param literalsToAdd The collection of literal to add.
	 * @return Returns a reference to the same object, to allow methods to be
	 *         chained.
	 */
	public ConfigurationState addAll(final Collection<Literal> literalsToAdd) {
		// A null element throws partway through, and the literals before it stay added.
		for (Literal l : literalsToAdd) {
			addLiteral(l);
		}

		return this;
	}

	/**
	 * Adds all parameters from the collection into the state's parameter-set.
	 *
	 * @param variablesToAdd Collection of VariableParam's to add to the state.
	 * @return Returns a reference to the same object, to allow methods to be
	 *         chained.
	 */
	public ConfigurationState addAllVars(final Collection<VariableParam> variablesToAdd) {
		for (VariableParam var : variablesToAdd) {
			addVariableParam(var);
		}

		return this;
	}

	/**
	 * Matches any parameter of a literal, not only variables. The param itself stays in the known
	 * params. Matches are collected first so the condition is not changed while it is being
	 * iterated.
	 */
	public ConfigurationState removeLiteralsWithParam(final VariableParam param) {
		final Collection<Literal> toRemove = new LinkedList<>();
		for (Literal l : condition) {
			if (l.getParameters().contains(param)) {
				toRemove.add(l);
			}
		}
		condition.removeAll(toRemove);

		return this;
	}

	/**
	 * Adds the variable parameters and literals from the other configuration
	 * state in this. The other state is consumed by this and therefor can be
	 * discarded after it was added to this.
	 *
	 * @param other Other state to add to this state.
	 * @return Returns a reference to the same object, to allow methods to be
	 *         chained.
	 */
	public ConfigurationState consumeOtherState(final ConfigurationState other) {
		// Params are added first, then the literals, which re-register their own variables. The
		// other state is only read, never modified.
		for (VariableParam otherParameter : other.getVariableParams()) {
			addVariableParam(otherParameter);
		}
		addAll(other.getCondition());
		return this;
	}

	/** @return all available variable parameters. */
	public Set<VariableParam> getVariableParams() {
		// Returns the live set, so changes made by the caller change this state.
		return knownVariableParams;
	}

	/** @return set of all known parameters (by variables and by literals). */
	public Set<LiteralParam> getAllParams() {
		final Set<LiteralParam> setOfAllParams = condition.getParameters();
		setOfAllParams.addAll(knownVariableParams);
		return setOfAllParams;
	}

	/**
	 * Returns if and only if this state is guaranteed to hold if the other
	 * state holds.
	 *
	 * @param other Other configuration state.
	 * @return True if all variable parameters and literals of this state are
	 *         contained in the other state.
	 */
	public boolean impliedBy(final ConfigurationState other) {
		// check if all parameters from this state are in the other state
		for (VariableParam param : getVariableParams()) {
			// Containment is purely syntactic, so a literal that follows logically but is not
			// listed makes this false. An empty state is implied by every state.
			if (!other.getVariableParams().contains(param)) {
				return false;
			}
		}

		// check if all literals of this are contained in the other
		if (!other.getCondition().containsAll(new LiteralSet(getCondition()))) {
			return false;
		}
		return true;
	}

	/**
	 * @return Returns a reference to the state's condition.
	 */
	public LiteralSet getCondition() {
		// Live reference. Literals added directly to it skip the variable registration done by
		// addLiteral.
		return condition;
	}

	/**
	 * Not implemented yet.
	 *
	 * @param literalsToPrune Literals that should be tested and pruned if
	 *            necessary
	 * @throws UnsupportedOperationException always
	 */
	public ConfigurationState pruneStateWithLiterals(final LiteralSet literalsToPrune) {
		logger.error("The called method pruneStateWithLiterals() is not yet implemented.");
		throw new UnsupportedOperationException("Not yet implemented!"); // XXX implement method
	}

	@Override
	public String toString() {
		// Output looks like "[{a,b} | p(a)&q(b)]". Element order follows set iteration.
		StringBuilder sb = new StringBuilder();
		sb.append("[{");
		boolean firstListElement = true;
		for (VariableParam param : knownVariableParams) {
			if (firstListElement) {
				firstListElement = false;
			} else {
				sb.append(",");
			}
			sb.append(param.toString());
		}
		sb.append("} | ");
		firstListElement = true;
		for (Literal lit : condition) {
			if (firstListElement) {
				firstListElement = false;
			} else {
				sb.append("&");
			}
			sb.append(lit.toString());
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Returns a copy of this ConfigurationState whose condition no longer
	 * contains the given literal; the known variable parameters are kept.
	 *
	 * @param possibleBranchingCondition Literal to leave out of the copy.
	 * @return Copy of this configuration state without the given literal.
	 */
	public ConfigurationState withoutLiteral(final Literal possibleBranchingCondition) {
		// Built through addAll and addAllVars, so a param that appeared only in the removed
		// literal is still kept. Removal depends on literal equality.
		final ConfigurationState reducedCopyOfState = new ConfigurationState()
				.addAll(LogicUtil.differenceOfLiteralSets(condition, new LiteralSet(possibleBranchingCondition)))
				.addAllVars(knownVariableParams);
		return reducedCopyOfState;
	}
}
