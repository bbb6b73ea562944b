package de.dalremex.crc901.basicconfigurator.core.phase.astar.backward;

import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.VariableParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util class that contains different methods for the calculation of successor
 * nodes. One main method performs the calculation of all theoretically
 * possible mappings between parameter sets. Some methods are utility methods
 * that produces mappings between variables because variables are used the
 * following way. A node/state in the search space consists of a set of already
 * instatiated parameters. Free variables are represented by literals of the
 * type newVar0, newVar1 etc. Accordingly, every parameter that is used as input
 * parameter for a service and should be mapped to a state that consists of free
 * variables is either mapped to free literals or to the set of all possible
 * free variables. The exact calculations can be seen in the methods
 * getAllMappingsBetweenParameterSets, getAllTotalMappingsBetweenNewVariables and
 * getAllTotalAndInjectiveMappingsBetweenNewVariablesForSmallSets.
 *
 */
public class BackwardSuccessorNodeUtil {
	private static final Logger logger = LoggerFactory.getLogger(BackwardSuccessorNodeUtil.class);
	private static final String NEW_VAR_NAME = "newVar";
	/**
	 * Type-filtered mappings keyed by the pair of input collections. It is only accessed inside
	 * the synchronized getAllMappingsBetweenParameterSets.
	 */
	private static Map<ParamSetPair, Set<Map<VariableParam, LiteralParam>>> mappingCache = new HashMap<>();

	/**
	 *
	 * Computes all possible mappings between the variables/parameters of an
	 * operation and the literals of the preconditions. This is possible since an
	 * operation is assumed to incorporate a conjunctive precondition that can be
	 * seen as a set of literals and a set of input parameters that can be seen as a
	 * set of free variables. Two things are to be done notes:
	 * <ol>
	 * <li>Find partial mappings between free variables and literals.</li>
	 * <li>Find a mapping that ensures the type correctness of the operation. For
	 * e.g. a service needs an input of type FormulaDIMACS but is only available an
	 * input of field FormulaCNF, it is wrong to say the service is invocable.</li>
	 * </ol>
	 *
	 * @param a
	 *            The input parameters of all operations that should be checked if
	 *            they are invocable given the literals in 'b'.
	 * @param b
	 *            The list of potential preconditions.
	 *
	 * @return All mappings between parameters and literals whose types are
	 *         compatible.
	 * @throws InterruptedException
	 */
	public static synchronized Set<Map<VariableParam, LiteralParam>> getAllMappingsBetweenParameterSets(
			Collection<VariableParam> a, Collection<LiteralParam> b) throws InterruptedException {

		// ParamSetPair is a non-static inner class, so an outer instance is needed just to
		// construct it.
		ParamSetPair pair = new BackwardSuccessorNodeUtil().new ParamSetPair(a, b);

		Set<Map<VariableParam, LiteralParam>> mappingSpace;
		if (!mappingCache.containsKey(pair)) {
			logger.trace("Starting computation for partial mappings between {} and {}.", a, b);
			// These mappings may be partial. Only the entries present in a map are type-checked
			// below.
			Collection<Map<VariableParam, LiteralParam>> allPartialMappings = SetUtil.allMappings(a, b, false, false,
					false);
			logger.trace(
					"Computed the following partial mappings: {}. Now Filtering according to types of the parameters.",
					allPartialMappings);

			Set<Map<VariableParam, LiteralParam>> filteredMappings = new HashSet<>();

			for (Map<VariableParam, LiteralParam> mappingToCheck : allPartialMappings) {
				boolean typesValid = true;
				for (VariableParam keyParam : mappingToCheck.keySet()) {

					// An entry is accepted when either type is a sub- or supertype of the other,
					// so the test is symmetric. A single incompatible entry rejects the whole
					// mapping.
					if (!(keyParam.getType().isSubTypeOf(mappingToCheck.get(keyParam).getType())
							|| keyParam.getType().isSuperTypeOf(mappingToCheck.get(keyParam).getType()))) {
						typesValid = false;
						logger.trace(
								"Outsorting mapping {} due to type incompatibiliy. Here, {} cannot be used as input for {}.",
								mappingToCheck, mappingToCheck.get(keyParam).getType(), keyParam.getType());
						break;
					}
				}
				if (typesValid) {
					filteredMappings.add(mappingToCheck);
				}
			}

			logger.trace("The following mappings remain: {}", filteredMappings);
			mappingSpace = filteredMappings;
		} else {
			logger.trace("Reading partial mappings between {} and {} from cache.", a, b);
			mappingSpace = mappingCache.get(pair);
		}

		logger.trace("Finished computation for partial mappings between {} and {}.", a, b);
		for (Map<VariableParam, LiteralParam> computedMapping : mappingSpace) {
			logger.trace(computedMapping.toString());
		}

		return mappingSpace;
	}

	/**
	 * Cache key. Equality and hash come from the two collections' own equals and hashCode, so a
	 * List and a Set with the same elements do not match. The collections must not change while
	 * used as a key.
	 */
	private final class ParamSetPair {
		Collection<VariableParam> a;
		Collection<LiteralParam> b;

		public ParamSetPair(Collection<VariableParam> a, Collection<LiteralParam> b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((a == null) ? 0 : a.hashCode());
			result = prime * result + ((b == null) ? 0 : b.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ParamSetPair other = (ParamSetPair) obj;
			if (other.a.equals(a) && other.b.equals(b))
				return true;
			return false;
		}
	}

	/**
	 * Shared by all calls and threads, so generated names never repeat within one run. The counter
	 * is never reset.
	 */
	private static AtomicInteger latestVarNumber = new AtomicInteger(0);

	/**
	 * Maps each of the given variables to a fresh variable of the same type whose
	 * name is neither among the existing variables nor already used in the
	 * mapping. This is part of the task of finding a new successor state.
	 *
	 * @param varsToBeMapped
	 *            The free variables in the successor node that is produced for a
	 *            certain operation.
	 * @param existingVars
	 *            Variables that have already been used for other operations.
	 * @return The mapping from the given variables to the fresh ones.
	 */
	public static Map<VariableParam, VariableParam> createMappingForNewVariables(
			Collection<VariableParam> varsToBeMapped, Set<VariableParam> existingVars) {
		Map<VariableParam, VariableParam> mapping = new HashMap<>();
		for (VariableParam param : varsToBeMapped) {
			VariableParam newVar;
			// Draws names until one is found that is neither in existingVars nor already handed
			// out in this call. The counter advances on every draw, including rejected ones. For
			// example, if newVar3 is taken, the next parameter gets newVar4 or later.
			do {
				newVar = new VariableParam(NEW_VAR_NAME + latestVarNumber.getAndIncrement(), param.getType());
			} while (existingVars.contains(newVar) || mapping.containsValue(newVar));
			mapping.put(param, newVar);
		}
		return mapping;
	}

	/**
	 * Maps the variables created during search among the given parameters to the named variables
	 * in all type-compatible ways (see getAllMappingsBetweenParameterSets).
	 *
	 * @param params
	 *            The parameters of a state that are not among its named variables.
	 * @param namedVars
	 *            Named variables that could stand for the created ones.
	 * @param totalOnly
	 *            Whether only mappings of all created variables are wanted.
	 * @return The type-compatible mappings.
	 * @throws InterruptedException
	 */
	public static Set<Map<VariableParam, LiteralParam>> createMappingsOfUnnamedVariablesToNamedVariables(
			Collection<LiteralParam> params, Collection<VariableParam> namedVars, boolean totalOnly) throws InterruptedException {
		Set<VariableParam> unnamedVars = getCreatedVariableParamsOfState(params.stream().filter(p -> p instanceof VariableParam)
				.map(p -> (VariableParam) p).collect(Collectors.toList()));
		Set<Map<VariableParam, LiteralParam>> mappings = new HashSet<>(getAllMappingsBetweenParameterSets(unnamedVars, new ArrayList<>(namedVars)));
		if (totalOnly) {
			mappings.removeIf(map -> map.size() < unnamedVars.size());
		}
		return mappings;
	}

	/**
	 * Return all variables of a set of parameters that are added to the current
	 * state during search.
	 *
	 * @param params
	 *            The considered set of parameters.
	 * @return The subset of all variables that have been added during search
	 */
	public static Set<VariableParam> getCreatedVariableParamsOfState(Collection<VariableParam> params) {
		Set<VariableParam> sub = new HashSet<>();
		for (VariableParam p : params) {
			// Any variable whose name starts with the prefix counts as created during search,
			// including input parameters that happen to be named that way.
			if (p.getName().startsWith(NEW_VAR_NAME)) {
				sub.add(p);
			}
		}
		return sub;
	}

	/**
	 * Calculates all mappings by checking each possible mapping individually. This
	 * method should be used in case only few valid mappings are expected as it
	 * insert the new found mapping as soon as possible.
	 *
	 * @param setA
	 *            The domain set.
	 * @param setB
	 *            The target set.
	 * @return All successful mappings satisfying the type constraint
	 * @throws InterruptedException
	 *             if the process is interrupted during this expensive computation
	 */
	public static Collection<Map<VariableParam, VariableParam>> getAllTotalAndInjectiveMappingsBetweenNewVariablesForSmallSets(
			Collection<VariableParam> setA, Collection<VariableParam> setB) throws InterruptedException {
		Collection<Map<VariableParam, VariableParam>> output = new HashSet<>();
		// Only the search-created variables of both sides are mapped. A mapping is kept only if
		// every variable maps to one of exactly the same type, which is stricter than the
		// sub/supertype test above.
		Collection<Map<VariableParam, VariableParam>> varMaps = SetUtil.allMappings(getCreatedVariableParamsOfState(setA),
				getCreatedVariableParamsOfState(setB), true, true, false);
		for (Map<VariableParam, VariableParam> map : varMaps) {
			boolean allVarsCorrect = true;
			for (VariableParam key : map.keySet()) {
				if (!key.getType().equals(map.get(key).getType())) {
					allVarsCorrect = false;
					break;
				}
			}
			if (allVarsCorrect) {
				output.add(map);
			}
		}
		return output;
	}

	public static Collection<Map<VariableParam, VariableParam>> getAllTotalMappingsBetweenNewVariables(
			Collection<VariableParam> setA, Collection<VariableParam> setB) throws InterruptedException {
		// The power counts all functions from setA to setB. Below 5000, full enumeration followed
		// by filtering is used; for example, 4 targets and 6 sources give 4096. The count uses the
		// full sets, not only the created variables.
		if (Math.pow(setB.size(), setA.size()) < 5000) {
			return getAllTotalAndInjectiveMappingsBetweenNewVariablesForSmallSets(setA, setB);
		} else {
			return SetUtil.allTotalAndInjectiveMappingsWithConstraint(
					getCreatedVariableParamsOfState(setA), getCreatedVariableParamsOfState(setB), map -> {
						for (VariableParam key : map.keySet()) {
							if (!key.getType().equals(map.get(key).getType())) {
								return false;
							}
						}
						return true;
					});
		}
	}
}
