/*
 * Mutable per-flow record of phase, listener, pending tasks, byte counters, stream positions,
 * flags and timestamps, with two checks derived from it.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class FlowState
{
	public final Object lock = new Object();

	public RelationState phase = RelationState.DORMANT;
	public Key5 listener;
	public final LinkedHashSet pendingTasks = new LinkedHashSet<>();
	public long bytesQueued, bytesLimit, bytesSent;
	/**
	 * True when queued bytes exceed the limit, the flow is closing, or tasks are pending.
	 */
	public final boolean hasWork()
	{
		return hasBacklog() || closing || !pendingTasks.isEmpty();
	}

	public final boolean hasBacklog()
	{
		// The test is strict: 100 bytes queued against a limit of 100 is not a backlog.
		return bytesQueued > bytesLimit;
	}
	public int retryCount;
	public long lastId, writePos, readPos, sinceMark, windowMax, windowMin, ackPos;
	public ControlDemand cause;
	public String origin, label;
	public int weight;
	public boolean paused, closing, finished, reset;
	public long startTime, lastTouch, createdAt;
	public Long deadline;
}
