package de.dalremex.crc901.configurationsetting.serialization;

import de.dalremex.crc901.configurationsetting.challenge.ChallengeList;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.OperationRepository;

import jaicore.planning.model.task.ceocstn.OCMethod;

import java.util.Collection;

/**
 * A setting as read from or written to a file: operation repository, methods, composition domain and
 * queries.
 */
public class SerializationWrapper {

	private final OperationRepository operationRepository;
	private final Collection<OCMethod> methods;
	private final CompositionDomain compositionDomain;
	private final ChallengeList challengeSet;

	/**
	 * @param solutions
	 *            further data of the format; testset files have none, and none is kept
	 */
	public SerializationWrapper(final OperationRepository operationRepository, final Collection<OCMethod> methods, final CompositionDomain compositionDomain,
			final ChallengeList challengeSet, final Object solutions) {
		this.operationRepository = operationRepository;
		this.methods = methods;
		this.compositionDomain = compositionDomain;
		this.challengeSet = challengeSet;
	}

	public OperationRepository getOperationRepository() {
		return this.operationRepository;
	}

	public Collection<OCMethod> getMethods() {
		return this.methods;
	}

	public CompositionDomain getCompositionDomain() {
		return this.compositionDomain;
	}

	public ChallengeList getChallengeSet() {
		return this.challengeSet;
	}
}
