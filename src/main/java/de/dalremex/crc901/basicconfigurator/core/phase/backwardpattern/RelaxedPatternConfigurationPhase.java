package de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManager;
import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManagerFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.RequestFocalListConfig;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.BackwardSuccessorNodeUtil;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.ConfigurationNode;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.RuleMatcher;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.SingleConfigurationReceiver;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.events.HeuristicValueComputedForConfigNodeEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.events.NewRuleApplicationEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional.PropositionalBackwardResult;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.OperationInvocationEdge;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.RuleApplicationEdge;
import de.dalremex.crc901.basicconfigurator.core.phase.events.AcceptanceLevel;
import de.dalremex.crc901.basicconfigurator.core.phase.events.NewDiscoveryResultEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.events.RequestCreatedEvent;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.discovery.MatchingSpecification;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.ConstantParam;
import jaicore.logic.fol.structure.HornRule;
import jaicore.logic.fol.structure.InterpretedLiteral;
import jaicore.logic.fol.structure.Literal;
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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelaxedPatternConfigurationPhase extends AStarConfigurationPhase<ConfigurationNode> {
	private static final String PHASENAME = "Relaxed Pattern Backward Configuration Phase";
	private static final Logger LOGGER = LoggerFactory.getLogger(RelaxedPatternConfigurationPhase.class);

	private int nodesExpanded = 0;
	private final PhasedConfiguratorManager manager;

	@Override
	protected void beforeNextStep() {
		// The waiting list is refreshed before every search step.
		updateWaitingList();
	}

	@Override
	protected final boolean isGoal(final ConfigurationNode node) {
		// The search runs backward from the query effect. A node is a goal once the query
		// precondition implies what it still requires.
		return node.impliedBy(this.userQueryOperation.getPrecondition());
	}

	@Override
	protected final ConfigurationNode getStartNode() {
		// The search starts from the query effect, with an empty non-functional vector as nothing
		// has been prepended yet.
		ConfigurationNode startNode = new ConfigurationNode(this.userQueryOperation.getEffect(),
				this.getCompositionDomain().getNFModule().newVector());
		LOGGER.trace("Creating start node: {}", startNode);
		return startNode;
	}

	public RelaxedPatternConfigurationPhase(final CrcRequest pConfigurationRequest, long phaseTimeOut,
			RequestFocalListConfig pRequestFocalListConfig, CompositionDomain compDomain, EventBus pEventBus,
			WeightFunction<ConfigurationNode> g, WeightFunction<ConfigurationNode> h, TieBraker<ConfigurationNode> tiebraker,
			int pCostVectorSize) {
		super(pConfigurationRequest, phaseTimeOut, compDomain, pEventBus, g, h, tiebraker, pCostVectorSize, pRequestFocalListConfig,
				false);

		// This propositional manager only computes heuristic values for rule-application children
		// in generateSuccessors.
		this.manager = PhasedConfiguratorManagerFactory.getInstance()
				.getPropositionalInstance(this.getCompositionDomain(), true);
	}

	@Override
	protected final void generateSuccessors(final ConfigurationNode current) throws InterruptedException {
		// this is just used for debugging
		LOGGER.info("Expanding node #{} with required interface {}", current.getId(),
				current.getKnowledgeOfConfigurationNode());

		// The visitor built here feeds the log line only; the composition it yields is not used
		// further.
		PathHandler pathHandler = this.getPathHandler(current);
		// just for debugging not needed anywhere else needed
		RelaxedPatternCompositionVisitor visitor = new RelaxedPatternCompositionVisitor();
		pathHandler.visitPath(visitor);
		NonSequentialComposition solution = visitor.getBuiltComposition();
		LOGGER.warn("Configuration stub of node #{} looks like: {}\nFor request: {}", current.getId(), solution,
				this.userQuery.getRequestedComponent().getPrecondition());

		// first run => start to rule matching coming from the userquery
		// later on the state is set viea pathHandler of the current node so its
		// also a state if we match first time
		Map<HornRule, ConfigurationState> options = RuleMatcher.matchRulesForState(current.getKnowledgeOfConfigurationNode(),
				this.getCompositionDomain());
		// add all matches to the backward search tree
		for (HornRule rule : options.keySet()) {
			ConfigurationState ruleState = options.get(rule);
			// create new node
			ConfigurationNode newNode = new ConfigurationNode(ruleState, new RuleApplicationEdge(rule),
					current.getNonFunctionalRequirements());
			// post event about the new application rule
			this.eventBus.post(new NewRuleApplicationEvent<>(this, newNode, AcceptanceLevel.Unknown, current, ruleState));
			// start configuration request with propositional logic to get h
			// functions

			// get h-value
			SingleConfigurationReceiver<Configuration<Operation>> heuristicReceiver = new SingleConfigurationReceiver<>();
			// Released when the propositional search ends, with or without a result.
			Semaphore searchEnded = new Semaphore(0);
			// The heuristic request asks how far the new node's state is from the query
			// precondition. The precondition is the abort condition of that propositional search.
			CrcRequest heuristicRequest = new CrcRequest(this.getGuidGenerator().generateGUID(),
					// the operation on which we want to reach the userqueryoperation (needed as abort condition!)
					new Operation("PropReq", this.userQueryOperation.getPrecondition(), newNode.getKnowledgeOfConfigurationNode(),
							this.userQueryNFRequirements),
					this.userQueryDomain, new MatchingSpecification(0.0D, 1.0D), 400, this.userQuery.getGUID());
			LOGGER.info("Starting computation of h-value of #{}.", newNode.getId());
			// Inner search: every edge costs 1, h is the size of the remaining problem, and ties
			// are never broken (constant 0).
			this.manager.configurePropositionally(heuristicRequest, heuristicReceiver, this.getDiscoveryAdapter(),
					this.getCompositionDomain(), (searchPhase, fromNode, toNode) -> new int[] { 1 },
					(searchPhase, fromNode, toNode) -> new int[] { toNode.getRestProblemToSolve().size() },
					x -> 0, () -> searchEnded.release());
			try {
				// Blocks until the propositional search ends; a search without a result times out the
				// get. The resulting edge count becomes h.
				searchEnded.acquire();
				PropositionalBackwardResult castedResult = (PropositionalBackwardResult) heuristicReceiver.get(0, TimeUnit.MILLISECONDS); // the propositional result
				LOGGER.info("Finished computation of h-value of #{}. Result is: {}", newNode.getId(),
						castedResult.getEdgeCount());
				// set result of h function as value for the new node
				newNode.setH(castedResult.getEdgeCount());
				// post event about h value computed for config node
				this.eventBus.post(new HeuristicValueComputedForConfigNodeEvent(this, newNode));
			} catch (ExecutionException | TimeoutException e) {
				// On failure the node keeps its previous h and is still added below. An interrupt
				// ends the expansion.
				LOGGER.error("An exception occured while computation of h-value of #{}. Will append node anyways.",
						newNode.getId());
			}
			// ok, append as child Node
			pathHandler.addChild(newNode);
			this.nodesExpanded++;
			LOGGER.info(
					"Added child node to #{}: Applied rule. Child node has id #{} and rest problem is {}. We have {} expanded nodes.",
					current.getId(), // the parent node id
					newNode.getId(), // id of child
					newNode.getKnowledgeOfConfigurationNode(), // ConfigState of childnode
					this.nodesExpanded);
		}

		// for each literal which is not part of the precondition of the
		// userQuery and which is not using the same propName and param, create
		// new branchingNode in the searchTree
		// literals which have the same property and same parameters like a literal in the preconditions of the query are ignored
		Set<InterpretedLiteral> interpretedLiteralSet = current.getKnowledgeOfConfigurationNode().getCondition()
				.getInterpretedLiterals();
		// Branching: every interpreted literal of the current state may become a branch condition.
		// A literal is skipped if some query precondition literal has the same property name and
		// equal parameters.
		if (!interpretedLiteralSet.isEmpty()) {
			LiteralSet userQueryPreconditionLits = this.userQuery.getRequestedComponent().getPrecondition().getCondition();
			for (InterpretedLiteral possibleBranchingCondition : interpretedLiteralSet) {
				// The copy is only used to look up the property name.
				InterpretedLiteral tempCopy = new InterpretedLiteral(possibleBranchingCondition.getProperty(),
						possibleBranchingCondition.getParameters());

				Set<Literal> possibleQueryLiterals = userQueryPreconditionLits
						.getLiteralsWithPropertyName(tempCopy.getPropertyName());
				boolean match = false;
				for (Literal l : possibleQueryLiterals) {
					if (l.getParameters().equals(possibleBranchingCondition.getParameters())) {
						match = true;
					}
				}
				if (!match) {
					// The branching child requires the current state minus the chosen literal, and
					// carries that literal as its condition.
					BranchingConfigurationNode newBranchingNode = new BranchingConfigurationNode(
							current.getKnowledgeOfConfigurationNode().withoutLiteral(possibleBranchingCondition),
							current.getNonFunctionalRequirements(), possibleBranchingCondition);
					pathHandler.addChild(newBranchingNode);
					this.nodesExpanded++;
					LOGGER.info(
							"Added branching child node to #{}: Chose literal as condition for a branching node. Child node has id #{} and rest problem is {}. We have {} expanded nodes.",
							current.getId(), // the parent node id
							newBranchingNode.getId(), // id of child
							newBranchingNode.getKnowledgeOfConfigurationNode(), // ConfigState of childnode
							this.nodesExpanded);
				}
			}
		}
	}

	@Override
	protected Set<CrcRequest> generateRequests(final ConfigurationNode current) {
		Set<CrcRequest> requests = new HashSet<>(1);
		// Each property becomes 2 times the query requirement minus the value accumulated in the
		// current node. For example, a requirement of 10 with 4 accumulated yields 16.
		// our relaxation factor is 2.0. This means we relax each non functional
		// property by 2 times the currently accumulated non functional value in the current state
		NonFunctionalRequirementVector relaxednfv = this.getCompositionDomain().getNFModule().apply(
				(property, arguments) -> 2 * arguments[0].intValue() - arguments[1].intValue(),
				this.userQueryNFRequirements, current.getNonFunctionalRequirements());
		// WE CAN NOT DIFFERENTIATE BETWEEN SEVERAL OUTPUTS YET SO JUST ASSUME THAT THEY ARE EQUAL WEIGHTED => SO WE REQUEST ALSO FOR DIFFERENT SHARED
		// INPUTS OF THOSE ALL!
		Operation operationOfNewRequest = new Operation("req", this.userQueryOperation.getPrecondition(),
				current.getKnowledgeOfConfigurationNode(), relaxednfv);

		double desiredOutputShare;
		if (operationOfNewRequest.getOutputParameters().size() == 0) {
			desiredOutputShare = 0.0;
		} else {
			// Splits the output share evenly and rounds down to two decimals. With 3 outputs, 1/3
			// gives 33.33 after scaling, floored to 33, so the share is 0.33. Zero outputs are
			// handled above, because 1f / 0 would be Infinity.
			desiredOutputShare = Math.floor((1f / operationOfNewRequest.getOutputParameters().size()) * 100) / 100.0;
		}

		MatchingSpecification matchSpec = new MatchingSpecification(0.0, desiredOutputShare, 0.0, 0.0);
		// Milliseconds left until the phase deadline. This is zero or negative once the deadline
		// has passed.
		long timeout = this.getTimeToBeFinished() - System.currentTimeMillis();
		CrcRequest request = new CrcRequest(this.getGuidGenerator().generateGUID(), operationOfNewRequest,
				this.userQueryDomain, matchSpec, timeout, this.userQuery.getOriginRequestGUID());
		requests.add(request);

		LOGGER.debug("Adding request with rqid {} to the list of requests to be sended: {}", request.getGUID(),
				request.getRequestedComponent().getEffect());
		// post that we created a request
		this.eventBus.post(new RequestCreatedEvent<>(this, request, current));
		return requests;
	}

	@Override
	protected void shutdown() {
		// stops the manager of the h-value computations
		this.manager.shutdown();
	}

	@Override
	protected void processDiscoveryResult(final CrcRequest pRequestLeadingToThisResult,
			final CrcDiscoveryResult result) {
		ConfigurationNode node = getNodeBelongingToRequest(pRequestLeadingToThisResult);
		PathHandler pb = this.getPathHandler(node);

		// skip if the request of this result has already been cancelled
		try {

			// Results for requests that were already cancelled are dropped without creating
			// children.
			if (this.getCancellationHandles().get(pRequestLeadingToThisResult).alreadyCanceled()) {
				LOGGER.error(
						"Received and rejected result {}, because request {} has already been closed. This should not happen, i.e. the discovery did not process our cancel handle correctly!",
						result, pRequestLeadingToThisResult);
				return;
			}
			LOGGER.debug("Received and accepted result for request rqid {}. Result is {}, and rest problem was {}",
					pRequestLeadingToThisResult.getGUID(), result, result.getRequestedOperation().getEffect());
			this.eventBus.post(new NewDiscoveryResultEvent(result, pRequestLeadingToThisResult));

			Operation op = result.getDiscoveredComponent();
			NonFunctionalRequirementVector aggregatedValues = this.getCompositionDomain().getNFModule()
					.aggregate(node.getNonFunctionalRequirements(), op.getNonFunctionalRequirements());
			// Computed once for the discovered operation. Every mapping below is then skipped if
			// the aggregated values violate the query requirements.
			boolean nfViolated = this.userQueryNFRequirements.isViolatedBy(aggregatedValues);

			/* determine open from entire set */
			Collection<VariableParam> opIns = op.getInputParameters();
			Collection<VariableParam> opOuts = op.getOutputParameters();
			LiteralSet opPost = op.getEffect().getCondition();
			LiteralSet state = result.getRequestedOperation().getEffect().getCondition();
			Set<VariableParam> varsInState = result.getRequestedOperation().getEffect().getVariableParams();
			Collection<LiteralParam> constantsInState = SetUtil
					.difference(result.getRequestedOperation().getEffect().getAllParams(), varsInState);

			Map<VariableParam, VariableParam> outputMapping = result.getMapping().getOutputMapping();
			// State literals are renamed by the output mapping, so the operation's outputs and the
			// state share variable names.
			LiteralSet mappedState = new LiteralSet(state, outputMapping);

			Collection<VariableParam> knownVarsThatCouldBeInputsOfTheService;
			if (outputMapping != null) {
				// Candidate inputs are the state variables not bound to an operation output, plus
				// the query inputs.
				knownVarsThatCouldBeInputsOfTheService = SetUtil.difference(varsInState, outputMapping.keySet());
			} else {
				knownVarsThatCouldBeInputsOfTheService = varsInState;
			}
			knownVarsThatCouldBeInputsOfTheService.addAll(this.userQueryOperation.getInputParameters());

			Set<LiteralParam> admissibleInputsForOperation = new HashSet<>();
			admissibleInputsForOperation.addAll(knownVarsThatCouldBeInputsOfTheService);
			admissibleInputsForOperation.addAll(constantsInState);

			// erlaube Matching von z auf x in Produkt(x,y), Produkt(z,b)
			// die b's sind unsinnig zuzuordnen, daher sollten sie eliminiert werden
			LOGGER.trace("Computed basic elements necessary to perform 2nd level matching. Possibly waiting for computation of mappings of other thread here ...");

			// All mappings from operation inputs onto candidate variables and state constants. A
			// mapping may leave some inputs unmapped.
			Set<Map<VariableParam, LiteralParam>> mappingSpace = BackwardSuccessorNodeUtil
					.getAllMappingsBetweenParameterSets(opIns, admissibleInputsForOperation);

			// build each new state where the mapped operation (i.e. mappedState minus NEW postconditions of the service) is prepended, too.
			for (Map<VariableParam, LiteralParam> partialInputMapping : mappingSpace) {
				// copy input mapping
				Map<VariableParam, LiteralParam> inputMapping = new HashMap<>(partialInputMapping);

				/* if not all inputs are mapped, invoke them with new variables. In this case, the new operation introduces new variables. We callthis
				 * method just here, so that we have rerun the same mapping but with the mapping for the rest variables!. */
				Collection<VariableParam> remainingInputVarsOfService = SetUtil.difference(opIns,
						partialInputMapping.keySet());
				// Unmapped inputs get fresh variables that do not clash with the state variables.
				if (!remainingInputVarsOfService.isEmpty()) {
					Map<VariableParam, VariableParam> restMapping = BackwardSuccessorNodeUtil
							.createMappingForNewVariables(remainingInputVarsOfService, varsInState);
					inputMapping.putAll(restMapping);
				}

				LiteralSet mappedEffect = new LiteralSet(opPost, inputMapping);
				LiteralSet mappedStateWithoutMappedEffect = LogicUtil.differenceOfLiteralSets(mappedState, mappedEffect);

				// filter a) that the operation cannot be applied, and b) that we introduce contradictory postconditions!
				// Note that this is not safe, yet: there could also be literals in op's precondition that are made inconsistent.
				if (opOuts.isEmpty() && mappedStateWithoutMappedEffect.size() == state.size()) {
					LOGGER.trace(
							"Filtering matching with input mapping {} and output mapping {}, because it does not eliminate any literal from former preconditions.",
							partialInputMapping, outputMapping);
					continue;
				}

				// filter if zero knowledge about at least one output variable is left
				Collection<VariableParam> intersect = SetUtil.intersection(mappedStateWithoutMappedEffect.getVariableParams(),
						opOuts);
				// Rejected if the remaining state still mentions an output variable. The
				// operation's effect would then not cover everything required of that output.
				if (!intersect.isEmpty()) {
					LOGGER.trace(
							"Filtering matching with input mapping {} and output mapping {}, because knowledge about output variables {} would remain: {}. Mapped preconditions of former composition is {} and postconditions of operation are {}",
							partialInputMapping, outputMapping, intersect, mappedStateWithoutMappedEffect, mappedState, opPost);
					continue;
				}

				// concretize the types of mapped variables whose type name differs from the input's type
				Map<VariableParam, VariableParam> typeConcretization = new HashMap<>();
				// An input mapped to a variable of a different type name narrows that variable to
				// the greatest common subtype of both types.
				for (VariableParam var : inputMapping.keySet()) {
					if (inputMapping.get(var) instanceof VariableParam) {
						if (!inputMapping.get(var).getType().getName().equals(var.getType().getName())) {
							typeConcretization.put((VariableParam) inputMapping.get(var),
									new VariableParam(inputMapping.get(var).getName(),
											Type.getGreatestSubType(var.getType(), inputMapping.get(var).getType())));
						}
					}
				}

				// The new state is the uncovered part of the old state with narrowed types, plus
				// the operation precondition under the input mapping. If this is contradictory,
				// the mapping is dropped.
				LiteralSet newPrecondition = new LiteralSet(mappedStateWithoutMappedEffect, typeConcretization);
				newPrecondition.addAll(new LiteralSet(op.getPrecondition().getCondition(), inputMapping));
				if (!newPrecondition.isConsistent()) {
					LOGGER.debug(
							"Filtering mapping with input mapping {} and output mapping {}, because the preconditions to show are contradictory.",
							inputMapping, outputMapping);
				} else {

					ConfigurationState newConfigState = new ConfigurationState();
					newConfigState.addAll(newPrecondition);

					// add all known parameters being part of the mapped state which could be part of inputs of the service

					LOGGER.trace("Adding known vars that could be inputs of the service {} to the new state",
							knownVarsThatCouldBeInputsOfTheService);
					for (VariableParam var : knownVarsThatCouldBeInputsOfTheService) {
						newConfigState.addVariableParam(var);
					}

					// set the mapped parameters of the head to the new state
					for (VariableParam var : op.getInputParameters()) {
						LiteralParam src = inputMapping.get(var);
						// only variables are added, constants are skipped
						if (src instanceof VariableParam) {
							newConfigState.addVariableParam((VariableParam) src);
						}
					}

					// firstly check, if some input parameters are constant and not allowed to be unified against this constant.
					// if so, this service can not be used
					boolean invalid = false;
					// A mapping that binds an input to a constant which forbids unification with
					// variables makes the node invalid.
					for (VariableParam i : inputMapping.keySet()) {
						LiteralParam p = inputMapping.get(i);
						if (p instanceof ConstantParam) {
							if (!((ConstantParam) p).variablesMayBeUnifiedWithThisConstant()) {
								LOGGER.trace(
										"Filtering mapping {} to avoid inadmissible state, because input {} is unified with unifiable (type) constant {}.",
										inputMapping, i, p);
								invalid = true;
								break;
							}
						}
					}
					if (invalid) {
						continue;
					}
					LOGGER.debug("Keeping matching with mapping: {} (Output) and {} (Input)", outputMapping, inputMapping);

					ConfigurationNode newNode = new ConfigurationNode(newConfigState,
							new OperationInvocationEdge(new OperationInvocation(op, inputMapping,
									outputMapping.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey)))),
							aggregatedValues);

					if (nfViolated) {
						LOGGER.info(
								"Avoided to prepend operation {} with input mapping {} to composition due to violated non functional properties.",
								op, inputMapping);
						continue;
					}
					pb.addChild(newNode);

				}
			}
		} catch (Exception e) {
			// Any exception ends processing of this result; children added so far stay.
			e.printStackTrace();
		}
	}

	@Override
	protected Collection<Configuration<Operation>> convertSolutionToComposition(final List<ConfigurationNode> nodes) {
		Collection<Configuration<Operation>> resultSet = new HashSet<>();

		// visit the path to get a composition out of it
		RelaxedPatternCompositionVisitor visitor = new RelaxedPatternCompositionVisitor();
		// Nodes are visited in list order, which fixes the predecessor links of the composition.
		for (ConfigurationNode node : nodes) {
			visitor.visitNode(node);
		}
		NonSequentialComposition solution = visitor.getBuiltComposition();

		resultSet.add(solution); // we just consider this path for now

		// The phase terminates after the first solution path is converted.
		terminate();
		return resultSet;
	}

	@Override
	public final String phaseName() {
		return PHASENAME;
	}

	@Override
	protected boolean isWorking() {
		// Always reports working, so the phase never reports itself idle.
		return true;
	}

}
