/*
 * Receives the result of a propositional search run for one pending configuration node and uses it
 * to finish adding that node to an A* search. The result's edge count becomes the node's heuristic
 * value, an event on the event bus announces that value, and only then is the node handed to the
 * path handler as a child. The node, the path handler and the parent composition step are fixed at
 * construction, so each receiver is bound to a single node.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.ConfigurationNode;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.events.HeuristicValueComputedForConfigNodeEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.OperationInvocationEdge;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationframework.Configurator;
import de.dalremex.crc901.configurationsetting.operation.Operation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropositionalResultReceiver implements Configurator.ConfigurationReceiver<Configuration<Operation>> {

	private final EventBus eventBus;
	private final AbstractConfigurationPhase phase;

	private static final Logger logger = LoggerFactory.getLogger(PropositionalResultReceiver.class);

	private AStarConfigurationPhase<ConfigurationNode>.PathHandler pathHandler;
	private ConfigurationNode nodeToAppend;
	private ConfigurationNode compositionStep;

	public PropositionalResultReceiver(AbstractConfigurationPhase phase, ConfigurationNode pCompositionStep, AStarConfigurationPhase<ConfigurationNode>.PathHandler pb, ConfigurationNode newNode, EventBus pEventBus) {
		this.phase = phase;
		this.compositionStep = pCompositionStep;
		this.pathHandler = pb;
		this.nodeToAppend = newNode;
		this.eventBus = pEventBus;
	}

	public ConfigurationNode getNodeToAppend() {
		return nodeToAppend;
	}

	/**
	 * The cast is unchecked, so a result of any other Configuration type fails with a
	 * ClassCastException. H is set before addChild, so the node already carries its heuristic when
	 * the path handler receives it.
	 */
	@Override
	public void receiveConfigurationResult(Configuration<Operation> result) throws InterruptedException {
		//Get the result
		PropositionalBackwardResult castedResult = ((PropositionalBackwardResult) result);

		//Update node with the prop knowledge
		nodeToAppend.setH(castedResult.getEdgeCount());

		//Event: Node updated
		eventBus.post(new HeuristicValueComputedForConfigNodeEvent(phase, nodeToAppend));

		//Append node
		pathHandler.addChild(nodeToAppend);

		// Both casts assume the node's edge to its parent is an OperationInvocationEdge.
		logger.info("Added child node to #{}: Prepended operation {} with input mapping {} with id {}. Rest problem is {}.",
				compositionStep.getId(), ((OperationInvocationEdge) nodeToAppend.getEdgeToParent()).getOperationInvocation().getOperation(),
				((OperationInvocationEdge) nodeToAppend.getEdgeToParent()).getOperationInvocation().getInputMapping(),
				nodeToAppend.getId(), nodeToAppend.getKnowledgeOfConfigurationNode());
	}
}
