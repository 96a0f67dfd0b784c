/*
 * Adapts one NotifyRouter to a single-argument callback whose behaviour is fixed at construction
 * by kind. The job checks read the router's pending keys and origin sessions, and kind 2 also
 * claims a slot in the pairing coordinator's fence cache and sends a READY reply to the client.
 * Side-effect kinds return Unit and the checks return Boolean.
 */
package unnamed;

/**
 * Behaviour is chosen by kind: 0 records a route name, 1 and 2 test a job and return a Boolean, 3
 * forwards a grant, 5 wakes the router loop (a pending offer's session went away), and any other
 * value revokes the job's session.
 */
public final class CacheTaskHandler implements Action2 {
    public final int kind;
    public final NotifyRouter owner;

    public CacheTaskHandler(NotifyRouter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                String routeName = (String) obj;
                NotifyRouter registry = this.owner;
                // Unknown route names are ignored, so only names already present in notifyRoutes
                // are deferred.
                if (registry.notifyRoutes.containsKey(routeName)) {
                    registry.deferredNames.add(routeName);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Key5 job = (Key5) obj;
                NotifyRouter registry = this.owner;
                String key = job.key;
                // A pending key always answers false, before any session lookup.
                if (registry.pendingKeys.contains(key)) {
                    return Boolean.FALSE;
                }
                Lane group = (Lane) registry.originSessions.get(key);
                if (group != null && registry.isSessionReady(group)) {
                    PairCoordinator messageQueue = group.pairing;
                    // Without a queue nothing holds the job back
                    return Boolean.valueOf(messageQueue == null || messageQueue.isActive(job));
                }
                return Boolean.FALSE;
            }
            case 2: {
                Key5 job = (Key5) obj;
                NotifyRouter registry = this.owner;
                if (registry.pendingKeys.contains(job.key)) {
                    return Boolean.FALSE;
                }
                Lane group = (Lane) registry.originSessions.get(job.key);
                if (group == null || !registry.isSessionReady(group)) {
                    return Boolean.FALSE;
                }
                PairCoordinator messageQueue = group.pairing;
                if (messageQueue == null) {
                    return Boolean.TRUE;
                }
                // A job with no active stream state in the queue cannot be completed, so it
                // answers false.
                StreamState streamState = (StreamState) messageQueue.activeSessions.get(job);
                if (streamState == null) {
                    return Boolean.FALSE;
                }
                // Holding the stream state's lock makes the flushPending check and its setting one
                // step, so among callers of this method at most one per state reaches the reply
                // below.
                synchronized (streamState) {
                    if (!messageQueue.isActive(job) || streamState.flushPending) {
                        return Boolean.FALSE;
                    }
                    OperationTracker responseLedger = messageQueue.fenceCache;
                    String key = job.key;
                    ControlPairOpeningIntent reservation = streamState.session.request;
                    // tryComplete receives the reservation's creation and expiry times plus a
                    // callback; a false result leaves flushPending untouched and answers false.
                    if (!responseLedger.tryComplete(key, reservation.createdAtMs, reservation.expiresAtMs, new SlotCallback(messageQueue, streamState, 2))) {
                        return Boolean.FALSE;
                    }
                    streamState.flushPending = true;
                }
                // Logging and the READY reply run after the lock is released.
                PairCoordinator.logPairTiming(streamState, "ok");
                messageQueue.sendReply(streamState.connection.client, ReservationStatus.READY, streamState.clock, false);
                return Boolean.TRUE;
            }
            case 3: {
                GrantEvent request = (GrantEvent) obj;
                NotifyRouter registry = this.owner;
                return registry.coordinator.dispatch(request);
            }
            case 5:
                // The supplier's value is discarded; only the call's side effect matters.
                this.owner.drainTrigger.get();
                return Unit.INSTANCE;
            // Any kind outside 0 to 3 and 5 lands here.
            default: {
                Key5 job = (Key5) obj;
                NotifyRouter registry = this.owner;
                registry.coordinator.fence(job);
                return Unit.INSTANCE;
            }
        }
    }
}
