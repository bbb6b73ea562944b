package de.dalremex.crc901.basicconfigurator.core.phase.astar.backward;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.phase.RequestFocalListConfig;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.OperationInvocationEdge;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.RuleApplicationEdge;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.discovery.MatchingSpecification;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.ConstantParam;
import jaicore.logic.fol.structure.HornRule;
import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.LiteralSet;
import jaicore.logic.fol.structure.Type;
import jaicore.logic.fol.structure.VariableParam;
import jaicore.logic.fol.util.LogicUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs backward search to resolve the user query
 * 
 */
public class BackwardConfigurationPhase extends AStarConfigurationPhase<ConfigurationNode> {

	/** Phase name. */
	private static final String PHASENAME = "State-based Backward Configuration Phase";

	/**
	 * Indicates whether the input mapping of newly created composite services shall be filled with available variables.
	 */
	private static final boolean FILLUP_INCOMING_INPUTMAPPINGS_WITH_KNOWNVARS = false;

	private static final Logger LOGGER = LoggerFactory.getLogger(BackwardConfigurationPhase.class);

	/** Upper bound of admissible orientation for processing of discovery results. */
	private static final int timeOrientationForResultProcessing = 500;

	/** Contains all times needed for processing a discovery result. */
	private final ConcurrentLinkedQueue<Long> resultProcessingTimes = new ConcurrentLinkedQueue<Long>();

	/** Counts the number of nodes that have been expanded. */
	private int nodesExpanded = 0;

	/**
	 * Obtains the start node of this phase.
	 * 
	 * @return The start node of this phase.
	 */
	@Override
	protected final ConfigurationNode getStartNode() {
		// Backward search starts from the query's effect with an empty non-functional vector.
		ConfigurationNode startNode = new ConfigurationNode(this.userQueryOperation.getEffect(), this.getCompositionDomain().getNFModule().newEmptyVector());
		LOGGER.trace("Creating start node: {}", startNode);
		return startNode;
	}

	/**
	 * Decides if <code>node</code> is a goal node.
	 * 
	 * @param node The node to check.
	 * @return <code>true</code> if the node state is a goal state of the search problem, <code>false</code> else.
	 */
	@Override
	protected final boolean isGoal(final ConfigurationNode node) {
		// The search ends when the remaining rest problem follows from what the user's
		// precondition already provides.
		return node.impliedBy(this.userQueryOperation.getPrecondition());
	}

	/**
	 * This method checks the similarity between the rest problem defined by the new node and an old rest problem that has been
	 * formulated by another node. If the new problem is harder or easier, this is communicated to the A* framework in order to re-use
	 * any previous search effort.
	 */
	@Override
	protected final RestProblemSimilarity getSimilarity(final ConfigurationNode pOldNode, final ConfigurationNode pNewNode) throws InterruptedException {

		ConfigurationState oldState = pOldNode.getKnowledgeOfConfigurationNode();
		ConfigurationState newState = pNewNode.getKnowledgeOfConfigurationNode();

		/* test if the currently known state is still contained in the rest problem description of a previous node */
		Collection<VariableParam> varsInOldState = oldState.getVariableParams();
		Collection<VariableParam> varsInNewState = newState.getVariableParams();
		LiteralSet oldPrecondition = oldState.getCondition();
		LiteralSet newPrecondition = newState.getCondition();
		// if a literal is not in the old state set, but in the new one, the previous problem cannot be easier than the new one.
		Set<String> oldPreconditionPropositional = oldPrecondition.toPropositionalSet();
		Set<String> newPreconditionPropositional = newPrecondition.toPropositionalSet();

		/* check whether there can be any dependency between the preconditions of the two nodes */
		if (!oldPreconditionPropositional.containsAll(newPreconditionPropositional) && !newPreconditionPropositional.containsAll(oldPreconditionPropositional)) {
			// NONE means neither node is reported as harder or easier than the other.
			return RestProblemSimilarity.NONE;
		} else {

			/* check the case where the new rest problem contains less variables. This indicates that the new problem is easier. */
			if (varsInOldState.size() >= varsInNewState.size()) {
				// Guards the enumeration of total mappings from new to old variables. For example,
				// 10 old and 5 new variables give 10^5 = 100000, which is above 50000, so the
				// result is NONE and no mapping is tried.
				if (Math.pow(varsInOldState.size(), varsInNewState.size()) > 50000) {
					return RestProblemSimilarity.NONE;
				}
				Collection<Map<VariableParam, VariableParam>> varMaps = BackwardSuccessorNodeUtil.getAllTotalMappingsBetweenNewVariables(varsInNewState, varsInOldState);
				for (Map<VariableParam, VariableParam> map : varMaps) {
					LiteralSet mappedNewPrecondition = new LiteralSet(newPrecondition, map);
					if (oldPrecondition.containsAll(mappedNewPrecondition)) {
						// EQUAL needs inclusion in both directions under the same mapping and as many
						// variables; with fewer variables the new problem is easier. The first
						// mapping that gives inclusion decides the result, and the remaining
						// mappings are not tried.
						RestProblemSimilarity similarity = mappedNewPrecondition.containsAll(oldPrecondition) && varsInOldState.size() == varsInNewState.size() ? RestProblemSimilarity.EQUAL
								: RestProblemSimilarity.NEW_IS_EASIER;
						if (similarity.equals(RestProblemSimilarity.EQUAL)) {
							LOGGER.info("Stating to A* that #{} is equally hard than #{}. This may lead to a prune of the new node!", pNewNode.getId(), pOldNode.getId());
						}
						return similarity;
					}
				}
				return RestProblemSimilarity.NONE;
			} else {

				// heuristically deactivate this test if the combinatorial explosion is just too high
				if (Math.pow(varsInOldState.size(), varsInNewState.size()) > 50000) {
					return RestProblemSimilarity.NONE;
				}

				/* check the case where the new rest problem contains more variables. This indicates that the new problem is harder. */
				Collection<Map<VariableParam, VariableParam>> varMaps = BackwardSuccessorNodeUtil.getAllTotalMappingsBetweenNewVariables(varsInOldState, varsInNewState);
				for (Map<VariableParam, VariableParam> map : varMaps) {
					LiteralSet mappedOldPrecondition = new LiteralSet(oldPrecondition, map);
					if (newPrecondition.containsAll(mappedOldPrecondition)) {
						LOGGER.debug("Stating to A* that #{} is harder than #{}. This may lead to a prune of the new node!", pNewNode.getId(), pOldNode.getId());
						return RestProblemSimilarity.NEW_IS_HARDER;
					}
				}
				return RestProblemSimilarity.NONE;
			}
		}
	}

	@Override
	protected void receivePruningNotification(final ConfigurationNode pNode) {
	}

	@Override
	protected void beforeNextStep() {
		this.updateWaitingList();
	}

	public BackwardConfigurationPhase(final CrcRequest pConfigurationRequest, final long phaseTimeOut, final CompositionDomain compDomain, final EventBus pEventBus,
			final WeightFunction<ConfigurationNode> g, final WeightFunction<ConfigurationNode> h, final TieBraker<ConfigurationNode> tiebraker, final int costvectorsize,
					final RequestFocalListConfig pRequestFocalListConfig, final boolean pPruningEnabled) {
		super(pConfigurationRequest, phaseTimeOut, compDomain, pEventBus, g, h, tiebraker, costvectorsize, pRequestFocalListConfig, pPruningEnabled);
	}

	/**
	 * Generates all successors of an expanded node
	 */
	@Override
	protected final void generateSuccessors(final ConfigurationNode current) throws InterruptedException {

		PathHandler pathHandler = this.getPathHandler(current);
		// Paired with the decrement at the end, or before an interrupt is passed on. isWorking
		// reports true while this counter is above zero.
		this.numberOfActiveRoutines.getAndAdd(1);

		LOGGER.info("Expanding node #{} with required interface {}", current.getId(), current.getKnowledgeOfConfigurationNode());

		/* compute successor states when rules are used, regardless of which services these rules refer to */
		Map<HornRule, ConfigurationState> options = RuleMatcher.matchRulesForState(current.getKnowledgeOfConfigurationNode(), this.getCompositionDomain());
		for (HornRule rule : options.keySet()) {
			ConfigurationState ruleState = options.get(rule);
			ConfigurationNode newNode = new ConfigurationNode(ruleState, new RuleApplicationEdge(rule), current.getNonFunctionalRequirements());
			LOGGER.info("Identified clause that can be used for expansion of #{}. Resulting node is #{}.", current.getId(), newNode.getId());
			try {
				pathHandler.addChild(newNode);
			} catch (InterruptedException e) {
				// The interrupt ends the expansion.
				this.numberOfActiveRoutines.getAndAdd(-1);
				throw e;
			}
			LOGGER.info("Added child node to #{}: Applied rule. Child node has id #{} and rest problem is {}. We have {} expanded nodes.", current.getId(), newNode.getId(),
					newNode.getKnowledgeOfConfigurationNode(), this.nodesExpanded);
		}
		// Incremented after the loop, so the log lines above show the count before this expansion.
		this.nodesExpanded++;
		this.updateWaitingList();

		LOGGER.info("Expansion of node #{} complete (except incoming discovery results).", current.getId());

		this.numberOfActiveRoutines.getAndAdd(-1);
	}

	/**
	 * Generates discovery requests to new node.
	 * 
	 * @param current The node to be used as an expanded node
	 * @return requests The requests that are generated by the new node
	 */
	@Override
	protected Set<CrcRequest> generateRequests(final ConfigurationNode current) {

		// Generate the discovery queries
		this.numberOfActiveRoutines.getAndAdd(1);

		PathHandler pathHandler = this.getPathHandler(current);

		// The path is walked only to build the debug message, so this cost only arises when debug
		// logging is on.
		if (LOGGER.isDebugEnabled()) {
			BackwardCompositionVisitor visitor = new BackwardCompositionVisitor(this.getCompositionDomain());
			pathHandler.visitPath(visitor);
			LOGGER.debug("Node #{} has currently built composition: {}", current.getId(), visitor.getBuiltComposition().toString());
		}

		/* for the state of the current node, build discovery request */
		HashSet<CrcRequest> requests = new HashSet<>();
		// Precondition is the user's precondition and the effect is the current rest problem.
		// Discovery therefore looks for a service that establishes what is still to be shown.
		Operation operationOfNewRequest = new Operation("req", this.userQueryOperation.getPrecondition(), current.getKnowledgeOfConfigurationNode(), this.userQueryNFRequirements);

		/* check whether it is worth sending this query */
		if (!operationOfNewRequest.getOutputParameters().isEmpty()) {

			int requiredLiterals = current.getKnowledgeOfConfigurationNode().getCondition().size();
			// The threshold is the reciprocal of the literal count, cut to two decimals. With 3
			// literals, floor(1/3*100)/100 = 0.33. With no literals, the reciprocal of the
			// variable count is used instead, so 4 variables give 0.25.
			MatchingSpecification matchSpec = requiredLiterals > 0 ? new MatchingSpecification(Math.floor(1.0f / requiredLiterals * 100) / 100) : new MatchingSpecification(0.0,
					Math.floor(1.0f / current.getKnowledgeOfConfigurationNode().getVariableParams().size() * 100) / 100, 0.0, 0.0);

			// Remaining milliseconds until the phase deadline.
			long timeout = this.getTimeToBeFinished() - System.currentTimeMillis();
			CrcRequest request = new CrcRequest(this.getGuidGenerator().generateGUID(), operationOfNewRequest, this.userQueryDomain, matchSpec, timeout, this.userQuery.getOriginRequestGUID());
			requests.add(request);
			LOGGER.trace("For node #{} there was/were generated {} request(s). Request ID is {}", current.getId(), requests.size(), request.getGUID());
		}

		this.numberOfActiveRoutines.getAndAdd(-1);

		return requests;
	}

	/**
	 * Constructs and adds the successors for a given discovery result.
	 * 
	 * @throws InterruptedException
	 */
	@Override
	protected void processDiscoveryResult(final CrcRequest pRequestLeadingToThisResult, final CrcDiscoveryResult result) throws InterruptedException {
		this.numberOfActiveRoutines.addAndGet(1);

		try {
			long start = System.currentTimeMillis();

			ConfigurationNode pNode = super.getNodeBelongingToRequest(pRequestLeadingToThisResult);
			PathHandler pb = super.getPathHandler(pNode);
			int nodeId = pNode.getId();
			LOGGER.debug("Result Processing for node #{}. Received and accepted result {}.", nodeId, result);
			Operation op = result.getDiscoveredComponent();

			/* check whether the non-functional properties of the resulting composition violate the constraints */
			NonFunctionalRequirementVector aggregatedValues = this.getCompositionDomain().getNFModule().aggregate(pNode.getNonFunctionalRequirements(),
					op.getNonFunctionalRequirements());
			// Computed once per result. The check that uses it comes only after a node has been
			// built, so a violating result adds no children for any mapping.
			boolean nfViolated = this.userQueryNFRequirements.isViolatedBy(aggregatedValues);

			/* select the service assumed in this result and select the next node for the plan. */
			Collection<VariableParam> opIns = op.getInputParameters();
			Collection<VariableParam> opOuts = op.getOutputParameters();
			LiteralSet opPost = op.getEffect().getCondition();

			/* compound the previously known state and the effects of the selected plan. */
			LiteralSet state = this.getNodeBelongingToRequest(pRequestLeadingToThisResult).getKnowledgeOfConfigurationNode().getCondition();
			Set<VariableParam> varsInState = this.getNodeBelongingToRequest(pRequestLeadingToThisResult).getKnowledgeOfConfigurationNode().getVariableParams();

			/* parameters of the state that are not among its known variables */
			Collection<LiteralParam> varsInPrecondition = SetUtil.difference(state.getParameters(), varsInState);

			/* use an empty input mapping if the matcher provided none */
			Map<VariableParam, LiteralParam> matchingInputMapping = result.getMapping().getInputMapping() != null ? result.getMapping().getInputMapping() : new HashMap<>();
			Map<VariableParam, VariableParam> matchingOutputMapping = result.getMapping().getOutputMapping();

			// Renames the state's variables to the service outputs they are matched with.
			LiteralSet mappedState = new LiteralSet(state, matchingOutputMapping);
			if (matchingOutputMapping.isEmpty()) {
				LOGGER.debug("Result Processing for node #{}. Rejecting result {} because output mapping is empty.", nodeId, result);
			}
			// Known variables minus those the service produces, plus the user query inputs.
			Collection<VariableParam> knownVarsThatCouldBeInputsOfTheService = SetUtil.difference(varsInState, matchingOutputMapping.keySet());
			knownVarsThatCouldBeInputsOfTheService.addAll(this.userQueryOperation.getInputParameters());

			/* enumerate mappings of previously undefined inputs */
			Set<Map<VariableParam, LiteralParam>> mappingSpace = new HashSet<>();
			// With the flag false the mapping space is one empty map, so the loop runs exactly
			// once per result.
			if (!FILLUP_INCOMING_INPUTMAPPINGS_WITH_KNOWNVARS) { // if not filling up inputs, add empty map to mappings
				mappingSpace.add(new HashMap<>());
			} else {
				mappingSpace = BackwardSuccessorNodeUtil.createMappingsOfUnnamedVariablesToNamedVariables(varsInPrecondition, knownVarsThatCouldBeInputsOfTheService, false);
			}

			LOGGER.trace("Result Processing for node #{}. Continuing with input mapping received from matcher: {}", nodeId, matchingInputMapping);

			/* iterate over these mappings */
			for (Map<VariableParam, LiteralParam> partialInputMapping : mappingSpace) {

				/* construct input mapping */
				Map<VariableParam, LiteralParam> completeMapping = new HashMap<>();
				completeMapping.putAll(matchingInputMapping);
				// Put after the matcher mapping, so on equal keys the enumerated mapping wins.
				completeMapping.putAll(partialInputMapping);

				/* if any variable required by the service has not yet been assigned, create a new var for it */
				Collection<VariableParam> remainingInputVarsOfService = SetUtil.difference(opIns, completeMapping.keySet());
				if (!remainingInputVarsOfService.isEmpty()) {
					// Every service input ends up in completeMapping, so mapping the effect and
					// precondition covers all inputs.
					Map<VariableParam, VariableParam> restMapping = BackwardSuccessorNodeUtil.createMappingForNewVariables(remainingInputVarsOfService, varsInState);
					completeMapping.putAll(restMapping);
				}

				LOGGER.debug("Result Processing for node #{}. Now considering operation {} with input mapping {}. The mapping was completed from partial matching input mapping {} and added mapping {}.",
						nodeId, result.getDiscoveredComponent().getName(), completeMapping, matchingInputMapping, partialInputMapping);

				LiteralSet mappedEffect = new LiteralSet(opPost, completeMapping);
				LiteralSet mappedStateWithoutMappedEffect = LogicUtil.differenceOfLiteralSets(mappedState, mappedEffect);

				/* if nothing can be deleted, this is an intrinsically loopy option */
				if (opOuts.isEmpty() && mappedStateWithoutMappedEffect.size() == state.size()) {
					LOGGER.debug("Result Processing for node #{}. Filtering matching with input mapping {} and output mapping {}, because it does not eliminate any literal from former preconditions.",
							nodeId, completeMapping, matchingOutputMapping);
					continue;
				}

				/* if knowledge about output variables would remain, states are intrinsically loopy */
				Collection<VariableParam> intersect = SetUtil.intersection(mappedStateWithoutMappedEffect.getVariableParams(), opOuts);
				// Outputs only exist after the service runs, so the rest problem before it must
				// not mention them.
				if (!intersect.isEmpty()) {
					LOGGER.debug("Result Processing for node #{}. Filtering matching with input mapping {} and output mapping {}, because knowledge about output variables {} would remain: {}. Mapped preconditions of former composition is {} and postconditions of operation are {}",
							nodeId, completeMapping, matchingOutputMapping, intersect, mappedStateWithoutMappedEffect, mappedState, opPost);
					continue;
				}

				/*
				 * if an input is mapped to a variable of a different type, that variable is narrowed to the greatest common subtype
				 */
				Map<VariableParam, VariableParam> typeConcretization = new HashMap<>();
				for (VariableParam var : completeMapping.keySet()) {
					// Types are compared by name. The narrowed variable replaces the old one only
					// in the remaining state, not in the operation's mapped precondition.
					if (completeMapping.get(var) instanceof VariableParam && !completeMapping.get(var).getType().getName().equals(var.getType().getName())) {
						typeConcretization.put((VariableParam) completeMapping.get(var),
								new VariableParam(completeMapping.get(var).getName(), Type.getGreatestSubType(var.getType(), completeMapping.get(var).getType())));
					}
				}

				/* build new precondition */
				LiteralSet newPrecondition = new LiteralSet(mappedStateWithoutMappedEffect, typeConcretization);
				// The service's own precondition, mapped onto the chosen inputs, becomes part of
				// what must be shown earlier.
				newPrecondition.addAll(new LiteralSet(op.getPrecondition().getCondition(), completeMapping));
				if (!newPrecondition.isConsistent()) {
					LOGGER.debug("Result Processing for node #{}. Filtering mapping with input mapping {} and output mapping {}, because the preconditions to show are contradictory.", nodeId, completeMapping,
							matchingOutputMapping);
					continue;
				}

				/* build component spec for this operation */
				ConfigurationState newConfigState = new ConfigurationState();
				newConfigState.addAll(newPrecondition);

				LOGGER.trace("Result Processing for node #{}. Adding known vars that could be inputs of the service {} to the new state", nodeId, knownVarsThatCouldBeInputsOfTheService);
				for (VariableParam var : knownVarsThatCouldBeInputsOfTheService) {
					newConfigState.addVariableParam(var);
				}
				// Only variable targets are registered. Inputs mapped to constants add no
				// variable.
				for (VariableParam var : op.getInputParameters()) {
					LiteralParam src = completeMapping.get(var);
					if (src instanceof VariableParam) {
						newConfigState.addVariableParam((VariableParam) src);
					}
				}

				boolean invalid = false;
				for (VariableParam i : completeMapping.keySet()) {
					LiteralParam p = completeMapping.get(i);
					// A single such constant rejects the whole mapping, and no node is created.
					if (p instanceof ConstantParam && !((ConstantParam) p).variablesMayBeUnifiedWithThisConstant()) {
						LOGGER.debug("Result Processing for node #{}. Filtering mapping {} to avoid inadmissible state, because input {} is unified with unifiable (type) constant {}.", nodeId, completeMapping, i, p);
						invalid = true;
						break;
					}
				}

				if (!invalid) {

					/* create new state node and configuration node for case that this service is prepended */
					ConfigurationNode newNode = new ConfigurationNode(newConfigState, new OperationInvocationEdge(new OperationInvocation(op, completeMapping,
							matchingOutputMapping.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey)))), aggregatedValues);

					LOGGER.debug("Result Processing for node #{}. Keeping matching with mapping: {} (Output) and {} (Input). This yields the new node #{}.", nodeId, matchingOutputMapping, completeMapping,
							newNode.getId());

					// The node already has an id at this point but is not added to the path.
					if (nfViolated) {
						LOGGER.info("Result Processing for node #{}. Avoided to prepend operation {} with input mapping {} to composition due to violated non functional properties.", nodeId, op, completeMapping);
						continue;
					}
					pb.addChild(newNode);
				}

			}

			long timeNeeded = System.currentTimeMillis() - start;
			LOGGER.debug("Result Processing for node #{}. Finished.", nodeId);
			this.resultProcessingTimes.add(timeNeeded);
			// Exceeding the bound is only logged. The time is still recorded and processing is not
			// cut short.
			if (timeNeeded > timeOrientationForResultProcessing) {
				LOGGER.info("Processing discovery result took {}ms, which exceeds the orientation bound of {}ms!", timeNeeded, timeOrientationForResultProcessing);
			}
		} catch (InterruptedException e) {
			// Rethrown, and any other exception is printed; the counter is lowered in both cases.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.numberOfActiveRoutines.addAndGet(-1);
		}
	}

	/**
	 * Converts a given solution path to a composition.
	 */
	@Override
	protected Collection<Configuration<Operation>> convertSolutionToComposition(final List<ConfigurationNode> path) {
		Collection<Configuration<Operation>> resultSet = new HashSet<>();
		BackwardCompositionVisitor visitor = new BackwardCompositionVisitor(this.getCompositionDomain());
		for (ConfigurationNode node : path) {
			// The visitor never returns false, so the whole path is used and operations appear in
			// path order.
			if (!visitor.visitNode(node)) {
				break;
			}
		}
		SequentialComposition solution = visitor.getBuiltComposition();
		resultSet.add(solution);
		return resultSet;
	}

	/**
	 * @return The phase name.
	 */
	@Override
	public final String phaseName() {
		return PHASENAME;
	}

	@Override
	protected boolean isWorking() {
		// True while any expansion, request generation or result processing is still running.
		if (this.numberOfActiveRoutines.get() > 0) {
			return true;
		}
		return false;
	}

}
