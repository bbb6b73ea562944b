package de.dalremex.crc901.configurationsetting.discovery;

/**
 * The quality a discovered operation must reach to match a request, as shares between 0 and 1: of
 * its inputs served by the request (qI), of the requested outputs it serves (qO), of its precondition
 * (qP) and of the requested effect it produces (qE). The constructor chosen sets the kind of request.
 */
public class MatchingSpecification {

	private final double qI;
	private final double qO;
	private final double qP;
	private final double qE;
	private final boolean backwardRequest;
	private final boolean propositionalRequest;

	/** A backward request: the operation must produce the share qE of the requested effect literals. */
	public MatchingSpecification(final double qE) {
		this(0, 0, 0, qE, true, false);
	}

	/** A propositional request: the operation must produce the share qE of the requested effect propositions. */
	public MatchingSpecification(final double qP, final double qE) {
		this(0, 0, qP, qE, false, true);
	}

	/** A regular request, on inputs, outputs, precondition and effect. */
	public MatchingSpecification(final double qI, final double qO, final double qP, final double qE) {
		this(qI, qO, qP, qE, false, false);
	}

	private MatchingSpecification(final double qI, final double qO, final double qP, final double qE, final boolean backwardRequest, final boolean propositionalRequest) {
		this.qI = qI;
		this.qO = qO;
		this.qP = qP;
		this.qE = qE;
		this.backwardRequest = backwardRequest;
		this.propositionalRequest = propositionalRequest;
	}

	public double getqI() {
		return this.qI;
	}

	public double getqO() {
		return this.qO;
	}

	public double getqP() {
		return this.qP;
	}

	public double getqE() {
		return this.qE;
	}

	public boolean isBackwardRequest() {
		return this.backwardRequest;
	}

	public boolean isPropositionalRequest() {
		return this.propositionalRequest;
	}

	@Override
	public String toString() {
		return (this.propositionalRequest ? "propositional" : this.backwardRequest ? "backward" : "regular") + " (qI=" + this.qI + ", qO=" + this.qO + ", qP=" + this.qP + ", qE=" + this.qE + ")";
	}
}
