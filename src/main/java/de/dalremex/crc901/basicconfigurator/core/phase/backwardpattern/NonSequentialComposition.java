package de.dalremex.crc901.basicconfigurator.core.phase.backwardpattern;

import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationsetting.operation.ICompositionComponent;
import de.dalremex.crc901.configurationsetting.operation.Operation;

/**
 * This class represent a composition that is not oriented around a successively
 * operation execution but around a decision tree that defines, if conditions
 * are given, that specific execution is done.
 *
 */
public class NonSequentialComposition implements Configuration<Operation> {

    /**
     * Root of the decision tree; null until the first component is added.
     */
    private NonSequentialCompositionNode rootComponent = null;

    /**
     * This method allows the addition of a new composition component. It has to
     * check whether the root of the overall configuration is null. If it is
     * null, then the configuration will generate a new root node, otherwise it
     * adds a new leaf to the node of the parent component.
     *
     * @param newComponent
     *            Specifies the component that is being added as a node to the
     *            configuration tree.
     * @param parentComponent
     *            Determines the parent of the new component.
     */
    public void addCompositionComponent(final ICompositionComponent newComponent, final ICompositionComponent parentComponent) {
        if (newComponent == null) {
            throw new IllegalArgumentException("Cannot append empty composition component");
        }

        // If the composition is empty and there is no parent component in place
        // then add newComponent as a new root.
        if (this.rootComponent == null && parentComponent == null) {
            this.rootComponent = new NonSequentialCompositionNode(newComponent);
        } else {
            // otherwise create new node and append it to the tree.
            if (parentComponent != null && this.rootComponent == null) {
                // if root component is null, something bad has happened in the
                // past, since the newComponent has a parent's component, but
                // this composition has no root. Therefore create a new root.
                this.rootComponent = new NonSequentialCompositionNode(parentComponent);
            }
            // The parent is looked up by identity, starting from the root. The new node goes after
            // any existing children, so child order is insertion order.
            this.getNodeOfComponent(this.rootComponent, parentComponent).appendChild(new NonSequentialCompositionNode(newComponent));
        }
    }

    /**
     * Depth-first search that compares components with ==, not equals. Returns the first match in
     * preorder, or null if the component is not in this subtree.
     */
    private NonSequentialCompositionNode getNodeOfComponent(final NonSequentialCompositionNode currentNode, final ICompositionComponent searchedNode) {
        if (currentNode.getCompositionComponent() == searchedNode) {
            return currentNode;
        } else {
            NonSequentialCompositionNode foundNode = null;
            for (final NonSequentialCompositionNode iNode : currentNode.getChildComponentList()) {
                foundNode = this.getNodeOfComponent(iNode, searchedNode);
                if (foundNode != null) {
                    return foundNode;
                }
            }
            return foundNode;
        }
    }

    @Override
    public Operation getRealizedComponent() {
        return null;
    }

    public NonSequentialCompositionNode getRoot() {
        return this.rootComponent;
    }

    /**
     * An empty composition prints "null", because the null root is appended as it is.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.rootComponent);
        return sb.toString();
    }
}
