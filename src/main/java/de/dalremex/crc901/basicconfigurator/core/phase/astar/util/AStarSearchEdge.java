package de.dalremex.crc901.basicconfigurator.core.phase.astar.util;

/**
 * Abstract class that defines every edge used for searching.
 *
 */
public abstract class AStarSearchEdge {

}
