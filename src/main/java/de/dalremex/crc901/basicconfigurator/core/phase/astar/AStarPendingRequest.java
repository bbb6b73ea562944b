package de.dalremex.crc901.basicconfigurator.core.phase.astar;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractPendingRequest;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;

/**
 * A pending request of the A* configuration phase. It is ordered by the f value of the path from which it was generated.
 *
 */
public final class AStarPendingRequest extends AbstractPendingRequest {

	/**
	 * The f value of the derived path
	 */
	private final int[] f;

	/**
	 * The constructor of a a* pending request
	 * 
	 * @param f
	 * @param request
	 */
	public AStarPendingRequest(final int[] f, final CrcRequest request) {
		super(request);
		this.f = f;
	}

	/*
	 * In accordance to the AstarConfigurationPhase, this comparator uses the f-value of the AStar search algorithm, e.g., it compares two nodes by evaluating the costs they caused.
	 */
	@Override
	public int compareTo(AbstractPendingRequest o) {
		// Any other subclass of AbstractPendingRequest causes an IllegalStateException below.
		if (o instanceof AStarPendingRequest) {
			AStarPendingRequest other = (AStarPendingRequest) o;

			// it is checked wether the request to be compared is smaller then the compared request with respect
			// to Pareto optimality
			boolean isBetterThanPInOneProperty = false;
			boolean isWorseThanPInOneProperty = false;

			// Both f vectors must have the same length; other.f is indexed up to this length.
			for (int i = 0; i < f.length; i++) {
				if (f[i] > other.f[i]) {
					isWorseThanPInOneProperty = true;
				}
				if (f[i] < other.f[i]) {
					isBetterThanPInOneProperty = true;
				}
			}

			// Unlike Path, there is no tie breaker. Equal vectors and incomparable ones, such as
			// [1,4] against [2,3], both return 0.
			if (isBetterThanPInOneProperty && !isWorseThanPInOneProperty)
				return -1;
			else if (!isBetterThanPInOneProperty && isWorseThanPInOneProperty)
				return 1;
			else
				return 0;

		} else
			throw new IllegalStateException("It was tried to compare an AStarPendingRequest with some other kind. This can't work!");
	}
}
