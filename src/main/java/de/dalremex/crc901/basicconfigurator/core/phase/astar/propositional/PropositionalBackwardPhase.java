package de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.phase.RequestFocalListConfig;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.AStarConfigurationEdgeVisitor;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.OperationInvocationEdge;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.RuleApplicationEdge;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.discovery.MatchingSpecification;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

import jaicore.basic.PerformanceLogger;
import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.HornRule;
import jaicore.logic.fol.structure.Literal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This subphase uses propositional logic for building a configuration
 * It's a simple backward search in the space of propositional relations without
 * further ontologic information.
 */
public class PropositionalBackwardPhase extends AStarConfigurationPhase<PropositionalSearchNode> {

	private static final String PHASE_NAME = "PropositionalBackwardSubPhase";
	private static final Logger LOGGER = LoggerFactory.getLogger(PropositionalBackwardPhase.class);

	private final Set<String> initState;
	private final AtomicInteger activities = new AtomicInteger(0);
	private final PerformanceLogger pLog;

	/**
	 * Rules learned from the discovery results of this phase, which work on one domain. PropFormula
	 * offers no removal, so rules stay for the life of the phase.
	 */
	private final PropFormula propFormulaCache = new PropFormula();

	public PropositionalBackwardPhase(final CrcRequest pConfigurationRequest, final long phaseTimeout, final CompositionDomain compDomain,
			final EventBus pEventBus, final WeightFunction<PropositionalSearchNode> g, final WeightFunction<PropositionalSearchNode> h,
					final TieBraker<PropositionalSearchNode> tiebraker, final int pCostVectorSize, final RequestFocalListConfig pRequestFocalList) {
		super(pConfigurationRequest, phaseTimeout, compDomain, pEventBus, g, h, tiebraker, pCostVectorSize, pRequestFocalList, true);
		// Propositions the request already supplies as input. isGoal accepts a node once its rest
		// problem is a subset of these.
		this.initState = userQueryOperation.getPrecondition().getCondition().toPropositionalSet();
		pLog = PerformanceLogger.getPrivatePerformanceLogger();
	}

	@Override
	protected boolean isGoal(final PropositionalSearchNode node) {

		// An empty rest problem is always a goal, since every set contains the empty set.
		pLog.start("isGoal");

		// at first, check if the rest problem is already solved by the initial input values of the user request
		boolean result = initState.containsAll(node.getRestProblemToSolve());

		// if the initial Problem could not be solved, check goal property with the help of the requested operation
		// TODO improve this with a more generalized approach which respects the non functional properties as well.
		result = result || userQuery.getRequestedComponent().getPrecondition().getCondition().toPropositionalSet().containsAll(node.getRestProblemToSolve());

		LOGGER.info("Checking goal property of prop-node #{} with rest problem {}. Result: {}", node.getNodeID(), node.getRestProblemToSolve(), result);

		pLog.end("isGoal");
		return result;
	}

	@Override
	protected RestProblemSimilarity getSimilarity(final PropositionalSearchNode pOldNode, final PropositionalSearchNode pNewNode) {
		pLog.start("getSimilarity");
		LOGGER.trace("getSimilarity of old node {} and new node {}", pOldNode, pNewNode);
		Set<String> oldRestProblem = pOldNode.getRestProblemToSolve();
		Set<String> newRestProblem = pNewNode.getRestProblemToSolve();

		// Compares by set inclusion: fewer remaining propositions is easier. For old {a,b}, new
		// {a} gives NEW_IS_EASIER, new {a,b,c} gives NEW_IS_HARDER, and new {c} reaches NONE.
		if (oldRestProblem.containsAll(newRestProblem)) {
			pLog.end("getSimilarity");
			return newRestProblem.containsAll(oldRestProblem) ? RestProblemSimilarity.EQUAL : RestProblemSimilarity.NEW_IS_EASIER;
		} else if (newRestProblem.containsAll(oldRestProblem)) {
			pLog.end("getSimilarity");
			return RestProblemSimilarity.NEW_IS_HARDER;
		}
		pLog.end("getSimilarity");
		return RestProblemSimilarity.NONE; /* Should not happen */
	}

	@Override
	protected void processDiscoveryResult(final CrcRequest request, final CrcDiscoveryResult result) throws InterruptedException {
		pLog.start("processDiscoveryResult");
		// Raised before any work so that isWorking reports true while this result is processed.
		activities.addAndGet(1);
		// Results that arrive after termination or after a solution has been found are ignored and
		// never reach the rule cache.
		if (isTerminated() || hasIdentifiedASolution()) {
			activities.addAndGet(-1);
			return;
		}

		// Get post-Condition of the discovered operation
		Set<String> resultPost = result.getDiscoveredComponent().getEffect().getCondition().toPropositionalSet();

		// Get pre-condition of the discovered operation
		Set<String> resultPre = result.getDiscoveredComponent().getPrecondition().getCondition().toPropositionalSet();

		// Add post and pre-conditions as rule to Proposition cache
		propFormulaCache.add(new PropHornRule(resultPre, resultPost, result.getDiscoveredComponent().getNonFunctionalRequirements()));
		LOGGER.info("Received discovery result {}.", result);
		PropositionalSearchNode node = getNodeBelongingToRequest(request);

		// Regression over the discovered operation: remove what it produces, then add what it
		// needs. With rest {a,b}, effect {b} and precondition {c}, the child gets {a,c}.
		final Set<String> differenceSet = new HashSet<>(SetUtil.difference(node.getRestProblemToSolve(), resultPost));
		differenceSet.addAll(resultPre);
		// The child's cost is the parent's cost aggregated with the operation's non-functional
		// requirements. The invocation starts with empty mappings.
		final PropositionalSearchNode n = new PropositionalSearchNode(differenceSet, this.getCompositionDomain().getNFModule().aggregate(node.getCostOfSolution(), result.getDiscoveredComponent().getNonFunctionalRequirements()),new OperationInvocationEdge(new OperationInvocation(result.getDiscoveredComponent(), new HashMap<>(), new HashMap<>())));
		NodeType type = getPathHandler(node).addChild(n);

		LOGGER.info("Prop-Problem {}: Creation of new prop-node #{} as child of prop-node #{} with rest problem {}. Node Type is: {} ", userQuery.getGUID(), n.getNodeID(), node.getNodeID(), differenceSet, type);
		activities.addAndGet(-1);
		pLog.end("processDiscoveryResult");
	}

	@Override
	protected void generateSuccessors(final PropositionalSearchNode current) throws InterruptedException {
		activities.addAndGet(1);
		PathHandler p = this.getPathHandler(current);

		LOGGER.info("Expanding prop-node #{} with the following rest-problem: {}", current.getNodeID(), current.getRestProblemToSolve());

		//Perform the propositional rule application
		Map<HornRule, Set<String>> options = RuleMatcher.matchRulesForState(current.getRestProblemToSolve(), this.getCompositionDomain());
		// Each matched knowledge rule yields one child, which keeps the parent's cost unchanged.
		for (final HornRule rule : options.keySet()) {
			Set<String> ruleState = options.get(rule);

			//Create new node based on the applied rules
			PropositionalSearchNode newNode = new PropositionalSearchNode(ruleState, current.getCostOfSolution(), new RuleApplicationEdge(rule));
			p.addChild(newNode);
			LOGGER.info("Added child to prop-node #{} based on rule application. Rest problem is: {}", current.getNodeID(), newNode.getRestProblemToSolve());
		}

		//Perform the operation rule application
		for (PropHornRule operationRule : propFormulaCache) {
			// A cached operation rule applies if it produces at least one missing proposition.
			// With conclusion {b,d}, rest {a,b} and premise {c}, the child gets {a,c}.
			Collection<String> intersection = SetUtil.intersection(operationRule.getConclusion(), current.getRestProblemToSolve());
			if (!intersection.isEmpty()) {
				final Set<String> newState = new HashSet<>();
				newState.addAll(operationRule.getPremise());
				newState.addAll(SetUtil.difference(current.getRestProblemToSolve(), intersection));
				// These children have no edge to their parent; their cost adds the operation's.
				PropositionalSearchNode newNode = new PropositionalSearchNode(newState, this.getCompositionDomain().getNFModule().aggregate(current.getCostOfSolution(), operationRule.getCost()), null);
				p.addChild(newNode);
			}
		}
		activities.addAndGet(-1);
	}

	@Override
	protected Set<CrcRequest> generateRequests(final PropositionalSearchNode current) {
		pLog.start("generateRequests");
		activities.addAndGet(1);
		LOGGER.info("Generate requests for prop-node #{}", current.getNodeID());
		ConfigurationState newState = new ConfigurationState();
		for (String propertyName : current.getRestProblemToSolve()) {
			newState.addLiteral(new Literal(propertyName));
		}
		Set<CrcRequest> requests = new HashSet<>();
		Operation operationOfNewRequest = new Operation("req", userQueryOperation.getPrecondition(), newState, userQueryOperation.getNonFunctionalRequirements());
		// The second value is one over the number of remaining propositions, so 4 propositions
		// give 0.25. An empty rest problem yields Infinity as a double, with no exception.
		MatchingSpecification matchSpec = new MatchingSpecification(0.0, 1.0 / current.getRestProblemToSolve().size());
		final long timeout = 1000 * 60;
		CrcRequest request = new CrcRequest(this.getGuidGenerator().generateGUID(), operationOfNewRequest, userQueryDomain, matchSpec, timeout, this.userQuery.getOriginRequestGUID());
		requests.add(request);
		LOGGER.debug("Sending discovery request {} with timeout {}: {}", request.getGUID(), timeout, request.getRequestedComponent().getEffect());
		activities.addAndGet(-1);
		pLog.end("generateRequests");
		return requests;
	}

	@Override
	protected PropositionalSearchNode getStartNode() {
		// The root must produce the request's effect. It starts with a fresh cost vector from the
		// non-functional module and has no parent edge.
		final PropositionalSearchNode n = new PropositionalSearchNode(this.userQueryOperation.getEffect().getCondition().toPropositionalSet(), this.getCompositionDomain().getNFModule().newVector(), null);
		LOGGER.info("Creating root prop-node #{} for propositional search with restproblem {}", n.getNodeID(), n.getRestProblemToSolve());
		return n;
	}

	@Override
	protected Collection<Configuration<Operation>> convertSolutionToComposition(final List<PropositionalSearchNode> path) {
		Collection<Configuration<Operation>> resultSet = new HashSet<>();
		//Visit each edge
		AStarConfigurationEdgeVisitor<PropositionalSearchNode> pathLengthCounter = new AStarConfigurationEdgeVisitor<>();
		// The visitor can stop the walk by returning false. Only the nodes visited up to that
		// point are counted.
		for (PropositionalSearchNode node : path) {
			if (!pathLengthCounter.visitNode(node)) {
				break;
			}
		}
		// The path runs from the goal back to the root, so its first node holds the cost of the
		// whole solution, and its nodes are joined by one edge less. The path must not be empty.
		resultSet.add(new PropositionalBackwardResult(path.get(0).getCostOfSolution(), pathLengthCounter.size() - 1, pathLengthCounter.getNodeList()));
		return resultSet;
	}

	@Override
	public String phaseName() {
		return PHASE_NAME;
	}

	@Override
	protected boolean isWorking() {
		// The phase counts as working while any method holds the counter above zero or discovery
		// requests are still open.
		return (activities.get() > 0 || this.getNumberOfActiveRequests() > 0);
	}
}
