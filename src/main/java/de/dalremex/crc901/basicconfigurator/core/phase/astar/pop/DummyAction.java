/*
 * Wraps a given precondition and postcondition as a planning action, built the same way
 * OperationInvocationAction builds one from an operation.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.pop;

import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;

import jaicore.basic.SetUtil;

class DummyAction extends PoPAction {

    DummyAction(final ConfigurationState pPrecondition, final ConfigurationState pPostcondition) {
        // The second argument holds only the postcondition variables that the precondition lacks.
        super(pPrecondition.getVariableParams(), SetUtil.difference(pPostcondition.getVariableParams(), pPrecondition.getVariableParams()), pPrecondition,
                pPostcondition);
    }
}
