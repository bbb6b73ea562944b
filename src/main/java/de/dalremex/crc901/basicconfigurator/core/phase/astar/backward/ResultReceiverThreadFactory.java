/*
 * Puts each new thread into this factory's ResultReceiver thread group and names them
 * ResultReceiverThread-1, -2 and so on, in creation order.
 */
package de.dalremex.crc901.basicconfigurator.core.phase.astar.backward;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ResultReceiverThreadFactory implements ThreadFactory {

	private final ThreadGroup group = new ThreadGroup("ResultReceiver");
	private AtomicInteger numThreads = new AtomicInteger(0);

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(group, r, "ResultReceiverThread-" + numThreads.incrementAndGet());
	}
}
