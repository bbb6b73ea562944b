/*
 * Gathers the state of a partial plan by being fed the nodes of a path in order from the root.
 * Each visit folds the node's added flaws, resolved flaw, added binding and nonfunctional values
 * into one shared agenda, binding, nonfunctional vector and action order. Because the state only
 * accumulates, results are meaningful only after the whole path is visited, and a fresh visitor is
 * needed for each path.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import de.dalremex.crc901.basicconfigurator.core.phase.astar.AStarConfigurationPhase;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NFModule;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;

import jaicore.basic.SetUtil;
import jaicore.order.PartialOrderedSet;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The StatusGathererVisitor handles the node as a description of the plan from the initial state to this node.
 * 
 *
 */
public final class StatusGathererVisitor implements AStarConfigurationPhase.AStarPathVisitor<PartialCompositionNode> {
	private static final Logger logger = LoggerFactory.getLogger(StatusGathererVisitor.class);
	private final boolean inDebugMode;
	/**
	 * Counts visits and appears only in debug output.
	 */
	private int step = 0;

	private final Agenda agenda = new Agenda();
	private final Binding binding = new Binding();
	/**
	 * Keeps every flaw resolved so far, so a flaw that a later node adds again is still removed.
	 */
	private final Agenda alreadyResolvedLiterals = new Agenda();
	private final NFModule nfmodule;
	private NonFunctionalRequirementVector currentNFs;
	protected final PartialOrderedSet<PoPAction> usedActions = new PartialOrderedSet<>();

	PartialOrderedSet<PoPAction> getUsedActions() {
		return usedActions;
	}

	public StatusGathererVisitor(NFModule nfmodule) {
		this(nfmodule, false);
	};

	public StatusGathererVisitor(NFModule nfmodule, boolean pInDebugMode) {
		this.nfmodule = nfmodule;
		this.currentNFs = nfmodule.newVector();
		this.inDebugMode = pInDebugMode;
	}

	@Override
	public boolean visitNode(PartialCompositionNode node) {
		step++;
		logger.info("Visiting node {}.", node);
		Flaw resolvedLiteral = node.getResolvedFlaw();
		if (resolvedLiteral != null)
			alreadyResolvedLiterals.add(resolvedLiteral);
		agenda.addAll(node.getAddedFlaws());
		// Removal runs after adding, so a flaw resolved by this node or an earlier one is dropped
		// even if this node lists it as added.
		agenda.removeAll(alreadyResolvedLiterals);

		currentNFs = nfmodule.aggregate(currentNFs, node.getAdditionalnfs());

		logger.debug("Agenda of node {} is: {}.", node.getNumber(), agenda);

		// Bindings suchen und ggf. Agenda verkleinern
		Collection<PopVariableParam> varsBefore = binding.getParams();

		if (inDebugMode) {
			System.out.println("" + step + ": Add binding: " + node.getAdditionalBinding());
			System.out.println("" + step + ": vars before: " + varsBefore);
		}

		binding.addBinding(node.getAdditionalBinding());

		if (inDebugMode) {
			// Merging must not lose any parameter known before; if one goes missing, debug mode
			// stops with an exception.
			if (!SetUtil.difference(varsBefore, binding.getParams()).isEmpty()) {
				throw new IllegalStateException("Not all parameters of augmented binding " + node.getAdditionalBinding() + " occur in merged binding " + binding);
			}
			System.err.println("" + step + ": New binding: " + binding);
			System.out.println("" + step + ": vars after : " + binding.getParams());
		}

		// Once the binding grows, any type flaw whose input now has a supplier counts as resolved
		// and leaves the agenda.
		agenda.removeAll(PopUtil.getTypeFlawsThatMustBeResolvedBasedOnBinding(agenda, binding));

		PoPAction appliedAction = node.getAppliedAction();
		// The applied action supplies the resolved flaw, so it is ordered before the action that
		// owns that flaw; a node with no resolved flaw only adds its action.
		if (node.getResolvedFlaw() != null)
			usedActions.addABeforeB(appliedAction, node.getResolvedFlaw().getAction());
		else
			usedActions.add(appliedAction);
		// The order is recomputed from the whole binding on each visit, with every supplier placed
		// before the other members of its class, and merged into the used actions.
		PartialOrderedSet<PoPAction> ordering = PopUtil.getActionSetFromBinding(binding);
		usedActions.merge(ordering);
		// Always true, so a path walk never stops early.
		return true;
	}

	public Agenda getAgenda() {
		return agenda;
	}

	public NonFunctionalRequirementVector getCurrentNFs() {
		return currentNFs;
	}

	public Binding getBinding() {
		return binding;
	}

}
