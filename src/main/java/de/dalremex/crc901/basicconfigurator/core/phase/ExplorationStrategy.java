/*
 * Four exploration strategy constants, with no behaviour attached here.
 */
package de.dalremex.crc901.basicconfigurator.core.phase;

public enum ExplorationStrategy {
	E_BFS, E_DFS, E_FAST, E_NF
}
