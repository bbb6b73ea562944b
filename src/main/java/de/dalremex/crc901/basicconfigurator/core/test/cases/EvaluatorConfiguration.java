package de.dalremex.crc901.basicconfigurator.core.test.cases;

import java.io.IOException;
import java.util.Objects;
import java.util.Properties;

/**
 * This class contains the properties for the evaluator.
 */
class EvaluatorConfiguration {

	private static final String ALGORITHM_KEY = "algorithm";
	private static final String SOLUTION_MODE_KEY = "solutionMode";
	private static final String PRUNING_KEY = "pruning";
	private static final String HEURISTIC_KEY = "heuristic";
	private static final String SEED_KEY = "seed";
	private static final String THREADS_KEY = "parallelExecutions";

	private static final String ON = "on";
	private static final String OFF = "off";

	/**
	 * Accepted solutionMode values. "1" quits after the first solution and "*" keeps searching
	 * until the timeout.
	 */
	private static final String TIMEOUT = "*";
	private static final String FIRST = "1";

	private static final String POP = "pop";
	private static final String BACKWARD = "backward";

	private static final String FAST = "fast";
	private static final String NF = "nf";
	private static final String BLIND = "blind";

	/**
	 * The parser compares input against the string constants above, not these names, so renaming a
	 * constant does not change the accepted input.
	 */
	enum Algorithm {
		POP, BACKWARD
	}

	enum Heuristic {
		FAST, NF, BLIND
	}

	enum SolutionMode {
		TIMEOUT, FIRST
	}

	/**
	 * Seed for random processes (for reproducibility reasons).
	 */
	private final long seed;

	/**
	 * Algorithm of the evaluator.
	 */
	private final Algorithm algorithm;

	/**
	 * Boolean value indicating, whether the evaluator should quit after the first result or not.
	 */
	private final boolean quitAfterFirstSolution;

	/**
	 * Boolean value indicating, whether the evaluator should prune or not.
	 */

	private final boolean pruning;

	/**
	 * Heuristic of the evaluator.
	 */
	private final Heuristic heuristic;

	/**
	 * The number of parallel executions of phases.
	 */
	private final int parallelExecutions;

	/**
	 * Constructor trys to set the properties.
	 * 
	 * @throws IOException
	 *             Gets thrown if following parameters are not set: seed,
	 *             algorithm, quitAfterFirstSolution, pruning, heuristic,
	 *             parallelExecutions. If algorithm, quitAfterFirstSolution,pruning
	 *             and heuristic are not set appropriate to a existing parameter.
	 */
	public EvaluatorConfiguration(final Properties props) throws IOException, NumberFormatException {
		// Parameters are read in a fixed order: seed, parallelExecutions, algorithm, heuristic,
		// solutionMode, pruning. The first failure is the one reported. A non-numeric seed
		// surfaces as NumberFormatException.
		try {
			this.seed = Long.parseLong(Objects.requireNonNull(props.getProperty(SEED_KEY)));
		} catch (final NullPointerException ex) {
			throw new IOException("Parameter seed isn't set", ex);
		}
		try {
			// No range check is made, so zero or negative values are stored as given.
			this.parallelExecutions = Integer.parseInt(Objects.requireNonNull(props.getProperty(THREADS_KEY)));
		} catch (final NullPointerException ex) {
			throw new IOException("Parameter parallelExecutions isn't set", ex);
		}
		final String algorithmString = props.getProperty(ALGORITHM_KEY);
		if (algorithmString == null) {
			throw new IOException("Parameter algorithm isn't set");
		}
		// Matching ignores case, so "POP", "Pop" and "pop" all select Algorithm.POP. Any other
		// value throws IOException.
		if (algorithmString.equalsIgnoreCase(POP)) {
			this.algorithm = Algorithm.POP;
		} else if (algorithmString.equalsIgnoreCase(BACKWARD)) {
			this.algorithm = Algorithm.BACKWARD;
		} else {
			throw new IOException("Invalid algorithm " + algorithmString);
		}
		final String heuristicString = props.getProperty(HEURISTIC_KEY);
		if (heuristicString == null) {
			throw new IOException("Parameter heuristic isn't set");
		}
		// "nf" is matched exactly as written, ignoring case. It is not expanded or interpreted
		// here.
		if (heuristicString.equalsIgnoreCase(FAST)) {
			this.heuristic = Heuristic.FAST;
		} else if (heuristicString.equalsIgnoreCase(NF)) {
			this.heuristic = Heuristic.NF;
		} else if (heuristicString.equalsIgnoreCase(BLIND)) {
			this.heuristic = Heuristic.BLIND;
		} else {
			throw new IOException("Invalid heuristic " + heuristicString);
		}
		final String solutionModeString = props.getProperty(SOLUTION_MODE_KEY);
		if (solutionModeString == null) {
			throw new IOException("Parameter solutionMode isn't set");
		}
		// Ignoring case has no effect on "1" and "*" because they contain no letters. A value such
		// as "first" is rejected.
		if (solutionModeString.equalsIgnoreCase(FIRST)) {
			this.quitAfterFirstSolution = true;
		} else if (solutionModeString.equalsIgnoreCase(TIMEOUT)) {
			this.quitAfterFirstSolution = false;
		} else {
			throw new IOException("Invalid solutionMode " + solutionModeString);
		}
		final String pruningString = props.getProperty(PRUNING_KEY);
		if (pruningString == null) {
			throw new IOException("Parameter pruning isn't set");
		}
		// Only "on" and "off", in any case, are accepted. Values such as "true" or "yes" throw
		// IOException.
		if (pruningString.equalsIgnoreCase(OFF)) {
			this.pruning = false;
		} else if (pruningString.equalsIgnoreCase(ON)) {
			this.pruning = true;
		} else {
			throw new IOException("Invalid pruning " + pruningString);
		}

	}

	/**
	 * Getter of field seed.
	 * 
	 * @return the field seed.
	 */
	public long getSeed() {
		return this.seed;
	}

	/**
	 * Getter of field algorithm.
	 * 
	 * @return the field algorithm.
	 */
	public Algorithm getAlgorithm() {
		return this.algorithm;
	}

	/**
	 * Getter of field quitAfterFirstSolution.
	 * 
	 * @return the field quitAfterFirstSolution.
	 */
	public boolean isQuitAfterFirstSolution() {
		return this.quitAfterFirstSolution;
	}

	/**
	 * Getter of field pruning.
	 * 
	 * @return the field pruning.
	 */
	public boolean isPruning() {
		return this.pruning;
	}

	/**
	 * Getter of field heuristic.
	 * 
	 * @return the field heuristic.
	 */
	public Heuristic getHeuristic() {
		return this.heuristic;
	}

	/**
	 * Getter of field parallelExecutions.
	 * 
	 * @return the field parallelExecutions.
	 */
	public int getParallelExecutions() {
		return this.parallelExecutions;
	}
}
