/*
 * Owns a set of notification capabilities and hands out at most one pending relay session at a
 * time. The constructor validates the capacity and capability counts and parses each capability
 * into a keyed route map. It can also build a RelayTransport from 128-byte entries whose first 32
 * bytes must name a registered route, and any failure closes what was built. requestPermit,
 * guarded by monitor, checks the permits, records the new session as pending, and starts the
 * connect through either the relay path or a direct notify client. close flips open once and
 * defers its final step until the pending session finishes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RelayNotificationTransport implements AutoCloseable {
    public final RelaySession2 device;
    public final int capacity;
    public final boolean relayMode;
    public final TaskScheduler permitProvider;
    public final Task startPolicy;
    public final Task stopPolicy;
    public final String label;
    public final Task permitCheck;
    public final BinaryOperation handler;
    public final DedupLimiter sink;
    public final boolean closed;
    public final Object monitor;
    public final AtomicBoolean open;
    public final CompletableFuture closedFuture;
    public final LinkedHashMap notificationCaps;
    public TokenBucketQueue window;
    public Task current;
    public TaskScheduler nonce;
    public RelaySession pending;
    public RelayTransport relayTransport;

    public RelayNotificationTransport(RelaySession2 relaySession2, int i, ArrayList capList, boolean z, ArrayList arrayList, TaskScheduler taskScheduler, ScheduleCallback scheduleCallback, DedupLimiter sink, String label, ControlAuth controlAuth) {
        ElapsedRealtimeSupplier2 startPolicy = ElapsedRealtimeSupplier2.INSTANCE;
        ErrorReporter permitCheck = new ErrorReporter(12);
        this.device = relaySession2;
        this.capacity = i;
        this.relayMode = z;
        this.permitProvider = taskScheduler;
        this.startPolicy = startPolicy;
        this.stopPolicy = scheduleCallback;
        this.label = label;
        this.permitCheck = controlAuth;
        // The ErrorReporter built above is stored as handler, while the permitCheck field holds
        // the supplied ControlAuth that requestPermit queries.
        this.handler = permitCheck;
        this.sink = sink;
        this.closed = false;
        this.monitor = new Object();
        this.open = new AtomicBoolean(true);
        this.closedFuture = new CompletableFuture();
        this.notificationCaps = new LinkedHashMap();
        this.window = new TokenBucketQueue(128, 24);
        this.current = this.startPolicy;
        this.nonce = new Handle(22);
        int msec = this.capacity;
        // Capacity must lie in 1..65535; if failRequirement returns instead of throwing, throw
        // null still aborts with a NullPointerException.
        if (1 > msec || msec >= 65536) {
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
        this.device.descriptorFor(this.capacity);
        int msec2 = capList.size();
        // Between 1 and 128 capabilities are accepted; an empty list fails here.
        if (1 > msec2 || msec2 >= 129) {
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
        try {
            Iterator it = capList.iterator();
            while (it.hasNext()) {
                RelayNotifyReceive parseKeyMaterial = ProtocolUtil.parseKeyMaterial((byte[]) it.next());
                byte[] derive = parseKeyMaterial.derive();
                try {
                    // Routes are keyed by the derived bytes. A duplicate closes the capability
                    // just parsed, because it never entered the map and the catch below would not
                    // close it.
                    NotificationRoute notifyReceive = new NotificationRoute(derive);
                    if (this.notificationCaps.containsKey(notifyReceive)) {
                        parseKeyMaterial.close();
                        throw new IllegalStateException("Duplicate notification capability");
                    }
                    this.notificationCaps.put(notifyReceive, parseKeyMaterial);
                } finally {
                    // The derived bytes are zeroed whether or not the route was stored.
                    Arrays.fill(derive, 0, derive.length, (byte)0x00);
                }
            }
            if (!arrayList.isEmpty()) {
                // Extra entries are allowed only in relay mode with a permit provider. Each must
                // be exactly 128 bytes, with its first 32 bytes matching a registered route.
                if (!this.relayMode || this.permitProvider == null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                if (!arrayList.isEmpty()) {
                    Iterator it3 = arrayList.iterator();
                    while (it3.hasNext()) {
                        byte[] bArr2 = (byte[]) it3.next();
                        if (bArr2.length != 128 || !this.notificationCaps.containsKey(new NotificationRoute(ByteArrays.slice(bArr2, 0, 32)))) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                    }
                }
                this.relayTransport = new RelayTransport(arrayList, new SessionKeyDeriver(), this.startPolicy, this.stopPolicy, this.sink, this.label);
            }
        } catch (Exception e2) {
            // Rollback: the transport, if already built, and every parsed capability are closed,
            // and the map is emptied before the original exception is rethrown.
            RelayTransport iterate = this.relayTransport;
            if (iterate != null) {
                iterate.close();
            }
            Iterator it5 = this.notificationCaps.values().iterator();
            while (it5.hasNext()) {
                ((RelayNotifyReceive) it5.next()).close();
            }
            this.notificationCaps.clear();
            throw e2;
        }
    }

    @Override
    public final void close() {
        RelaySession session;
        synchronized (this.monitor) {
            // getAndSet lets only the first close proceed; later calls return at once. The pending
            // session is read while the monitor is held.
            if (this.open.getAndSet(false)) {
                session = this.pending;
            } else {
                return;
            }
        }
        // The session is closed after the monitor is released. With no session, the follow-up step
        // runs on an already completed future.
        if (session != null) {
            session.close();
        }
        CompletableFuture future = session != null ? session.finished : null;
        if (future == null) {
            future = CompletableFuture.completedFuture(UnitType.a);
        }
        SyncStep action = new SyncStep(26, this);
        future.whenComplete(new TypedDispatchConsumer(action, 10));
    }

    public final CompletableFuture requestPermit(ConnectAction2 permit, PresenceRecorder recorder) {
        RelaySession session;
        synchronized (this.monitor) {
            // Requests are refused with REVOKED once the transport is closed or when either permit
            // supplier returns false.
            if (!this.open.get() || !((Boolean) this.permitCheck.get()).booleanValue() || !((Boolean) permit.get()).booleanValue()) {
                return ProtocolUtil.failedFuture(ConnectionErrorCode.REVOKED);
            }
            // Only one session may be pending; a second request gets CAPACITY.
            if (this.pending != null) {
                return ProtocolUtil.failedFuture(ConnectionErrorCode.CAPACITY);
            }
            try {
                RelaySession session2 = new RelaySession(this, permit);
                this.pending = session2;
                session = session2;
            } catch (Exception e) {
                // A failure building the session is mapped to its protocol error kind, and pending
                // stays unset.
                return ProtocolUtil.failedFuture(ProtocolUtil.toProtocolError(e).kind);
            }
        }
        MultiActionFunction action = new MultiActionFunction(session, recorder, 17);
        CompletableFuture future;
        // Relay mode submits through Handle.submitRequest. Otherwise a direct notify client is
        // created only for capacity 1..65535 (else CONFIG) and started only if TaskScheduler2
        // accepts it (else CAPACITY).
        if (this.relayMode) {
            DraraNexRelayClient client = session.client;
            int capacity = this.capacity;
            ReflectiveAction reflectiveAction = new ReflectiveAction(0, session, RelaySession.class, "permitted", "permitted()Z", 12);
            ActionFunction actionFunction = new ActionFunction(5, session);
            ConvertingFunction convertingFunction = new ConvertingFunction(1, session, RelaySession.class, "incoming", "incoming(Lorg/draranex/relay/RelayOpaqueNotifyEvent;)V", 4);
            future = Handle.submitRequest(client, capacity, reflectiveAction, action, actionFunction, convertingFunction);
        } else {
            ReflectiveAction reflectiveAction2 = new ReflectiveAction(0, session, RelaySession.class, "permitted", "permitted()Z", 13);
            DraraNexRelayClient client = session.client;
            int capacity = this.capacity;
            if (1 <= capacity && capacity < 65536) {
                RelayNotifyClient notifyClient = new RelayNotifyClient(capacity, reflectiveAction2, action, true, null, 112);
                TaskScheduler2 queue = TaskScheduler2.INSTANCE;
                if (queue.tryAdd(notifyClient)) {
                    future = notifyClient.notifyPeer(client);
                } else {
                    future = ProtocolUtil.failedFuture(ConnectionErrorCode.CAPACITY);
                }
            } else {
                future = ProtocolUtil.failedFuture(ConnectionErrorCode.CONFIG);
            }
        }
        // The connect future is kept on the session, and its completion goes to StepDispatcher,
        // while closeFuture gets a CloseHandler. Callers receive closeFuture, so they observe the
        // session's end rather than the connect result.
        session.pendingFuture = future;
        CompletableFuture completableFuture = session.closeFuture;
        CloseHandler handler = new CloseHandler(session, 0);
        completableFuture.whenComplete(new TypedDispatchConsumer(handler, 7));
        StepDispatcher action2 = new StepDispatcher(session, this, 18);
        future.whenComplete(new TypedDispatchConsumer(action2, 8));
        return session.closeFuture;
    }

    @Override
    public final String toString() {
        // Fixed text, so this toString never prints routes, keys or sessions.
        return "RelayNotificationTransport(REDACTED)";
    }
}
