/*
 * Rebuilds an executable sequential composition from a search path of partial-order planning
 * nodes. It replays the path through a StatusGathererVisitor to collect the final binding and the
 * partially ordered used actions, then flattens that order into one total order. Only operation
 * invocation actions are kept: each gets its inputs mapped to the literals the binding supplies
 * and its outputs mapped to the action's own parameters. The returned set always holds exactly one
 * composition.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;
import de.dalremex.crc901.configurationsetting.operation.SequentialComposition;

import jaicore.logic.fol.structure.LiteralParam;
import jaicore.logic.fol.structure.VariableParam;
import jaicore.order.PartialOrderedSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopTrans {
	private static final Logger logger = LoggerFactory.getLogger(PopTrans.class);
	
	private CompositionDomain domain;

	public PopTrans(CompositionDomain domain) {
		super();
		this.domain = domain;
	}

	public Collection<SequentialComposition> trans(List<PartialCompositionNode> path) {

		// Deve-se descobrir o estado final. 
		// Eh necessario descobrir como que ficou o binding final e quais acoes foram escolhidas/ordenadas
		StatusGathererVisitor visitor = new StatusGathererVisitor(domain.getNFModule());
		for (PartialCompositionNode node : path) {
			// Nodes must be visited from root to leaf, because the visitor's agenda, binding and
			// order build up step by step.
			if (!visitor.visitNode(node))
				break;
		}

		// TODO: Was ist mit den responses?
		
		PartialOrderedSet<PoPAction> usedActions = visitor.getUsedActions();
		// One linearization of the partial order is chosen, so each supplier action comes before
		// the actions it feeds.
		List<PoPAction> orderedActions = usedActions.getTotalOrder();

		Binding binding = visitor.getBinding();

		logger.debug("Converting composition to SequentialComposition, orderedActions: {}", orderedActions);
		// These two lists are parallel and indexed by position among the operation invocations
		// only, not by position in orderedActions.
		List<Map<VariableParam, LiteralParam>> inputMappings = new ArrayList<>(orderedActions.size());
		List<Map<VariableParam, VariableParam>> outputMappings = new ArrayList<>(orderedActions.size()); 
			for (PoPAction action : orderedActions) {
			if (!(action instanceof OperationInvocationAction)) // only operation invocations become part of the composition
				continue;
			OperationInvocationAction opAction = (OperationInvocationAction) action;

			Map<VariableParam, LiteralParam> inputMapping = new HashMap<>();
			for (VariableParam input : opAction.getOperation().getInputParameters()) {
				// The action's parameter is resolved to its supplying literal; if the binding has
				// no supplier for it, the map stores null for that input.
				inputMapping.put(input, binding.getSupplierForInput(action.getMappedParameter(input)));
			}
			inputMappings.add(inputMapping);

			Map<VariableParam, VariableParam> outputMapping = new HashMap<>();
			for (VariableParam output : opAction.getOperation().getOutputParameters()) {
				outputMapping.put(output, action.getMappedParameter(output));
			}
			outputMappings.add(outputMapping);
		}

		SequentialComposition composition = new SequentialComposition(domain);
		// The index advances only on invocation actions, the same ones the first loop keeps, so
		// the mappings stay aligned; for [X (non-invocation), B, C], B reads entry 0 and C reads
		// entry 1.
		int index = 0;
		for (PoPAction action : orderedActions) {
			if (!(action instanceof OperationInvocationAction))
				continue;
			OperationInvocationAction invocationAction = (OperationInvocationAction) action;
			OperationInvocation invocation = new OperationInvocation(invocationAction.getOperation(),
					inputMappings.get(index), outputMappings.get(index));
			composition.addOperationInvocation(invocation);
			index++;
		}

		Set<SequentialComposition> compositions = new HashSet<>();
		logger.debug("Build composition: {}", composition);
		compositions.add(composition);
		return compositions;

	}
}
