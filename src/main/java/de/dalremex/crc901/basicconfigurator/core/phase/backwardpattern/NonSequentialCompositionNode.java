/*
 * A tree node of a non-sequential composition: it wraps one component and an ordered child list,
 * and toString renders the subtree as nested if/then/else text. The two-argument constructor links
 * the new node under a parent at once, which lets PatternConfigurationPhase chain a sequential
 * result into a path by passing each new node as the next parent.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern;

import de.dalremex.crc901.configurationsetting.operation.ICompositionComponent;
import de.dalremex.crc901.configurationsetting.operation.OperationInvocation;

import java.util.LinkedList;
import java.util.List;

/**
 * This class represents every node in the NonSequential composition. It is used
 * to produce a tree-like structure.
 *
 */
public class NonSequentialCompositionNode {

    private final ICompositionComponent compositionComponent;
    /**
     * Order matters here: for a branch, child 0 is the then part and child 1 the else part; for an
     * operation, child 0 is the next step.
     */
    private final List<NonSequentialCompositionNode> childComponentList = new LinkedList<>();

    public NonSequentialCompositionNode(final ICompositionComponent compositionComponent) {
        this.compositionComponent = compositionComponent;
    }

    /**
     * Appends this node to parentNode's children before returning, so parentNode must not be null.
     */
    public NonSequentialCompositionNode(final ICompositionComponent compositionComponent, final NonSequentialCompositionNode parentNode) {
        this(compositionComponent);
        parentNode.appendChild(this);
    }

    public ICompositionComponent getCompositionComponent() {
        return this.compositionComponent;
    }

    public List<NonSequentialCompositionNode> getChildComponentList() {
        return this.childComponentList;
    }

    public void appendChild(final NonSequentialCompositionNode newChild) {
        this.childComponentList.add(newChild);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // A branch prints up to two children and an operation only its first child. Any other
        // component type yields an empty string and hides its whole subtree, so a three-step chain
        // a to b to c prints as "a", "b", "c" on separate lines.
        if (this.compositionComponent instanceof BranchingCompositionNode) {
            sb.append("if ");
            sb.append(this.compositionComponent);
            sb.append(" then {\n");
            if (!this.childComponentList.isEmpty()) {
                sb.append(this.childComponentList.get(0));
                if (this.childComponentList.size() > 1) {
                    sb.append("\n } else {\n");
                    sb.append(this.childComponentList.get(1));
                }
            }
            sb.append("}\n");
        } else if (this.compositionComponent instanceof OperationInvocation) {
            sb.append(this.compositionComponent + "\n");
            if (!this.getChildComponentList().isEmpty()) {
                sb.append(this.getChildComponentList().get(0));
            }
        }

        return sb.toString();
    }
}
