/* Stand-in for the jaicore library (jaicore.basic): written from the callers in this project. */
package jaicore.basic;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Times tagged sections of code; a section that is started and never ended is simply dropped. */
public class PerformanceLogger {
	private static final Logger LOGGER = LoggerFactory.getLogger(PerformanceLogger.class);
	private final Map<String, Long> started = new HashMap<>();
	private final Map<String, Long> totals = new HashMap<>();

	public static PerformanceLogger getPrivatePerformanceLogger() {
		return new PerformanceLogger();
	}

	public void start(final String tag) {
		this.started.put(tag, System.nanoTime());
	}

	public void end(final String tag) {
		Long start = this.started.remove(tag);
		if (start != null) {
			long total = this.totals.merge(tag, System.nanoTime() - start, Long::sum);
			LOGGER.trace("{}: {} ms in all", tag, total / 1000000);
		}
	}
}
