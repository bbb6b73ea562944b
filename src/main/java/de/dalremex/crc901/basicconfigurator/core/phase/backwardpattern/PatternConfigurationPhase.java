package de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManager;
import de.dalremex.crc901.basicconfigurator.core.PhasedConfiguratorManagerFactory;
import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.RequestFocalListConfig;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationframework.Configurator;
import de.dalremex.crc901.configurationframework.DiscoveryAdapter;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUID;
import de.dalremex.crc901.configurationsetting.request.RequestGUIDGenerator;

import jaicore.logic.fol.structure.Literal;
import jaicore.logic.fol.structure.VariableParam;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines the pattern version of configuration: a relaxed
 * configuration is built first, afterwards the open branches are configured.
 *
 */
public class PatternConfigurationPhase extends AbstractConfigurationPhase implements Configurator.ConfigurationReceiver<Configuration<Operation>> {

	private static final Logger LOGGER = LoggerFactory.getLogger(PatternConfigurationPhase.class);

	private static final String PHASE_NAME = "Pattern Configuration Phase";

	/**
	 * Drives nextStep: RELAXED until the relaxed result arrives, then BRANCH_BUILDING for one
	 * step, then WAIT_FOR_BRANCHES until every branch sub-request has reported back.
	 */
	private PatternExecutionState stateOfConfiguration;

	public enum ConfigurationResultSetting {
		RELAXED_SOLUTION_ONLY, COMPLEX_SOLUTION_ONLY, ALL_SOLUTIONS
	}

	private final ConfigurationResultSetting configurationResultSetting;

	private final RelaxedPatternConfigurationPhase relaxedPatternConfigurationPhase;

	private NonSequentialComposition relaxedConfiguration;

	private final PhasedConfiguratorManager subManager;

	private enum PatternExecutionState {
		RELAXED, BRANCH_BUILDING, WAIT_FOR_BRANCHES, SUCCESSFUL
	}

	/**
	 * Guards removals from openBranchRequests made by the branch result receivers.
	 */
	private final Lock branchRequestListLock = new ReentrantLock();

	/**
	 * Branch sub-requests still waiting for a result. An empty list in WAIT_FOR_BRANCHES means the
	 * composition is complete. Synchronized, because the receivers remove from it while this phase
	 * adds to it and reads it.
	 */
	private final List<CrcRequest> openBranchRequests = Collections.synchronizedList(new LinkedList<>());

	/**
	 * Static, so copy suffixes stay unique across all instances: for example x becomes xCopy1, and
	 * the next variable y becomes yCopy2.
	 */
	private static final AtomicInteger copyCounter = new AtomicInteger(1);

	PatternConfigurationPhase(final CrcRequest pConfigurationRequest, final long pPhaseTimeout,
			final CompositionDomain pCompDomain, final EventBus pEventBus,
			final ConfigurationResultSetting pConfigurationResultSetting, final RequestFocalListConfig pRequestFocalList) {
		super(pConfigurationRequest, pPhaseTimeout, pCompDomain, pEventBus, pRequestFocalList);
		this.stateOfConfiguration = PatternExecutionState.RELAXED;
		this.relaxedPatternConfigurationPhase = new RelaxedPatternConfigurationPhaseFactory()
				.getPhaseInstance(pConfigurationRequest, pCompDomain, pEventBus);
		this.configurationResultSetting = pConfigurationResultSetting;
		
		// Separate manager to which the branch sub-requests are handed.
		this.subManager = PhasedConfiguratorManagerFactory.getInstance().getPatternInstance(pCompDomain, true);
	}

	@Override
	public void nextStep() throws InterruptedException {
		switch (this.stateOfConfiguration) {
		case RELAXED:
			// The relaxed phase reports back through receiveConfigurationResult, because initPhase
			// registered this phase as its receiver.
			relaxedPatternConfigurationPhase.nextStep();
			break;
		case BRANCH_BUILDING:
			
			LOGGER.info("Changed to state BRANCH BUILDING. Now, creating requests for open branch configurations.");
			final Map<CrcRequest, Configurator.ConfigurationReceiver<Configuration<Operation>>> branchRequestMap = new HashMap<>();

			// Runs once: builds one sub-request for every branch node in the tree, then starts
			// each of them.
			this.addBranchRequestsToMap(this.relaxedConfiguration.getRoot(), branchRequestMap);
			for (final CrcRequest branchRequest : branchRequestMap.keySet()) {
				LOGGER.trace("Configure the requested component {} for one else branch.", branchRequest.getRequestedComponent());
				// Listed before its run starts, so a receiver that reports at once still finds it.
				this.openBranchRequests.add(branchRequest);
				this.subManager.configureLocally(branchRequest, branchRequestMap.get(branchRequest),
						this.getDiscoveryAdapter(), () -> {});
			}
			this.stateOfConfiguration = PatternExecutionState.WAIT_FOR_BRANCHES;
			break;
		case WAIT_FOR_BRANCHES:
			if (this.openBranchRequests.isEmpty()) {
				LOGGER.info("Configured the request successfully, composed the following solution:\n{}",
						this.relaxedConfiguration);
				// Delivers the same composition object, which now has the branch results appended
				// as children.
				this.getCompositionReceiver().receiveConfigurationResult(this.relaxedConfiguration);
				this.stateOfConfiguration = PatternExecutionState.SUCCESSFUL;
				this.announceIdentificationOfSolution();
				// Nothing is left to configure, so the phase ends here.
				this.terminate();
			}
			break;
		default:
		}

	}

	private void addBranchRequestsToMap(final NonSequentialCompositionNode currentNode,
			final Map<CrcRequest, Configurator.ConfigurationReceiver<Configuration<Operation>>> branchRequestMap) {
		if (currentNode.getCompositionComponent() instanceof BranchingCompositionNode) {
			final BranchingCompositionNode castedNode = (BranchingCompositionNode) currentNode
					.getCompositionComponent();

			// Here, the state preceding this component has to found because
			// this state will now try to be derived from the initial state.
			// TODO: How exactly to know the preceding state? For now it is used
			// just the knowledge before the branch.

			// For the backward search it is needed to negate this precondition
			// and use it, to derive a state complying with it.

			final Literal copyOfBranchingCondition = new Literal(castedNode.getCondition().getProperty(),
					castedNode.getCondition().getParameters());

			// This GUID only names the branch operation; the request itself gets a second,
			// separate GUID.
			final RequestGUID guid = this.getGuidGenerator().generateGUID();
			ConfigurationState preconditionalState = new ConfigurationState(castedNode.getKnowledgeInBranching());
			// The sub-request starts from the knowledge at the branch plus the negated condition,
			// which is the case the relaxed solution does not cover.
			preconditionalState.addLiteral(copyOfBranchingCondition.toggleNegation());

			// replace all VariableParam that are not inputs of the request by copies.
			final Map<VariableParam, VariableParam> copyOfInputsMapping = new HashMap<>();
			// Inputs of the user's request keep their names. Every other variable gets a fresh
			// copy, so it cannot clash with variables of the main composition.
			for (final VariableParam var : preconditionalState.getVariableParams()) {
				if (!this.userQuery.getRequestedComponent().getInputParameters().contains(var)) {
					copyOfInputsMapping.put(var, new VariableParam(
							var.getName() + "Copy" + PatternConfigurationPhase.copyCounter.getAndIncrement(),
							var.getType()));
				}
			}
			// The mapping is stored on the branch node, where getAssignmentMap returns it.
			castedNode.setAssignmentMap(copyOfInputsMapping);
			// Rebuilds the state with the variables renamed through the mapping.
			preconditionalState = new ConfigurationState(preconditionalState, copyOfInputsMapping);

			CrcRequest branchRequest = new CrcRequest(this.getGuidGenerator().generateGUID(),
					new Operation("branchRequest-" + guid.toString(), preconditionalState,
							this.userQuery.getRequestedComponent().getEffect(),
							this.userQuery.getRequestedComponent().getNonFunctionalRequirements()),
					this.userQueryDomain, this.userQuery.getMatchingSpecification(), 1500L, this.userQuery.getGUID());

			// The receiver appends the branch result under this node, after its existing children.
			final BranchResultReceiver branchReceiver = new BranchResultReceiver(branchRequest, currentNode);

			branchRequestMap.put(branchRequest, branchReceiver);
		}

		// Recurses into all children, so nested branches also get their own requests.
		for (final NonSequentialCompositionNode child : currentNode.getChildComponentList()) {
			addBranchRequestsToMap(child, branchRequestMap);
		}
	}

	@Override
	public String phaseName() {
		return PHASE_NAME;
	}

	@Override
	protected void processDiscoveryResult(final CrcRequest request, final CrcDiscoveryResult result) {
		// nothing has to be done here.
	}

	/**
	 * Initialises this phase, then the relaxed phase with this phase as its receiver. Both share
	 * the adapter, GUID generator, timeout task and step interval.
	 */
	@Override
	public final void initPhase(final Configurator.ConfigurationReceiver<Configuration<Operation>> pCompositionReceiver,
			final DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> pDiscoveryAdapter,
			final RequestGUIDGenerator pGuidGenerator, final TimerTask pTaskTimeout, final long pStepSizeInterval)
					throws InterruptedException {
		super.initPhase(pCompositionReceiver, pDiscoveryAdapter, pGuidGenerator, pTaskTimeout, pStepSizeInterval);
		this.relaxedPatternConfigurationPhase.initPhase(this, pDiscoveryAdapter, pGuidGenerator, pTaskTimeout,
				pStepSizeInterval);
	}

	@Override
	public void receiveConfigurationResult(final Configuration<Operation> result) throws InterruptedException {
		// Only the first relaxed result is used; later ones are ignored.
		if (this.relaxedConfiguration != null) {
			return;
		}

		// configuration should always be of type NonSequentialComposition (the
		// result of the relaxed algorithm).
		this.relaxedConfiguration = (NonSequentialComposition) result;
		LOGGER.info("Built relaxed configuration successfully. This is how it looks like:\n{}", this.relaxedConfiguration);
		// Switches to branch building even when the relaxed result is passed on, unless terminate
		// stops the phase first.
		this.stateOfConfiguration = PatternExecutionState.BRANCH_BUILDING;
		// With COMPLEX_SOLUTION_ONLY the relaxed result is held back; the full composition is then
		// sent from WAIT_FOR_BRANCHES.
		if (this.configurationResultSetting != ConfigurationResultSetting.COMPLEX_SOLUTION_ONLY) {
			// send result to end phase or configuration phase.
			this.getCompositionReceiver().receiveConfigurationResult(this.relaxedConfiguration);
			if (this.configurationResultSetting == ConfigurationResultSetting.RELAXED_SOLUTION_ONLY) {
				// if result setting is relaxed only, terminate the phase,
				// because important part of the result was produced. All the
				// following code is about branches, which is complex
				// configuration.
				this.terminate();
			}
		}
	}

	/**
	 * Receives the result of one branch sub-request and attaches it under that branch's node.
	 */
	private class BranchResultReceiver implements Configurator.ConfigurationReceiver<Configuration<Operation>> {
		private final NonSequentialCompositionNode parentNode;
		private final CrcRequest request;

		public BranchResultReceiver(final CrcRequest pRequest, final NonSequentialCompositionNode pParentNode) {
			this.request = pRequest;
			this.parentNode = pParentNode;
		}

		@Override
		public void receiveConfigurationResult(final Configuration<Operation> result) {
			LOGGER.info("Build branch successfully, result of the branch is {}", result);
			if (result instanceof NonSequentialComposition) {
				// Appends the sub-composition's root node itself, so its whole tree becomes part
				// of the relaxed composition.
				this.parentNode.appendChild(((NonSequentialComposition) result).getRoot());
			} else if (result instanceof SequentialComposition) {
				// A sequential result becomes a chain: the first invocation goes under the parent,
				// and each later one under the previous one. This matches toString, which prints
				// only first children. An empty sequence appends nothing.
				NonSequentialCompositionNode tempNode = null;
				for (final OperationInvocation invocation : (SequentialComposition) result) {
					if (tempNode == null) {
						tempNode = new NonSequentialCompositionNode(invocation, this.parentNode);
					} else {
						tempNode = new NonSequentialCompositionNode(invocation, tempNode);
					}
				}
			}

			// finally, remove the open request in the scope of
			// PatternConfigurationPhase.

			PatternConfigurationPhase.this.branchRequestListLock.lock();
			try {
				// The request is removed even when the result is neither composition type, so the
				// wait still ends.
				PatternConfigurationPhase.this.openBranchRequests.remove(this.request);
			} finally {
				PatternConfigurationPhase.this.branchRequestListLock.unlock();
			}

			LOGGER.info(
					"Appended new branch to overall composition. Now the composition looks as follows:\n{}",
					PatternConfigurationPhase.this.relaxedConfiguration);

		}

	}

	/**
	 * Stops what this phase started: the relaxed phase and the manager of the branch requests.
	 */
	@Override
	protected void shutdown() {
		if (!this.relaxedPatternConfigurationPhase.isTerminated()) {
			this.relaxedPatternConfigurationPhase.terminate();
		}
		this.subManager.shutdown();
	}
}
