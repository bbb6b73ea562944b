package de.dalremex.crc901.basicconfigurator.core.phase.astar;

import com.google.common.eventbus.EventBus;

import de.dalremex.crc901.basicconfigurator.core.phase.AbstractConfigurationPhase;
import de.dalremex.crc901.basicconfigurator.core.phase.RequestFocalListConfig;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.events.ComputedEvaluationOfNodeEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.events.NewConfigNodeEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.events.NodePrunedEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.events.TerminationStatsEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.propositional.PropositionalSearchNode;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.AStarConfigurationEdgeVisitor;
import de.dalremex.crc901.basicconfigurator.core.phase.astar.util.AStarStatisticsData;
import de.dalremex.crc901.basicconfigurator.core.phase.events.AcceptanceLevel;
import de.dalremex.crc901.basicconfigurator.core.phase.events.NewSolutionEvent;
import de.dalremex.crc901.basicconfigurator.core.phase.events.RequestCreatedEvent;
import de.dalremex.crc901.configurationframework.Configuration;
import de.dalremex.crc901.configurationframework.Configurator;
import de.dalremex.crc901.configurationframework.DiscoveryAdapter;
import de.dalremex.crc901.configurationsetting.compositiondomain.CompositionDomain;
import de.dalremex.crc901.configurationsetting.discovery.CrcDiscoveryResult;
import de.dalremex.crc901.configurationsetting.operation.Operation;
import de.dalremex.crc901.configurationsetting.request.CrcRequest;
import de.dalremex.crc901.configurationsetting.request.RequestGUIDGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class describes a configuration phase which implements an a* configuration algorithm
 *
 */
public abstract class AStarConfigurationPhase<T> extends AbstractConfigurationPhase {

	/* Search specific stuff */
	private static final Logger LOGGER = LoggerFactory.getLogger(AStarConfigurationPhase.class);
	/**
	 * When false, addChild skips all similarity checks, and every non-goal child that is not
	 * already in OPEN or CLOSED is added to OPEN.
	 */
	private final boolean pruningEnabled;
	private List<Configuration<Operation>> solutions = new ArrayList<>();

	protected final AStarConfigurationPhase<T> algo = this;
	protected PriorityQueue<Path> open;
	/**
	 * Maps a node to the f vectors recorded when it was first expanded. Lookups rely on equals and
	 * hashCode of T. The arrays in each set compare by identity.
	 */
	private final HashMap<T, Set<int[]>> mindists;
	/**
	 * The g vector of the most recently polled path, returned by getCost. It is null until the
	 * first poll.
	 */
	private int[] lastCost;
	private int expandedCounter;
	protected Set<Path> closed;

	/* Locks guarding modifications of the OPEN and the CLOSED list */
	private final Lock openListLock = new ReentrantLock();
	/**
	 * Whenever both locks are held, OPEN is locked before CLOSED, as addChild does. Keep that
	 * order everywhere to avoid deadlock.
	 */
	private final Lock closedListLock = new ReentrantLock();

	// Weight functions
	private final WeightFunction<T> gFunc;
	private final WeightFunction<T> hFunc;
	private final TieBraker<T> tiebraker;
	private final int costVectorSize;

	// Stat collection data
	private final AtomicInteger numberOfPrunedNodes = new AtomicInteger(0);
	private final AtomicLong timeOfLastSolution = new AtomicLong(0);

	/** Data structures needed by parallelization */
	private final ConcurrentMap<CrcRequest, T> request2Node = new ConcurrentHashMap<>();
	/**
	 * Every node with a path, the root included, must have an entry here. addChild and the request
	 * loop in nextStep look the node up and fail with a NullPointerException if it is missing.
	 */
	private final ConcurrentMap<T, PathHandler> node2PathHandler = new ConcurrentHashMap<>();

	/**
	 * A pruning decision describes the survival chances of two states s1 and s2
	 *
	 */
	protected enum PruningDecision {
		PRUNE_NEW, PRUNE_OLD, KEEP_BOTH;
	}

	/**
	 * This describes how difficult a rest problem from a given state s_new is (with regard to a state s_old)
	 *
	 */
	protected enum RestProblemSimilarity {
		NEW_IS_HARDER, NEW_IS_EASIER, EQUAL, NONE;
	}

	/**
	 * This is the core part of the functionality of AStarConfigurationPhase that must be provided by inheritors.
	 * Basically, it is used to check whether a node can directly be used as a result
	 *
	 * @param s
	 *            The node to be checked
	 * @return Boolean value whether or not s is an element of the solution set
	 */
	protected abstract boolean isGoal(T s);

	/**
	 * This method determines how the rest problem of node new relates to the rest problem of node old. The result is
	 * used to decide whether one of both nodes can be pruned. By default, no similarity is reported.
	 *
	 * @param oldNode
	 * @param newNode
	 */
	protected RestProblemSimilarity getSimilarity(final T oldNode, final T newNode) throws InterruptedException {
		// With this default, getPruningDecision always yields KEEP_BOTH, so enabled pruning
		// removes nothing unless this is overridden.
		return RestProblemSimilarity.NONE;
	}

	/**
	 * Structure to track a path.
	 *
	 * Basically, this is a state node which by a chain of parent pointers traces the path from the root node (which must have a parent pointer == null)
	 *
	 */
	private class Path implements Comparable<Path> {

		/**
		 * Actual node object
		 */
		private T point;

		// costs

		/**
		 * The f value. This is the value which is minimized during the search
		 */
		private final int[] f;
		/**
		 * The g value, representing the cost of the path from the root node to the current node
		 */
		private final int[] g;
		/**
		 * The parent pointer (To access the history of the node!)
		 */
		private final Path parent;

		/**
		 * Create (!) a path that represents a a root element (without any children)
		 */
		public Path() {
			this.parent = null;
			this.point = null;
			// Zero vectors let children add the root's g without a special case.
			this.g = new int[costVectorSize];
			this.f = new int[costVectorSize];
		}

		/**
		 * This declares a new path, being the parent path + the appended point
		 * 
		 * @param parentPath
		 * @param newPoint
		 * @throws InterruptedException
		 */
		public Path(final Path parentPath, final T newPoint) throws InterruptedException {
			this.point = newPoint;
			this.parent = parentPath;

			// Registered before the costs are computed, so a pruned child is still mapped. A later
			// path to an equal node replaces this entry; addChild puts the former entry back if it
			// does not keep that path.
			node2PathHandler.put(newPoint, new PathHandler(this));

			// compute g and h. f is just a sum of both
			this.g = g(parentPath.point, newPoint);
			// Both vectors are evaluated on the edge from the parent's node, not on the whole
			// path.
			int[] h = h(parentPath.point, newPoint);

			this.f = new int[costVectorSize];
			// The edge g is accumulated in place. Example: parent g [2,1], edge g [1,3], h [4,0]
			// gives g [3,4] and f [7,4].
			for (int i = 0; i < costVectorSize; i++) {
				if (this.parent.g != null)
					g[i] += parent.g[i];
				f[i] = g[i] + h[i];
			}
		}

		/*
		 * This methods checks two search paths P1 and P2 (this and o) with respect to the heuristic values. P1 is smaller (!) than P2, if its cost vector is smaller in at least one property and
		 * greater in none.
		 * 
		 * In all other cases, the tie breaker decides.
		 * 
		 * @return -1 if this is smaller, 1 if o is smaller, otherwise the difference of the tie breaker values
		 */
		@Override
		public int compareTo(final Path o) {
			if (this.f == null) {
				return -1;
			}
			if (o.f == null) {
				return 1;
			}

			// Pareto comparison: [3,5] against [4,5] gives -1, because it is better in one field
			// and worse in none.
			boolean isBetterThanPInOneProperty = false;
			boolean isWorseThanPInOneProperty = false;

			for (int i = 0; i < f.length; i++) {
				if (f[i] > o.f[i]) {
					isWorseThanPInOneProperty = true;
				}
				if (f[i] < o.f[i]) {
					isBetterThanPInOneProperty = true;
				}
			}

			// Equal or incomparable vectors, such as [3,6] against [4,5], fall to the tie breaker.
			// Two different vectors can therefore compare as 0.
			if (isBetterThanPInOneProperty && !isWorseThanPInOneProperty)
				return -1;
			else if (!isBetterThanPInOneProperty && isWorseThanPInOneProperty)
				return 1;
			else
				return tiebraker.apply(this.getPoint()) - tiebraker.apply(o.getPoint());
		}

		/**
		 * @return the point
		 */
		public T getPoint() {
			return point;
		}

		/**
		 * @param node
		 *          the point to set
		 */
		public void setPoint(final T node) {
			this.point = node;
		}

		/**
		 * Paths that end in equal nodes are equal, so a node reached again is found in OPEN and
		 * CLOSED.
		 */
		@Override
		public boolean equals(final Object o) {
			return o instanceof AStarConfigurationPhase.Path && Objects.equals(this.point, ((Path) o).point);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(this.point);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("\n");
			sb.append(point);
			if (parent != null) {
				sb.append(parent.toString());
			}
			sb.append("\n");
			return sb.toString();
		}
	}

	protected AStarConfigurationPhase(final CrcRequest pConfigurationRequest, final long phaseTimeout, final CompositionDomain compDomain, final EventBus pEventBus, final WeightFunction<T> g,
			final WeightFunction<T> h, final TieBraker<T> tiebraker, final int pCostVectorSize, final RequestFocalListConfig pRequestFocalListConfig, boolean pPruningEnabled) {
		super(pConfigurationRequest, phaseTimeout, compDomain, pEventBus, pRequestFocalListConfig);

		// The cost vector size is not checked. All g, h and f vectors must have exactly
		// pCostVectorSize entries.
		if ((g == null) || (h == null) || (tiebraker == null)) {
			throw new IllegalArgumentException("None of the evaluation functions g, h, or tiebreaker must be null!");
		}
		this.mindists = new HashMap<>();
		this.expandedCounter = 0;
		this.lastCost = null;
		this.gFunc = g;
		this.hFunc = h;
		this.tiebraker = tiebraker;
		this.costVectorSize = pCostVectorSize;

		this.pruningEnabled = pPruningEnabled;
	}

	/**
	 * This method computes the g value of the edge between two nodes
	 *
	 * @param from
	 * @param to
	 */
	private final int[] g(final T from, final T to) {
		return this.gFunc.apply(this, from, to);
	}

	/**
	 * This method computes the h value of the edge between two nodes
	 *
	 * @param from
	 * @param to
	 */
	private final int[] h(final T from, final T to) throws InterruptedException {
		return this.hFunc.apply(this, from, to);
	}

	/**
	 * This method manages the expansion of a given node and informs the phase about changes in the current OPEN list by calling the "addChild" method.
	 *
	 * @param n
	 *          Node which should be expanded
	 */
	protected abstract void generateSuccessors(T n) throws InterruptedException;

	/**
	 * This method generates a set of requests satisfying the assumptions of the given node
	 *
	 * @param p
	 */
	protected abstract Set<CrcRequest> generateRequests(T p);

	/**
	 * This method computes the start node of the search
	 */
	protected abstract T getStartNode();

	/**
	 * This returns, whether the algorithm is processing a certain problem instance
	 */
	protected abstract boolean isWorking();

	/**
	 * This method processes a given solution node list and should return a composition representing the solution
	 *
	 * @param nodeList
	 */
	protected abstract Collection<? extends Configuration<Operation>> convertSolutionToComposition(List<T> nodeList);

	/**
	 * This method returns a certain node obejct belonging to a given request
	 *
	 * @param request
	 */
	protected T getNodeBelongingToRequest(final CrcRequest request) {
		return this.request2Node.get(request);
	}

	protected PathHandler getPathHandler(final T node) {
		return this.node2PathHandler.get(node);
	}

	/**
	 * Inheriting classes can use this method to provide the A* algorithm with a new child of an already known parent node.
	 *
	 * The child is added via the path handler of the parent node, which enriches it with a handler enabling it to add new successors.
	 *
	 * @param parent
	 *          The parent node from which we are generating "newNode"
	 * @param newNode
	 *          The newly generated child node
	 * @throws InterruptedException
	 * @return the type of the added node (common, pruned or solution)
	 */
	protected NodeType addChild(final T parent, final T newNode) throws InterruptedException {
		return this.getPathHandler(parent).addChild(newNode);
	}

	@Override
	public final void initPhase(Configurator.ConfigurationReceiver<Configuration<Operation>> pCompositionReceiver, DiscoveryAdapter<Operation, CrcRequest, CrcDiscoveryResult> pDiscoveryAdapter,
			RequestGUIDGenerator pGuidGenerator, TimerTask pTaskTimeout, long pStepSizeInterval) throws InterruptedException {

		super.initPhase(pCompositionReceiver, pDiscoveryAdapter, pGuidGenerator, pTaskTimeout, pStepSizeInterval);
		this.timeOfLastSolution.set(System.currentTimeMillis());

		T startNode = getStartNode();
		eventBus.post(new NewConfigNodeEvent<T>(algo, startNode, null));

		// The root constructor registers no handler, so the handler is put explicitly below.
		Path root = new Path();
		root.setPoint(startNode);

		this.node2PathHandler.put(startNode, new PathHandler(root));

		this.open = new PriorityQueue<>();
		this.closed = new HashSet<>();

		// A goal start node is announced but still offered to OPEN, so the search continues past
		// it.
		if (isGoal(startNode)) {
			announceSolution(startNode, new PathHandler(root));
		}
		this.open.offer(root);
	}

	/**
	 * This method describes the decision making process of the algorithm. Based on the similarity between two nodes, either one is pruned or both kept for future expansion
	 *
	 * @param oldNode
	 * @param newNode
	 */
	private final PruningDecision getPruningDecision(final Path oldNode, final Path newNode) {
		PruningDecision decision;
		try {
			RestProblemSimilarity similarity = getSimilarity(oldNode.point, newNode.point);

			switch (similarity) {
			case EQUAL:
				// A negative value means the new path dominates, or wins the tie break.
				int comparison = newNode.compareTo(oldNode);
				if (comparison < 0) {
					// The old path can only be dropped while it is still waiting in OPEN. Once it
					// has been expanded, the new one is dropped instead.
					decision = this.open.contains(oldNode) ? PruningDecision.PRUNE_OLD : PruningDecision.PRUNE_NEW;
				} else {
					decision = PruningDecision.PRUNE_NEW;
				}
				break;
			case NEW_IS_EASIER:
				decision = this.open.contains(oldNode) ? PruningDecision.PRUNE_OLD : PruningDecision.KEEP_BOTH;
				break;
			case NEW_IS_HARDER:
			case NONE:
				decision = PruningDecision.KEEP_BOTH;
				break;
			default:
				decision = PruningDecision.KEEP_BOTH;
				break;
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag and falls back to keeping both, so no node is lost.
			Thread.currentThread().interrupt();
			decision = PruningDecision.KEEP_BOTH;
		}
		return decision;
	}

	protected void receivePruningNotification(final T node) {
		// This is only a event receiver method
	}

	/**
	 * This is the most important part of the algorithm. It performs one step during search and must be called by all implementing phases in order to make the search work correct
	 *
	 * @throws InterruptedException
	 */
	@Override
	public final void nextStep() throws InterruptedException {

		/* are we in first step ? */
		if (expandedCounter == 0) {
			// expandedCounter grows only after a complete expansion, so this hook runs again on
			// every step that returns early.
			this.beforeFirstStep();
		}

		/* helper function */
		this.beforeNextStep();

		/* code for normal step operation */
		LOGGER.trace("Size of open is {}", this.open.size());

		if (!this.checkIfDiscoveryAdapterAvailable() || !this.checkIfGuidGeneratorAvailable()) {
			this.abort();
			return;
		}

		/* select best node from open */
		final Path current;

		/* perform concurrency-save getting of the first/minimal element in the queue */
		{

			// Thread.interrupted clears the flag before the exception is thrown.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			openListLock.lock();
			try {
				current = open.poll();
			} finally {
				openListLock.unlock();
			}
		}

		/* if open is empty, we must not announce a solution here. */
		if (current == null) {

			// An empty OPEN alone is not final. Active requests, unprocessed results or a working
			// subclass may still add nodes.
			if (this.isSearchSpaceExhausted()) {
				LOGGER.info("Terminating phase {} (phaseId {}), because OPEN is empty, and phase does not announce any activity!", this.phaseName(), this.phaseId);
				this.terminate();
			}
			return;
		}

		/*
		 * add current to closed, this is done in an atomic operation again.
		 */
		closedListLock.lock();
		try {
			// The path enters CLOSED before the check below, so skipped paths are still counted in
			// the CLOSED size, unless a path to an equal node is there already.
			closed.add(current);
		} finally {
			closedListLock.unlock();
		}
		this.lastCost = current.g;

		// Expansion is skipped if any recorded vector is less than or equal to current.f in every
		// field. Example: recorded [3,4], current [3,5] is skipped. Current [2,9] is expanded.
		Set<int[]> min = mindists.get(current.getPoint());
		if (min != null) {
			for (int[] min1 : min) {

				boolean currentIsBetterInOneField = false;

				for (int i = 0; i < current.f.length; i++) {
					if (min1[i] > current.f[i]) {
						currentIsBetterInOneField = true;
						break;
					}
				}
				if (!currentIsBetterInOneField) {
					return;
				}
			}
		} else {
			// Only the first expansion of a node records its f. Later expansions add nothing to
			// the set.
			Set<int[]> newSet = new HashSet<>();
			newSet.add(current.f);
			mindists.put(current.getPoint(), newSet);
		}

		if (this.isTerminated()) {
			return;
		}

		/* generate successors */
		T p = current.getPoint();

		/* Generate successor decisions and requests. Sending requests must not be atomic! */
		this.generateSuccessors(p);

		/* generate the requests */
		Set<CrcRequest> requests = this.generateRequests(p);

		/* send the successor requests */
		requests.forEach(request -> {
			// putIfAbsent keeps the first node that produced an equal request.
			this.request2Node.putIfAbsent(request, p);
			// Request priority comes from the f of the path currently registered for p.
			this.sendRequest(new AStarPendingRequest(this.getPathHandler(p).getF(), request));
			this.getEventBus().post(new RequestCreatedEvent<T>(algo, request, p));
		});

		this.expandedCounter++;

		this.afterNextStep();
	}

	/**
	 * This method determines whether the search space is completely exhaused or not
	 */
	private final boolean isSearchSpaceExhausted() {
		// This synchronizes on the OPEN object's monitor, not on openListLock.
		synchronized (open) {
			// OPEN is read last: a result processed while the counters are read adds its nodes
			// before its counter drops.
			return (super.getNumberOfActiveRequests() == 0) && (super.getNumberOfUnprocessedResults() == 0) && (!this.isWorking()) && open.isEmpty();
		}
	}

	/**
	 * This method allows to fetch certain statistical search data
	 */
	protected final AStarStatisticsData getCurrentStats() {
		// Measured from the last announced solution, or from the start of the phase before the first.
		long timeSinceLastSolution = System.currentTimeMillis() - this.timeOfLastSolution.get();
		int numberOfDerivedSolutions = this.solutions.size();
		return new AStarStatisticsData(this.numberOfPrunedNodes.get(), this.closed.size(), this.open.size(), timeSinceLastSolution, numberOfDerivedSolutions, isSearchSpaceExhausted());
	}

	/**
	 * This announces the solutions derived from the path of the given node.
	 *
	 * @param element
	 * @param pathHandler
	 * @throws InterruptedException
	 */
	private final void announceSolution(final T element, final PathHandler pathHandler) throws InterruptedException {

		AStarConfigurationEdgeVisitor<T> v = new AStarConfigurationEdgeVisitor<T>();
		// The visitor receives the nodes from this node back to the root, in that order.
		pathHandler.visitPath(v);

		Collection<? extends Configuration<Operation>> solutionSet = this.convertSolutionToComposition(v.getNodeList());
		for (Configuration<Operation> solution : solutionSet) {
			this.getCompositionReceiver().receiveConfigurationResult(solution);

			TimerTask timeout = this.getTaskTimeout();
			// Used time is the timeout minus the remaining time. Example: 10000 ms timeout and
			// 2500 ms left gives 7500 ms.
			LOGGER.info(Thread.currentThread().getName() + " configured query " + this.userQuery.getGUID() + " successfully after "
			    + (this.userQuery.getTimeout() - (timeout.scheduledExecutionTime() - System.currentTimeMillis())) + "ms! (" + (timeout.scheduledExecutionTime() - System.currentTimeMillis()) + "ms left)");

			// Send statistics
			this.solutions.add(solution);
			eventBus.post(new NewSolutionEvent<T>(this, element, AcceptanceLevel.Superior, solution, this.getCurrentStats()));
			this.timeOfLastSolution.set(System.currentTimeMillis());
		}

		// This is called once per goal node, after all of its configurations have been delivered.
		this.announceIdentificationOfSolution();
	}

	/**
	 * This method derives the number of derivable solutions
	 * 
	 * @param nodeList
	 */
	protected int calcNumberOfDerivableSolutions(final List<T> nodeList) throws InterruptedException {
		return 1;
	}

	public final int getExpandedCounter() {
		return this.expandedCounter;
	}

	public final int[] getCost() {
		return this.lastCost;
	}

	protected WeightFunction<T> getG() {
		return this.gFunc;
	}

	protected WeightFunction<T> getH() {
		return this.hFunc;
	}

	protected TieBraker<T> getTiebraker() {
		return this.tiebraker;
	}

	protected void beforeNextStep() {
	}

	protected void afterNextStep() {
	}

	protected void beforeFirstStep() {
	}

	@Override
	protected void shutdown() throws InterruptedException {
		this.eventBus.post(new TerminationStatsEvent(this, this.getCurrentStats()));
	}

	/**
	 * This is an interface enabling the possibility to define weight functions
	 * Note, the g and h functions can be defined by using anonymous classes or lambda functions
	 *
	 * @param <T>
	 */
	public interface WeightFunction<T> {
		public int[] apply(final AStarConfigurationPhase<T> algo, final T from, final T to);
	}

	/**
	 * This is an interface enabling the possibility to define tie braker functions
	 * Note, the tie braker functions can be defined by using anonymous classes or lambda functions
	 *
	 * @param <T>
	 */
	public interface TieBraker<T> extends Function<T, Integer> {
		@Override
		public Integer apply(final T element);
	}

	/**
	 * This is a visitor needed to operate the visitPath operation over AStarPath instances
	 * Like basically every visitor it allows to access all elements nwhithin the graph structure.
	 * This can be be done using the generic type
	 */
	public interface AStarPathVisitor<T> {

		/**
		 * The future direction of traversal is internally managed. If this method returns FALSE, the graph will not be further traveled, if TRUE, we are going to the next element
		 *
		 * @param element
		 */
		public boolean visitNode(final T element);

	}

	/**
	 * Each element in the grap is of a certain type, specifying the constellation of the knowledge graph
	 *
	 */
	protected enum NodeType {
		COMMON, PRUNED, SOLUTION
	}

	/**
	 * This class represents the interface of the closed or the open list. For now, it only allows to add certain elements. This is considered as atomic action
	 *
	 *
	 */
	public final class PathHandler {

		/** The path reached the present state */
		private final Path path;

		private PathHandler(final Path pPath) {
			this.path = pPath;
		}

		/**
		 * This adds a new path element as a child of the path managed by this handler
		 *
		 * @param newChild
		 * @return the type of the added node (common, pruned or solution)
		 * @throws InterruptedException
		 */
		public NodeType addChild(final T newChild) throws InterruptedException {

			if (isTerminated()) {
				// After termination, children are rejected before any event or cost evaluation.
				LOGGER.info("Pruning new node {}, because algorithm has terminated!", newChild);
				return NodeType.PRUNED;
			}

			getEventBus().post(new NewConfigNodeEvent<T>(algo, newChild, this.path.point));

			// Compute the kind of the new Node
			final Path newPath;

			/*
			 * If pruning should be applied, check the heuristic value of the new node in the same time frame of a unmodifyable open/closed list.
			 */
			openListLock.lock();
			// Both lists stay frozen while the child is evaluated and compared, so pruning sees a
			// consistent OPEN and CLOSED.
			closedListLock.lock();
			try {
				// The handler of an equal node reached before; it is put back if the new path is not
				// kept.
				final PathHandler formerHandler = node2PathHandler.get(newChild);
				newPath = new Path(this.path, newChild);

				// Publish the computed evaluation
				eventBus.post(new ComputedEvaluationOfNodeEvent<T>(algo, newChild, newPath.f));

				// If pruning is enabled, decide and loop over open and closed list, removing elements from OPEN if necessary
				PruningDecision decision = PruningDecision.KEEP_BOTH;
				if (pruningEnabled) {

					/* iterate over the Open list and prune if efficient */
					{
						// Victims are collected first and removed afterwards, so the queue is not
						// modified while it is iterated.
						List<Path> prune = new LinkedList<>();
						for (Path nodeOnOpen : open) {
							PruningDecision localDecision = getPruningDecision(nodeOnOpen, newPath);

							if (localDecision.equals(PruningDecision.PRUNE_OLD)) {
								receivePruningNotification(nodeOnOpen.point);
								prune.add(nodeOnOpen);
							}

							if (localDecision.equals(PruningDecision.PRUNE_NEW)) {
								decision = PruningDecision.PRUNE_NEW;
								// The loop stops at the first PRUNE_NEW. Old paths marked before
								// that point are still removed.
								break;
							}
						}

						/* prune identified nodes from OPEN */
						numberOfPrunedNodes.addAndGet(prune.size());

						open.removeAll(prune);

					}

					/* if we have not decided to drop the new node yet, check on the closed list */
					if (decision == PruningDecision.KEEP_BOTH && newChild instanceof PropositionalSearchNode) {
						// CLOSED is consulted only for PropositionalSearchNode children. A
						// PRUNE_OLD result here is ignored, because expanded paths cannot be
						// removed.
						for (Path nodeOnClosed : closed) {
							PruningDecision localDecision = getPruningDecision(nodeOnClosed, newPath);

							if (localDecision.equals(PruningDecision.PRUNE_NEW)) {
								decision = PruningDecision.PRUNE_NEW;
								break;
							}
						}
					}
				}

				if (decision.equals(PruningDecision.KEEP_BOTH) || decision.equals(PruningDecision.PRUNE_OLD)) {

					// Goal nodes return before reaching OPEN, so they are never expanded.
					if (isGoal(newChild)) {
						announceSolution(newChild, new PathHandler(newPath));
						return NodeType.SOLUTION;
					}

					/* Add the new node to open list, if it is not point of the closed/open list */
					if (!closed.contains(newPath) && !open.contains(newPath)) {
						open.add(newPath);
						return NodeType.COMMON;
					}
				}

				// This is reached both for PRUNE_NEW and for a path to a node already present in OPEN
				// or CLOSED.
				eventBus.post(new NodePrunedEvent<T>(algo, newChild));
				if (formerHandler != null) {
					node2PathHandler.put(newChild, formerHandler);
				}
				return NodeType.PRUNED;
			} finally {
				openListLock.unlock();
				closedListLock.unlock();
			}
		}

		/**
		 * This method allows for certain nodes which are complying the requirements of the visitor provided as an argument to process them according to the particular visitor implementation.
		 *
		 * @param visitor
		 */
		public void visitPath(final AStarPathVisitor<T> visitor) {
			// The do-while always visits this path's own node. Returning false from the visitor
			// stops the walk before the root.
			Path current = this.path;
			do {
				/* execute the visitNodeOperation and determine, whether expanding the graph */
				boolean executeFurthermore = visitor.visitNode(current.point);
				if (!executeFurthermore) {
					return;
				}
				current = current.parent;
			} while (current != null);
		}

		public int[] getG() {
			return this.path.g;
		}

		public int[] getF() {
			return this.path.f;
		}
	}
}
