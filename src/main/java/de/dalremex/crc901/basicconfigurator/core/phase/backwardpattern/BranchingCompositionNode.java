/*
 * A composition component for a branch: it holds the condition literal and the state known at the
 * branch point, plus a variable renaming map that PatternConfigurationPhase sets later, when it
 * builds a sub-request for the branch; toString yields the condition text that
 * NonSequentialCompositionNode prints after "if".
 */
package de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern;

import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;
import de.dalremex.crc901.configurationsetting.operation.ICompositionComponent;

import jaicore.logic.fol.structure.InterpretedLiteral;
import jaicore.logic.fol.structure.VariableParam;

import java.util.Map;

public class BranchingCompositionNode implements ICompositionComponent {

    /**
     * The literal which defines when the new branch is used during execution.
     */
    private final InterpretedLiteral condition;
    /**
     * PatternConfigurationPhase builds a new ConfigurationState from this and adds the negated
     * condition to that new state.
     */
    private final ConfigurationState knowledgeInBranching;

    /**
     * Null until setAssignmentMap is called; it maps state variables that are not request inputs
     * to renamed copies.
     */
    private Map<VariableParam, VariableParam> branchInputsMapping;

    public BranchingCompositionNode(final InterpretedLiteral condition, final ConfigurationState pKnowledgeInBranching) {
        this.condition = condition;
        this.knowledgeInBranching = pKnowledgeInBranching;
    }

    public InterpretedLiteral getCondition() {
        return this.condition;
    }

    public ConfigurationState getKnowledgeInBranching() {
        return this.knowledgeInBranching;
    }

    @Override
    public String toString() {
        return this.condition.toString();
    }

    public void setAssignmentMap(final Map<VariableParam, VariableParam> copyOfInputsMapping) {
        this.branchInputsMapping = copyOfInputsMapping;
    }

    public Map<VariableParam, VariableParam> getAssignmentMap() {
        return this.branchInputsMapping;
    }

}
