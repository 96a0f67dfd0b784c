package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The worker of one DATA route: it sets up the route's secure session, keyed by the route's
 * shared secret, and hands it to the sealers waiting on pendingSession. Setting started first
 * (as closeTicket does) keeps a worker that has not run yet from starting.
 */
public final class ExecutionTask implements Runnable {
    public final RoutedChannel channel;
    public final PendingRoute route;
    public final AtomicBoolean started = new AtomicBoolean(false);

    public ExecutionTask(RoutedChannel channel, PendingRoute route) {
        this.channel = channel;
        this.route = route;
    }

    @Override
    public final void run() {
        if (!this.started.compareAndSet(false, true)) {
            return;
        }
        PendingRoute route = this.route;
        RoutedChannel channel = this.channel;
        ManagedSession session = null;
        try {
            if (!route.isActive()) {
                channel.closeTicket(route, true, route.canResume());
                return;
            }
            byte[] key = route.secret.getSecret();
            SecureCoordinator coordinator;
            try {
                coordinator = new SecureCoordinator(channel.config, new ArrayList(channel.peers), channel.keyStore, key, route.secret.identity, NanoTimeFunction5.INSTANCE, channel.profile);
            } finally {
                java.util.Arrays.fill(key, (byte) 0);
            }
            session = new ManagedSession(channel, route, coordinator);
            synchronized (route) {
                // A route closed while the session was being built does not get it.
                if (!route.isActive()) {
                    session.closeResource();
                    session = null;
                } else {
                    route.session = session;
                }
            }
            if (session == null) {
                channel.closeTicket(route, true, false);
                return;
            }
            route.pendingSession.complete(session);
        } catch (Throwable th) {
            DebugLog.instance.log("data-worker:" + DebugLog.describeError(th));
            if (session != null) {
                session.closeResource();
            }
            channel.closeTicket(route, true, false);
        } finally {
            route.settled.set(true);
        }
    }
}
