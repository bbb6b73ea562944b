package de.dalremex.crc901.basicconfigurator.core.phase.astar.util;

/**
 * Interface that defines every node used for searching
 * In this interface no members are needed, since every
 * implementation has its specific form of a node.
 *
 */
public interface AStarSearchNode {

}
