/*
 * Task run for a network callback against the scheduler's NetworkSession. Kind 0 records a network
 * as the current link, and any other kind handles that network being lost. Both read the watcher's
 * generation and ignore the event when session.matchesGeneration rejects it. Session fields change
 * only under the session lock, while the follow-up calls (rescheduleTimer, notifyNetworkLost) run
 * after the lock is released.
 */
package unnamed;

import android.net.Network;

import java.util.Map;

public final class NetworkChangeTask implements Task {
    public final DelayedTaskScheduler scheduler;
    public final NetworkWatcher watcher;
    public final Network network;
    public final int kind;

    public NetworkChangeTask(DelayedTaskScheduler delayedTaskScheduler, NetworkWatcher networkWatcher, Network network, int n) {
        this.kind = n;
        this.scheduler = delayedTaskScheduler;
        this.watcher = networkWatcher;
        this.network = network;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                DelayedTaskScheduler scheduler = this.scheduler;
                NetworkWatcher watcher = this.watcher;
                Network network = this.network;
                NetworkSession session = scheduler.session;
                long generation = watcher.generation;
                // Only reschedule when the current network actually changed.
                update: {
                    synchronized (session) {
                        // The event is dropped when the generation is stale or the network is
                        // already linkProps, so a repeated callback does not reschedule.
                        if (!session.matchesGeneration(generation) || Objects2.equal(session.linkProps, network)) {
                            break update;
                        }
                        session.linkProps = network;
                        // The validated, metered and suspended flags are reset, so no flag set
                        // while linkProps held an earlier value carries over.
                        session.validated = false;
                        session.metered = false;
                        session.suspended = false;
                    }
                    // This runs outside the synchronized block, so the scheduler is never called
                    // while the session lock is held.
                    scheduler.rescheduleTimer(watcher.generation);
                }
                return Unit.INSTANCE;
            }
            default: {
                DelayedTaskScheduler scheduler = this.scheduler;
                NetworkWatcher watcher = this.watcher;
                Network network = this.network;
                NetworkSession session = scheduler.session;
                long generation = watcher.generation;
                NetworkLost lost;
                synchronized (session) {
                    boolean matches = session.matchesGeneration(generation);
                    lost = null;
                    // Nothing changes unless the lost network is linkProps or capabilities. A
                    // network that matches only session.network leaves every field in place and
                    // sends no notice.
                    if (matches && (Objects2.equal(session.linkProps, network) || Objects2.equal(session.capabilities, network))) {
                        // Each field is cleared only if it refers to this network, so a loss of
                        // one network leaves fields that name a different network intact.
                        if (Objects2.equal(session.linkProps, network)) {
                            session.linkProps = null;
                            session.validated = false;
                            session.metered = false;
                            session.suspended = false;
                        }
                        if (Objects2.equal(session.network, network)) {
                            session.network = null;
                        }
                        if (Objects2.equal(session.capabilities, network)) {
                            session.capabilities = null;
                            session.roaming = false;
                            session.captive = false;
                        }
                        // The NetworkLost is built under the lock, and listeners are notified
                        // after it is released.
                        lost = new NetworkLost(network);
                    }
                }
                if (lost != null) {
                    Map listeners = AppSession.listeners;
                    AppSession.notifyNetworkLost(lost.network);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
