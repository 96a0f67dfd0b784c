/*
 * Runs deferred work for a NotificationController, picked by taskId. Id 0 clears the refresh flag
 * and syncs. Any other id takes the pending payload out of currentChannel and may pass it to
 * syncCoordinator.update when the controller's three conditions hold. It then closes the
 * connection, clears the scheduled flag and schedules again if a new payload has been stored
 * since.
 */
package unnamed;

/** Runs one of two tasks on a NotificationController, chosen by the task id. */
public final class DispatchTask5 implements Runnable {
	public final int taskId;
	public final NotificationController owner;

	public DispatchTask5(NotificationController owner, int taskId) {
		this.taskId = taskId;
		this.owner = owner;
	}

	@Override
	public void run() {
		switch (taskId) {
			case 0:
				owner.refreshRequested.set(false);
				owner.sync();
				break;
			default: {
				try {
					// Takes and clears the pending payload in one call; null means nothing is
					// pending, and then only the finally block runs.
					ValuePair payload = owner.currentChannel.getAndSet(null);
					if (payload != null) {
						long estimatedAheadMillis = ((Number) payload.first).longValue();
						NotificationReceiveProfile connection = (NotificationReceiveProfile) payload.second;
						try {
							if (owner.disabled.get()
									&& owner.choices.isActive()
									&& owner.hasPermission()) {
								Object result;
								try {
									result = owner.syncCoordinator.update(estimatedAheadMillis, connection);
								} catch (Throwable e1) {
									// A thrown update is wrapped as a FailedResult, so both checks
									// below see it as a failure instead of the exception escaping.
									result = new FailedResult(e1);
								}
								// Only a successful true result clears paused; a false result or a
								// failure leaves it as it was.
								if (!(result instanceof FailedResult) && (boolean) result) {
									owner.paused = false;
								}
								if (ResultUnwrapper.exceptionOrNull(result) != null) {
									owner.showUnavailableNotification();
								}
							}
						} catch (Throwable e0) {
							try {
								throw e0;
							} finally {
								// On failure the connection is closed with the exception passed
								// along, and the exception then continues upward, so the close
								// below is skipped.
								Objects2.closeFinally(connection, e0);
							}
						}
						Objects2.closeFinally(connection, null);
					}
				} finally {
					// Clearing scheduled before looking at currentChannel again means a payload
					// stored while this ran still gets another scheduleUpdate.
					owner.scheduled.set(false);
					if (owner.currentChannel.get() != null) {
						owner.scheduleUpdate();
					}
				}
				break;
			}
		}
	}
}
