/*
 * Wraps two proof-of-work searchers behind one PowSource, routing each search by a call counter
 * and per-row timings kept in instance fields. Closing releases the source first and then the
 * backend, either by its own close or by shutting it down as an executor.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * Chooses between two proof-of-work sources. The second call times the backend
 * and the third times the source; later calls use the backend only when its
 * per-row time was measured and is lower.
 */
public final class RelayPowBackend implements PowSource {
	private final Closeable2 source;
	private final RelayPowSearch backend;
	private final Task clock;
	private int callCount;
	private long firstRatio;
	private long lastRatio;

	public RelayPowBackend(
		Closeable2 source,
		RelayPowSearch backend
	) {
		this.source = source;
		this.backend = backend;
		this.clock = ClockTask.INSTANCE;
		this.firstRatio = -1;
		this.lastRatio = -1;
	}

	@Override
	public long search(long rowLo, long rowHiExclusive, int target, Task aborted) {
		int call = callCount++;
		PowSource chosen = call == 0 ? source : call == 1 ? backend : call == 2 ? source :
			(firstRatio >= 0L && firstRatio < lastRatio) ? backend : source;
		boolean time = call == 1 || call == 2;
		long start = time ? ((Number) clock.get()).longValue() : 0L;
		long result = chosen.search(rowLo, rowHiExclusive, target, aborted);
		// Only a search that found nothing (a negative result) over a nonempty range is timed, so
		// the ratio reflects a full scan and never divides by zero.
		if (time && result < 0L && rowHiExclusive > rowLo) {
			long elapsed = ((Number) clock.get()).longValue() - start;
			long ratio = (elapsed >= 0 ? elapsed : 0L) / (rowHiExclusive - rowLo);
			if (call == 1) {
				firstRatio = ratio;
			} else {
				lastRatio = ratio;
			}
		}
		return result;
	}

	@Override
	public void close() {
		try {
			ResourceUtils.closeResource(source);
		} finally {
			if (backend instanceof AutoCloseable) {
				backend.close();
			} else if ((Object) backend instanceof ExecutorService) {
				ExecutorService executor = (ExecutorService) (Object) backend;
				// The shared common pool is never shut down.
				if (executor != ForkJoinPool.commonPool()) {
					boolean interrupted = false;
					boolean terminated = executor.isTerminated();
					if (!terminated) {
						executor.shutdown();
						while (!terminated) {
							try {
								terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
							} catch (InterruptedException e) {
								if (!interrupted) {
									// The first interrupt forces shutdownNow, and waiting then
									// continues; the interrupt status is restored afterwards.
									executor.shutdownNow();
									interrupted = true;
								}
							}
						}
						if (interrupted) {
							Thread.currentThread().interrupt();
						}
					}
				}
			} else {
				ThrowHelpers.throwIllegalArgument();
			}
		}
	}

	@Override
	public String toString() {
		return "RelayPowBackends(REDACTED)";
	}
}
