/*
 * Checks a fixed time window against an injected clock and latches the first failure in error.
 * Every public query runs evaluateState under the object lock. Once error is set it never clears,
 * and later calls return lastSeen without reading the clock again.
 */
package unnamed;

/**
 * Deadline = start + 5000 ms measured with the injected clock.
 * Later clock regressions fail closed.
 */
public final class LocalDeadlineWindow {
	public final ThrowHelpers clock;
	public final long deadlineMillis;

	public long lastSeen;
	public ErrorCode3 error;

	public LocalDeadlineWindow(ThrowHelpers deadlineClock, long startElapsedMillis) {
		this.clock = deadlineClock;
		// addExact throws ArithmeticException instead of wrapping when the start is close to
		// Long.MAX_VALUE.
		this.deadlineMillis = Math.addExact(startElapsedMillis, 5000L);
		this.lastSeen = startElapsedMillis;
	}

	/** Whether the window is still open; callers also ask it as get(). */
	public synchronized boolean get() {
		return isOpen();
	}

	public synchronized boolean isOpen() {
		evaluateState();
		return error == null;
	}

	public synchronized void throwIfFailed() throws RejectedOperationException {
		evaluateState();
		if(error != null) {
			throw new RejectedOperationException(error);
		}
	}

	public synchronized long remainingMillis() {
		var now = evaluateState();
		// For example, a deadline of 15000 and a reading of 12000 give 3000, while a failed window
		// reports 0.
		return error == null ? deadlineMillis - now : 0L;
	}

	public synchronized long evaluateState() {
		if(error != null) {
			return lastSeen;
		}
		long now;
		try {
			now = clock.elapsedRealtime();
		} catch(Exception failure) {
			error = ErrorCode3.INVALID;
			return lastSeen;
		}
		// A negative reading, or one below the highest seen so far, marks the window INVALID, just
		// as a clock that throws does.
		if(now < 0L || now < lastSeen) {
			error = ErrorCode3.INVALID;
			lastSeen = Math.max(lastSeen, now);
			return now;
		}
		if(now >= deadlineMillis) {
			error = ErrorCode3.EXPIRED;
		}
		lastSeen = Math.max(lastSeen, now);
		return now;
	}

	@Override
	public String toString() {
		return "CerchiaRpcWindow(LOCAL_DEADLINE)";
	}
}
