package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import jaicore.basic.SetUtil;
import jaicore.logic.fol.structure.Type;
import jaicore.order.PartialOrderedSet;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helper methods for partial order planning that operate on parameters, bindings and agendas.
 */
public abstract class PopUtil {

	private static Logger logger = LoggerFactory.getLogger(PopUtil.class);

	/**
	 * Returns the types that both parameters accept, meaning each parameter's type together with
	 * its subtypes, intersected.
	 */
	public static Collection<Type> getCommonSubtypesOfParams(PopVariableParam p1, PopVariableParam p2) {
		Collection<PopVariableParam> list = new ArrayList<>();
		list.add(p1);
		list.add(p2);
		return getCommonSubtypesOfParameters(list);
	}

	/**
	 * An empty collection gives an empty list, never null.
	 */
	public static Collection<Type> getCommonSubtypesOfParameters(Collection<PopVariableParam> parameters) {

		Collection<Type> merged = null;
		for (PopVariableParam param : parameters) {
			Collection<Type> types = new ArrayList<Type>();
			types.add(param.getType());
			types.addAll(param.getType().getAllSubTypes());
			if (merged == null)
				merged = new ArrayList<>(types);
			else
				merged = SetUtil.intersection(merged, types);
		}

		return merged != null ? merged : new ArrayList<>();
	}

	/**
	 * This method computes a partial order (Quasiordnung?) on the PoPActions used in the given binding that is in equality with the given binding. I.e. if two PopActions must be ordered
	 * to make the binding executable, they will be in a before-relation, if they must not be ordered, they will not be in any relation. ACHTUNG ACHTUNG: Do not use the transitive closure!
	 * 
	 * @param binding
	 * @return
	 */
	public static PartialOrderedSet<PoPAction> getActionSetFromBinding(Binding binding) {
		PartialOrderedSet<PoPAction> actions = new PartialOrderedSet<PoPAction>();
		for (Collection<PopVariableParam> eqClass : binding.getBindings()) {
			PopVariableParam supplier = binding.getSupplierOfEquivalenceClass(eqClass);
			if (supplier == null)
				continue; // Klassen ohne Supplier erzwingen keine Ordnung.
			PoPAction supplierAction = supplier.getAction();
			// Every other member of the class consumes the supplier's value, so the supplier's
			// action is placed before it; only these direct edges are added.
			for (PopVariableParam p : eqClass) {
				// A reference comparison, so only the supplier object itself is skipped.
				if (p != supplier)
					actions.addABeforeB(supplierAction, p.getAction());
			}
		}
		return actions;
	}

	/**
	 * Takes an agenda an a binding to and returns the type flaws that are resolved by the binding.
	 * 
	 * @param agenda
	 * @param binding
	 * @return
	 */
	public static Collection<TypeFlaw> getTypeFlawsThatMustBeResolvedBasedOnBinding(Agenda agenda, Binding binding) {
		logger.debug("Start computation of resolved type flaws in agenda {} given binding {}", agenda, binding);
		Collection<TypeFlaw> typeFlawsToRemove = new ArrayList<>();
		// Only type flaws are checked; one counts as resolved as soon as its parameter has a
		// supplier, and the cast assumes its parameter is a PopVariableParam.
		for (Flaw flaw : agenda) {
			if (!(flaw instanceof TypeFlaw))
				continue;
			TypeFlaw tFlaw = (TypeFlaw) flaw;
			PopVariableParam input = (PopVariableParam) tFlaw.getParam();
			if (binding.getSupplierForInput(input) != null) {
				logger.debug("TypeFlaw {} is resolved, because its variable {} is bound in binding {}.", tFlaw, input, binding);
				typeFlawsToRemove.add(tFlaw);
			}
		}
		logger.debug("Finished computation of resolved type flaws: {}.  Agenda was {} given binding {}", typeFlawsToRemove, agenda, binding);
		return typeFlawsToRemove;
	}

	/**
	 * The order matters: the bindings are merged, the addressed flaw is dropped and the new flaws
	 * are added before pruning, so newly added type flaws that the merged binding already
	 * satisfies are removed as well. The merged binding is only used for pruning.
	 */
	public static Agenda getNewAgendaWhenResolvingAFlaw(Agenda oldAgenda, Binding oldBinding, Flaw addressedFlaw, Agenda augmentedAgenda, Binding augmentedBinding) {
		Binding newBinding = new Binding(oldBinding, augmentedBinding);
		Agenda newAgenda = new Agenda(oldAgenda);
		newAgenda.remove(addressedFlaw);
		newAgenda.addAll(augmentedAgenda);
		newAgenda.removeAll(getTypeFlawsThatMustBeResolvedBasedOnBinding(newAgenda, newBinding));
		return newAgenda;
	}

}
