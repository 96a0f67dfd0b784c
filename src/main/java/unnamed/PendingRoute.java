package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One DATA route to a peer through a RoutedChannel, keyed by the peer's name. The requesting side
 * builds it from the caller's deadline window, the answering side from its own window; both get a
 * fresh 32-byte route id. The worker completes pendingSession with the route's session; closing
 * the route (RoutedChannel.closeTicket) fails it.
 */
public final class PendingRoute {
    public static final SecureRandom RANDOM = new SecureRandom();

    public final RoutedChannel channel;
    public final String routeKey;
    public final String peerName;
    public final SharedSecret secret;
    public final LocalDeadlineWindow window;
    /** Milliseconds the route was granted when it was made, 1 to 5000. */
    public final long grantedMillis;
    public final byte[] routeId = new byte[32];
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final AtomicBoolean busy = new AtomicBoolean(false);
    public final AtomicBoolean counted = new AtomicBoolean(false);
    public final AtomicBoolean resourceOpen = new AtomicBoolean(true);
    public final AtomicBoolean settled = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final AtomicBoolean aborted = new AtomicBoolean(false);
    public final CompletableFuture pendingSession = new CompletableFuture();
    /** Released once, by closeTicket or by the session's secret clearer. */
    public final TicketHandle resource;
    public volatile ManagedSession session;
    public ExecutionTask task;
    public byte[] nonce;
    public byte[] expectedBinding;
    public byte[] expectedAck;
    public boolean started;
    public boolean scheduled;
    public boolean stale;
    public boolean relayBacked = true;
    public long deadline;

    public PendingRoute(RoutedChannel channel, String routeKey, SharedSecret secret, LocalDeadlineWindow window, long grantedMillis) {
        this.channel = channel;
        this.routeKey = routeKey;
        this.peerName = routeKey;
        this.secret = secret;
        this.window = window;
        this.grantedMillis = grantedMillis;
        RANDOM.nextBytes(this.routeId);
        long now = channel.clock.elapsedRealtime();
        // The route ends with the window, or earlier when it was granted less time.
        this.deadline = Math.min(window.deadlineMillis, Math.addExact(now, Math.max(0L, grantedMillis)));
        this.resource = new TicketHandle(new DelegatingSupplier(0, this, PendingRoute.class, "release", "release()V", 30));
    }

    /** Wakes anyone waiting for the session and wipes the route's nonces. */
    public final void release() {
        this.pendingSession.completeExceptionally(new LoopbackTransportException(CloseReason.CLOSED));
        synchronized (this) {
            byte[] current = this.nonce;
            if (current != null) {
                Arrays.fill(current, (byte) 0);
            }
            this.nonce = null;
        }
    }

    /** Milliseconds left before the route's deadline, never below 0. */
    public final long budget() {
        long left = this.deadline - this.channel.clock.elapsedRealtime();
        return left < 0L ? 0L : left;
    }

    /** Open while not closed, not cancelled and still inside its deadline and window. */
    public final boolean isOpen() {
        return this.active.get() && !this.cancelled.get() && this.window.isOpen() && budget() > 0L;
    }

    public final boolean isActive() {
        return isOpen() && ((Boolean) this.secret.identity.invoke()).booleanValue();
    }

    /** Still valid for its session: not closed and not marked stale. */
    public final boolean isValid() {
        return this.active.get() && !this.stale;
    }

    /** The worker has finished, one way or the other. */
    public final boolean isResolved() {
        return this.pendingSession.isDone();
    }

    /** The route's session was set up. */
    public final boolean isComplete() {
        return this.pendingSession.isDone() && !this.pendingSession.isCompletedExceptionally();
    }

    /**
     * A route that reached its session, and was neither cancelled nor aborted, may be taken up
     * again after it closes.
     */
    public final boolean canResume() {
        return isComplete() && !this.cancelled.get() && !this.aborted.get();
    }

    public final boolean isDurable() {
        return canResume();
    }

    /** The resume flag to close with when the peer ends the route. */
    public final boolean outcome() {
        return canResume();
    }

    @Override
    public final String toString() {
        return "PendingRoute(REDACTED)";
    }
}
