/*
 * A ConfigurationNode that also carries the literal under which its branch is taken; the state and
 * the non-functional vector go to the parent constructor unchanged.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern;

import de.dalremex.crc901.basicconfigurator.core.phase.astar.backward.ConfigurationNode;
import de.dalremex.crc901.configurationsetting.nonfunctionalrequirements.NonFunctionalRequirementVector;
import de.dalremex.crc901.configurationsetting.operation.ConfigurationState;

import jaicore.logic.fol.structure.InterpretedLiteral;

/**
 * ConfigurationNode extension which allows the addition of a branching
 * condition to the configuration state.
 *
 */
public class BranchingConfigurationNode extends ConfigurationNode {

    /**
     * Stored as given and never reassigned; the constructor does not reject null.
     */
    private final InterpretedLiteral branchingCondition;

    public BranchingConfigurationNode(final ConfigurationState pKnowledgeOfConfigurationNode, final NonFunctionalRequirementVector nfvector,
            final InterpretedLiteral pBranchingCondition) {
        super(pKnowledgeOfConfigurationNode, nfvector);
        this.branchingCondition = pBranchingCondition;
    }

    public InterpretedLiteral getBranchingCondition() {
        return this.branchingCondition;
    }
}
