package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.phase.RequestFocalListConfig;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.discovery.Mapping;
import de.dalremex.crc901.configurationsetting.discovery.MatchingSpecification;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.serialization.testset.converter.impl.NonFunctionalRequirementsConverterImpl;

import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.Clause;
import jaicore.logic.fol.structure.ConstantParam;
import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.VariableParam;
import jaicore.order.PartialOrderedSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A* phase that builds a composition by partial-order planning. Each node adds one resolver to its
 * parent; the open flaws (literal flaws and type flaws) form the agenda, and the state of a node
 * is rebuilt by replaying its path. Flaws are closed by reusing known actions, by applying domain
 * clauses, or by operations found through discovery requests.
 */
public class PopPhase extends AStarConfigurationPhase<PartialCompositionNode> {

	private final Logger logger = LoggerFactory.getLogger(getClass().getName());
	// == names and constants ==
	private static final String PHASE_NAME = "Partial order planning phase";
	private static final String CONFIG_DOMAIN = "local";

	// == planning stuff ==
	private final NonFunctionalRequirementVector ZERO;
	private PoPAction initAction;
	private PoPAction finalAction;
	private final Map<ConstantParam, PopVariableParam> constantMapping = new HashMap<>();

	// == parallelization ==
	private final ConcurrentMap<CrcRequest, Flaw> request2flaw = new ConcurrentHashMap<>();

	public PopPhase(final CrcRequest cr, final long phaseTimeout, final CompositionDomain domain, final EventBus eb, final WeightFunction<PartialCompositionNode> g,
			final WeightFunction<PartialCompositionNode> h, final TieBraker<PartialCompositionNode> tiebraker, final int costVectorSize,
			final RequestFocalListConfig requestFocalListConfig, final boolean isPruningEnabled) {
		super(cr, phaseTimeout, domain, eb, g, h, tiebraker, costVectorSize, requestFocalListConfig, isPruningEnabled);

		// Empty vector from the domain's NF module. It is the added cost for resolvers that reuse
		// an action or apply a clause, so only discovered operations add nonfunctional cost.
		this.ZERO = this.getCompositionDomain().getNFModule().newEmptyVector();
	}

	@Override
	protected PartialCompositionNode getStartNode() {
		this.logger.debug("Creating start node with open preconditions {}. ", this.userQueryOperation.getEffect());

		/*
		 * Map every constant to a variable param, since we have to prevent, that two
		 * variables with the same name are mapped. Furhermore, we have to ensure, that
		 * no two variables are rechanged in a Binding! Example: Two variables a, b with
		 * a := a b = a => b = a b = b => a = b
		 */

		/* create new, artificial init action */
		ConfigurationState initPostcondition = new ConfigurationState(this.userQueryOperation.getPrecondition());

		Map<ConstantParam, VariableParam> constantVariables = new HashMap<>();

		// Every domain constant becomes a variable in the init action's postcondition, so the init
		// action can supply constants as outputs.
		for (ConstantParam constant : this.getCompositionDomain().getTypeModule().getConstants()) {
			VariableParam varParam = new VariableParam(constant.getName(), constant.getType());
			initPostcondition.addVariableParam(varParam);
			constantVariables.put(constant, varParam);
		}
		this.initAction = new DummyAction(new ConfigurationState(), initPostcondition);
		// constantMapping holds the init action's mapped parameter for each constant and is filled
		// only here, so processDiscoveryResult depends on getStartNode having run first.
		for (ConstantParam constant : constantVariables.keySet()) {
			this.constantMapping.put(constant, this.initAction.getMappedParameter(constantVariables.get(constant)));
		}

		/* create artificial final action */
		this.finalAction = new DummyAction(this.userQueryOperation.getEffect(), new ConfigurationState());

		// Parameters must be added to a Binding before bindVars can tie them.
		Binding initialBinding = new Binding();
		initialBinding.addVars(this.initAction.getActionOutputs());
		initialBinding.addVars(this.finalAction.getActionInputs());

		// initially bind precondition of initAction and postcondition of dummy final
		// action
		for (VariableParam variableParam : SetUtil.intersection(this.userQueryOperation.getEffect().getVariableParams(),
				this.userQueryOperation.getPrecondition().getVariableParams())) {
			// A variable in both the precondition and the effect of the user query is handed
			// straight from the init action to the final action.
			initialBinding.bindVars(this.initAction.getMappedParameter(variableParam),
					this.finalAction.getMappedParameter(variableParam));
			this.logger.debug("Binding {} in the initialBinding, because it is mentioned in pre- and postcondition.", variableParam);
		}

		// Root resolver: it resolves no flaw and marks the final action as new, so createNode puts
		// the final action's preconditions and inputs on the first agenda.
		return this.createNode(new Resolver(null, this.finalAction, initialBinding, true), this.ZERO, null);
	}

	@Override
	protected Set<CrcRequest> generateRequests(final PartialCompositionNode node) {
		// isWorking reports true while this counter is positive, so every return path below
		// decrements it.
		this.numberOfActiveRoutines.incrementAndGet();
		StatusGathererVisitor statusGatherer = this.newReadyStatusGatherer(node);
		Agenda agenda = statusGatherer.getAgenda();
		Binding binding = statusGatherer.getBinding();
		this.logger.trace("Considering status with open preconditions {}.", statusGatherer.getAgenda());

		// focus on one flaw and mark it as addressed
		Flaw flaw = this.getFlawAddressedInAgenda(agenda);

		/*
		 * pre- and postcondition of the request operation TODO: compress if preferable
		 */
		ConfigurationState precondition = new ConfigurationState();
		ConfigurationState postcondition = new ConfigurationState();
		if (flaw instanceof LiteralFlaw) {
			LiteralFlaw lFlaw = (LiteralFlaw) flaw;
			lFlaw.getLiteral().getVariableParams().forEach(p -> {

				// Only parameters that already have a supplying output go into the precondition;
				// the others are left for the requested component to produce.
				if (binding.getSupplierForInput((PopVariableParam) p) != null) {
					precondition.addVariableParam(p);

				}
			});
			postcondition.addLiteral(lFlaw.getLiteral());
		} else {
			TypeFlaw tFlaw = (TypeFlaw) flaw;
			// A type flaw whose parameter already has a supplier needs no new component, so no
			// request is produced.
			if (binding.getSupplierForInput((PopVariableParam) tFlaw.getParam()) != null) {
				this.logger.debug("Not generating any requests for type flaw {} since the parameter is already bound to an output.", tFlaw);
				this.numberOfActiveRoutines.decrementAndGet();
				return new HashSet<>();
			} else {
				postcondition.addVariableParam(tFlaw.getParam());
			}
		}

		/* if we have an uninterpreted pre- and postcondition, don't send the request */
		if (precondition.getVariableParams().equals(postcondition.getVariableParams())) {
			this.logger.debug("Node expansion of a node for which we cannot send a reasonable request.");
			this.numberOfActiveRoutines.decrementAndGet();
			return new HashSet<>();
		}

		/* nonfunctional requirements */
		NonFunctionalRequirementVector allowedAdditionalNonfunctionalRequirements = this.getCompositionDomain().getNFModule().apply((definition, numbers) -> {
			if (definition.getFunc().equals(new NonFunctionalRequirementsConverterImpl.Add())) {
				return numbers[0].longValue() - numbers[1].longValue();
			}
			return numbers[0];
		}, this.userQueryOperation.getNonFunctionalRequirements(), statusGatherer.getCurrentNFs());

		Operation requestedOperation = new Operation("req", precondition, postcondition, allowedAdditionalNonfunctionalRequirements);
		// Remaining phase time. This is zero or negative once the deadline has passed.
		long timeout = this.getTimeToBeFinished() - System.currentTimeMillis();
		// TODO: this matching specification is probably not good
		MatchingSpecification matchingSpecification;
		// Literal flaws and type flaws are requested with different matching weights.
		if (flaw instanceof LiteralFlaw) {
			matchingSpecification = new MatchingSpecification(1.0);
		} else {
			matchingSpecification = new MatchingSpecification(0.0, 1.0, 0.0, 0.0);
		}
		CrcRequest request = new CrcRequest(this.getGuidGenerator().generateGUID(), requestedOperation, PopPhase.CONFIG_DOMAIN, matchingSpecification, timeout,
				this.userQuery.getOriginRequestGUID());

		this.logger.debug("Sending new request {} for a component {} with specification {}", request.getGUID(), request.getRequestedComponent(), matchingSpecification);

		// processDiscoveryResult uses this map to find the flaw a result resolves. Entries are not
		// removed here.
		this.request2flaw.put(request, flaw);
		HashSet<CrcRequest> requests = new HashSet<>();
		requests.add(request);
		this.numberOfActiveRoutines.decrementAndGet();
		return requests;
	}

	@Override
	protected void processDiscoveryResult(final CrcRequest request, final CrcDiscoveryResult result) throws InterruptedException {
		this.numberOfActiveRoutines.incrementAndGet();

		// Turns a discovery result into a new action whose resolver closes the flaw that triggered
		// the request.
		PartialCompositionNode node = this.getNodeBelongingToRequest(request);
		Flaw flawThatCausedTheRequest = this.request2flaw.get(request);
		StatusGathererVisitor statusGatherer = this.newReadyStatusGatherer(node);
		this.logger.info("Discovery request {} returned result {} at open preconditions {}.", request.getGUID(), result, statusGatherer.getAgenda());

		// 1. create the new action
		Operation discoveredOperation = result.getDiscoveredComponent();
		OperationInvocationAction newAction = new OperationInvocationAction(discoveredOperation);

		// All parameters of the new action are registered before any of them is bound.
		Binding addedBinding = new Binding();
		addedBinding.addVars(newAction.getActionInputs());
		addedBinding.addVars(newAction.getActionOutputs());

		Mapping mapping = result.getMapping();

		// add inputs
		if (mapping.getInputMapping() != null) {
			// Keys are the new action's inputs. Values are either query parameters, bound
			// directly, or constants, which are routed to the init action's variable for that
			// constant.
			mapping.getInputMapping().forEach((k, v) -> {
				if (v instanceof VariableParam) { // normal variable parameter
					addedBinding.addVar((PopVariableParam) v);
					addedBinding.bindVars(newAction.getMappedParameter(k), (PopVariableParam) v);
				} else { // constant
					/*
					 * Since we have one InitAction, for which we want to bind the same name on different params,
					 * we have to add a new one. If we would use the old Param with the same name,
					 * we could not allocate different values for them in the Binding Class!
					 * Example: a = 5; b = 6; a != b = a => b = 5 .. contradiction!
					 */
					PopVariableParam varOfConstant = this.constantMapping.get(v);
					addedBinding.addVar(varOfConstant);
					addedBinding.bindVars(newAction.getMappedParameter(k), varOfConstant);
				}
			});
		}

		// add outputs
		try {
			// Here the key is the query's parameter and the value is the action's, the reverse of
			// the input mapping.
			mapping.getOutputMapping().forEach((k, v) -> {
				addedBinding.addVar((PopVariableParam) k);
				addedBinding.bindVars((PopVariableParam) k, newAction.getMappedParameter(v));
			});
		} catch (Exception e) {
			// An output that cannot be bound leaves the action unusable, so no child is created.
			e.printStackTrace();
			this.numberOfActiveRoutines.decrementAndGet();
			return;
		}

		// 3. create a new node and attach it to the composition in between
		Resolver resolver = new Resolver(flawThatCausedTheRequest, newAction, addedBinding, true);
		this.createAndAppendChildNode(resolver, discoveredOperation.getNonFunctionalRequirements(), node);
		this.numberOfActiveRoutines.decrementAndGet();
	}

	/**
	 * generate all successors
	 *
	 * @throws InterruptedException
	 */
	@Override
	protected void generateSuccessors(final PartialCompositionNode node) throws InterruptedException {
		this.numberOfActiveRoutines.incrementAndGet();
		StatusGathererVisitor statusGatherer = this.newReadyStatusGatherer(node);
		PartialOrderedSet<PoPAction> knownActions = statusGatherer.getUsedActions();
		// The init action is always a candidate supplier, for example of constants and of the
		// query's precondition.
		knownActions.add(this.initAction);

		Agenda agenda = statusGatherer.getAgenda();
		Binding binding = statusGatherer.getBinding();

		// reorder agenda to consider type flaws at the very end
		List<Flaw> currentFlaws = agenda.stream().filter(f -> f instanceof LiteralFlaw).collect(Collectors.toList());
		currentFlaws.addAll(SetUtil.difference(agenda, currentFlaws));

		Iterator<Flaw> it = currentFlaws.iterator();
		boolean appendedNewNode = false;
		// The loop moves to the next flaw only while no known action has produced a child. Clause
		// children do not end it.
		while (it.hasNext() && !appendedNewNode) {
			Flaw flaw = it.next();
			this.logger.debug("Trying to resolve flaw {} under binding {} using existing actions.", flaw, binding);

			/* check whether we can resolve the flaw by the existing actions through unification + newly created binding */
			for (PoPAction action : knownActions) { // For every action
				if (this.isTerminated()) {
					this.numberOfActiveRoutines.decrementAndGet();
					return;
				}
				// extract postconditions and module their binding to an existing or new binding (unification only)
				// iff the supplying action is not a successor of the action addressing the flaw
				if (action != flaw.getAction() && knownActions.allowsABeforeB(action, flaw.getAction())) {

					if (flaw instanceof LiteralFlaw) {
						for (Literal l : action.getActionPostcondition().getCondition()) { // for every literal in the post condition
							// Each unifiable postcondition literal yields its own child. Null
							// means the property, the arity or some parameter pair does not match.
							Binding addedBinding = this.getBindingExtensionResultingFromUnifyingTwoLiteralsUnderABinding(knownActions, binding, l, ((LiteralFlaw) flaw).getLiteral());

							if (addedBinding != null) {
								this.logger.debug("Accepting resolver literal {} of action {} with binding {}.", l, action, addedBinding);
								// A reused action adds no cost and is not new, so it adds no
								// flaws.
								this.createAndAppendChildNode(new Resolver(flaw, action, addedBinding, false), this.ZERO, node);
								appendedNewNode = true;
							} else {
								if (this.logger.isDebugEnabled()) {
									this.logger.debug("Rejecting resolver literal {} of action {} with binding {}.", l, action, addedBinding);
								}
							}

						}
					} else {
						// it is a TypeFlaw
						TypeFlaw tFlaw = (TypeFlaw) flaw;
						PopVariableParam paramOfFlaw = (PopVariableParam) tFlaw.getParam();

						for (PopVariableParam param : action.getActionOutputs()) {

							// adjust paramToResolve to paramMaybeResolving
							if (!this.canTwoParametersBeBoundInBinding(knownActions, binding, param, paramOfFlaw)) {
								this.logger.debug("Rejecting resolver param {} of action {} since no binding could be found.", param, action);
								continue;
							}
							Binding addedBinding = new Binding();
							addedBinding.addVar(param);
							addedBinding.addVar(paramOfFlaw);
							addedBinding.bindVars(param, paramOfFlaw);
							this.logger.debug("Accepting resolver param {} of action {} with binding {}.", param, action, addedBinding);

							if (this.isBindingExtensionAdmissible(binding, addedBinding) && !this.isTerminated()) {
								this.createAndAppendChildNode(new Resolver(flaw, action, addedBinding, false), this.ZERO, node);
								appendedNewNode = true;
							}
						}
					}

				}
			}

			this.logger.debug("Finished resolving flaw {} under binding {} using existing actions. Now trying NEW clauses.", flaw, binding);
			/* analyze whether the flaw can be resolved by a clause . */
			// Since we only have to use the head of the rule, we do not have to consider TypeFlaws here
			if (flaw instanceof LiteralFlaw) {
				LiteralFlaw lFlaw = (LiteralFlaw) flaw;
				// Each literal of each rule is tried as the resolving literal, giving one
				// candidate action per pair.
				for (Clause candidateRule : this.getCompositionDomain().getKnowledgeModule()) { // for every rule in the domain
					for (Literal resolvingLiteral : candidateRule) { // for every possible resolving literal
						PoPAction newAction = new ClauseApplicationAction(candidateRule, resolvingLiteral);

						// The first postcondition literal is unified with the flaw, so that
						// postcondition must not be empty.
						Literal headLiteralOfAction = newAction.getActionPostcondition().getCondition().iterator().next();

						this.logger.trace("Try to bind {} and {} under already given binding {}", headLiteralOfAction, lFlaw.getLiteral(), binding);
						Binding addedBinding = this.getBindingExtensionResultingFromUnifyingTwoLiteralsUnderABinding(knownActions, binding, headLiteralOfAction, lFlaw.getLiteral());
						if (addedBinding != null) {
							this.logger.debug("Accepting resolver literal {} of new action {} with binding {}.", resolvingLiteral, newAction, addedBinding);
							this.createAndAppendChildNode(new Resolver(flaw, newAction, addedBinding, true), this.ZERO, node);
						} else {
							this.logger.debug("Rejecting resolver literal {} of new action {} since no binding could be found", resolvingLiteral, newAction);
						}

					}
				}
			}
		}
		this.logger.debug("Finished immediate computation of successors of node {}.", node);
		this.numberOfActiveRoutines.decrementAndGet();
	}

	@Override
	protected Collection<? extends Configuration<Operation>> convertSolutionToComposition(final List<PartialCompositionNode> pPath) {
		return new PopTrans(this.getCompositionDomain()).trans(pPath);
	}

	@Override
	protected int calcNumberOfDerivableSolutions(final List<PartialCompositionNode> pSolutionPath) throws InterruptedException {
		// Each solution path yields exactly one composition.
		return 1;
	}

	@Override
	protected boolean isGoal(final PartialCompositionNode node) {
		StatusGathererVisitor v = this.newReadyStatusGatherer(node);
		// A node is a goal exactly when no flaw is left open.
		if (v.getAgenda().isEmpty()) {
			this.logger.debug("Found solution in node {}.", node);
			return true;
		}
		return false;
	}

	/* ##################### other stuff ########################## */
	@Override
	public String phaseName() {
		return PopPhase.PHASE_NAME;
	}

	@Override
	protected boolean isWorking() {
		if (this.numberOfActiveRoutines.get() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first non-type flaw, otherwise the first flaw. An empty agenda throws
	 * NoSuchElementException.
	 */
	private Flaw getFlawAddressedInAgenda(final Agenda agenda) {

		/*
		 * first consider literal flaws
		 */
		for (Flaw flaw : agenda) {
			if (!(flaw instanceof TypeFlaw)) {
				return flaw;
			}

		}

		/*
		 * as no literal flaw was found, take a type flaw
		 */
		return agenda.iterator().next();
	}

	public StatusGathererVisitor newReadyStatusGatherer(final PartialCompositionNode node) {
		return this.newReadyStatusGatherer(node, false);
	}

	/**
	 * A fresh gatherer replays the whole path from the root to node, so its agenda, binding and
	 * used actions reflect every resolver on that path.
	 */
	public StatusGathererVisitor newReadyStatusGatherer(final PartialCompositionNode node, final boolean inDebugMode) {
		StatusGathererVisitor v = new StatusGathererVisitor(this.getCompositionDomain().getNFModule(), inDebugMode);
		this.getPathHandler(node).visitPath(v);
		return v;
	}

	/**
	 * Ties l1's parameters to l2's pairwise, e.g. p(a,b) with p(x,y) gives a~x and b~y. Returns
	 * null if the property or arity differs, or if any pair cannot be bound.
	 */
	private Binding getBindingExtensionResultingFromUnifyingTwoLiteralsUnderABinding(final PartialOrderedSet<PoPAction> actionSet, final Binding binding, final Literal l1,
			final Literal l2) {
		List<VariableParam> pml1 = l1.getVariableParams();
		List<VariableParam> pml2 = l2.getVariableParams();
		if (!l1.getProperty().equals(l2.getProperty()) || (pml1.size() != pml2.size())) {
			this.logger.trace("Rejecting binding between {} and {}, because signatures do not match.", l1, l2);
			return null;
		}

		// check whether we have a binding
		Binding addedBinding = new Binding();
		for (int i = 0; i < pml1.size(); i++) {
			// Each pair is checked against the given binding plus the pairs accepted so far.
			Binding mergedBinding = new Binding(binding);
			mergedBinding.addBinding(addedBinding);

			PopVariableParam p1 = (PopVariableParam) pml1.get(i);
			PopVariableParam p2 = (PopVariableParam) pml2.get(i);
			if (!this.canTwoParametersBeBoundInBinding(actionSet, mergedBinding, p1, p2)) {
				this.logger.trace("Rejecting binding between {} and {}, because parameters {} and {} must not be tied together considering {}.", l1, l2, p1, p2, binding);
				return null;
			}
			addedBinding.addVar(p1);
			addedBinding.addVar(p2);
			addedBinding.bindVars(p1, p2);
		}

		if (!this.isBindingExtensionAdmissible(binding, addedBinding)) {
			this.logger.warn("This line should never be reached!");
			return null;
		}
		return addedBinding;
	}

	/**
	 * Two parameters may be tied only if their equivalence classes share a common subtype and at
	 * most one supplying output is involved. If only one side has a supplier, that supplier's
	 * action must be orderable before the other parameter's action.
	 */
	private boolean canTwoParametersBeBoundInBinding(final PartialOrderedSet<PoPAction> actionSet, final Binding binding, final PopVariableParam p1, final PopVariableParam p2) {
		Collection<PopVariableParam> eqP1;
		if (binding.getParams().contains(p1)) {
			eqP1 = binding.getEquivalentParams(p1);
		} else {
			eqP1 = new ArrayList<>();
			eqP1.add(p1);
		}

		Collection<PopVariableParam> eqP2;
		if (binding.getParams().contains(p2)) {
			eqP2 = binding.getEquivalentParams(p2);
		} else {
			eqP2 = new ArrayList<>();
			eqP2.add(p2);
		}

		// it is only permissible to bind the two parameters if there is a common subtype
		if (PopUtil.getCommonSubtypesOfParameters(SetUtil.union(eqP1, eqP2)).isEmpty()) {
			return false;
		}

		// get outputs, if there are any
		PopVariableParam p1Output = p1.isOutput() ? p1 : binding.getSupplierForInput(p1);
		PopVariableParam p2Output = p2.isOutput() ? p2 : binding.getSupplierForInput(p2);

		if ((p1Output != null) && (p2Output != null) && (p1Output != p2Output)) {
			// It is impossible, that we allocate different outputs to p1 and p2
			return false;
		}

		// is only one of the two parameters bound?
		if ((p1Output != null || p2Output != null) && p1Output != p2Output) {

			// it must be possible to put the bound parameter before the unbound one
			if (p1Output != null) {
				if (!actionSet.allowsABeforeB(p1Output.getAction(), p2.getAction())) {
					return false;
				}
			} else {
				if (!actionSet.allowsABeforeB(p2Output.getAction(), p1.getAction())) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Admissible when merging succeeds in both orders. Binding signals a conflict by throwing, so
	 * any exception gives false.
	 */
	private boolean isBindingExtensionAdmissible(final Binding binding, final Binding extension) {
		try {
			Binding b1 = new Binding();
			b1.addBinding(binding);
			b1.addBinding(extension);

			Binding b2 = new Binding();
			b2.addBinding(extension);
			b2.addBinding(binding);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * The node stores only the flaws it adds, plus counts taken from the full new agenda. The full
	 * agenda is rebuilt by replaying the path.
	 */
	private PartialCompositionNode createNode(final Resolver resolver, final NonFunctionalRequirementVector addedNFProperties, final PartialCompositionNode parent) {
		PoPAction action = resolver.getAction();

		Agenda addedAgenda = new Agenda();

		// if we just added a new action, its preconditions and inputs are addressed (shadowed) in the new agenda but not in the flaw in the parent's agenda
		if (resolver.isNewAction()) {
			for (Literal l : action.getActionPrecondition().getCondition()) { // for every literal in the precondition
				addedAgenda.add(new LiteralFlaw(l, action));
			}

			for (VariableParam p : action.getActionInputs()) { // for every input of the action
				addedAgenda.add(new TypeFlaw(action, p));
			}
		}

		Agenda newAgenda;
		if (parent == null) {
			// Root case: there is no parent agenda and no flaw is resolved.
			newAgenda = PopUtil.getNewAgendaWhenResolvingAFlaw(new Agenda(), new Binding(), null, addedAgenda, resolver.getAugmentedBinding());
		} else {
			StatusGathererVisitor v = this.newReadyStatusGatherer(parent);
			newAgenda = PopUtil.getNewAgendaWhenResolvingAFlaw(v.getAgenda(), v.getBinding(), resolver.getResolvedFlaw(), addedAgenda, resolver.getAugmentedBinding());

		}

		int numberOfLiteralFlaws = 0;
		int numberOfTypeFlaws = 0;
		for (Flaw f : newAgenda) {
			if (f instanceof LiteralFlaw) {
				numberOfLiteralFlaws++;
			} else {
				numberOfTypeFlaws++;
			}
		}

		PartialCompositionNode node = new PartialCompositionNode(resolver, addedAgenda, numberOfLiteralFlaws, numberOfTypeFlaws, addedNFProperties);
		this.logger.info("Appending new child {} to node {}", node, parent);
		return node;
	}

	/**
	 * Returns null when the search has terminated or the child is pruned. A null parent throws
	 * IllegalArgumentException.
	 */
	private PartialCompositionNode createAndAppendChildNode(final Resolver resolver, final NonFunctionalRequirementVector addedNFProperties, final PartialCompositionNode parent)
			throws InterruptedException {
		if (this.isTerminated()) {
			return null;
		}
		if (parent == null) {
			throw new IllegalArgumentException("Cannot append a child to null parent");
		}
		PartialCompositionNode newChild = this.createNode(resolver, addedNFProperties, parent);
		if (this.getPathHandler(parent).addChild(newChild).equals(NodeType.PRUNED)) {
			return null;
		}
		// Checks the announced counts against the replayed agenda. This runs only with assertions
		// enabled.
		assert (newChild.getNumberOfLiteralFlaws() + newChild.getNumberOfTypeFlaws()) == this.newReadyStatusGatherer(newChild).getAgenda().size() : "Agenda of newly created node has size "
				+ this.newReadyStatusGatherer(newChild).getAgenda().size() + " while size " + newChild.getNumberOfLiteralFlaws() + " is announced!";
		return newChild;
	}

}
