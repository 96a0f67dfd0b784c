package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One NOTIFY origin of a NotifyRouter: its spec, the relay uplink and notify connection, the
 * pairing coordinator, notices, backoff and the per-route bookkeeping.
 */
public final class Lane {
    public OriginSpec spec;
    public final PairCoordinator pairing;
    public final NoticeTable notices;
    public final Backoff backoff;
    // Bumped on every dial and reset, so stale completions can be recognised.
    public final AtomicLong counter = new AtomicLong();
    public long nextAllowed;
    public boolean started;
    public boolean paused;
    public long bootstrapCount;
    public DraraNexRelayClient relay;
    public RelayNotifyClient connection;
    public CompletableFuture connectFuture;
    // Route name -> route key.
    public final Map routeNames = new LinkedHashMap<>();
    public final Set settled = new LinkedHashSet<>();
    public final Set pendingKeys = new LinkedHashSet<>();
    // Route name -> highest revision seen.
    public final Map lastIds = new LinkedHashMap<>();

    public Lane(final NotifyRouter router, OriginSpec spec) {
        this.spec = spec;
        this.backoff = new Backoff(router.retryPolicy);
        this.notices = new NoticeTable(router.clock, router.drainTrigger);
        this.pairing = new PairCoordinator(
                router.stateStore,
                router.clock,
                new CacheTaskHandler(router, 3),
                new CacheTaskHandler(router, 4),
                new CacheTaskHandler(router, 5),
                router.eventSink,
                router.drainTrigger,
                router.rateBucket,
                new MultiActionFunction(router, this, 22));
    }

    // Identifies this lane's connection of one router generation and dial.
    public final String routeKey(long generation, long counter) {
        return spec.originId + ":" + generation + ":" + counter;
    }
}
