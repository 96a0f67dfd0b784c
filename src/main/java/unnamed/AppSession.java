package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The live runtime of one social table session: the peer connections and pumps it keeps per
 * contact path, the recovery sessions, the notify router, its counters (generation, epoch,
 * mutations) and its executors. Every live session is also registered in {@link #liveSessions}
 * so that network changes reach it. Also known to its callers as the table session.
 */
public final class AppSession {
    /** Touched by the network callbacks before they look at the live sessions. */
    public static final Map sessionMap = new ConcurrentHashMap();
    public static final Map listeners = new ConcurrentHashMap();
    public static final ConcurrentHashMap.KeySetView liveSessions = ConcurrentHashMap.newKeySet();
    /** The network the sessions were last told about, and the watcher state (cleared on unregister). */
    public static volatile Object currentNetwork;
    public static volatile Object networkState;

    public final Object lock = new Object();
    /**
     * Who sits at (current) and who is invited to (pending) the session's table, by contact id, as
     * last published; contact statuses are read from it. Starts with nobody.
     */
    public final StateHolder blockedContacts = new StateHolder(new TableMembership(java.util.Collections.emptySet(), java.util.Collections.emptySet()));
    public final Object stateLock = new Object();
    public final AtomicLong generation = new AtomicLong();
    public final AtomicLong generationCounter = new AtomicLong();
    public final AtomicLong repositoryGeneration = new AtomicLong();
    public final AtomicLong epoch = new AtomicLong();
    public final AtomicLong mutationCount = new AtomicLong();
    public final AtomicBoolean started = new AtomicBoolean();
    public final AtomicBoolean active = new AtomicBoolean();
    public final AtomicBoolean connected = new AtomicBoolean();
    public final AtomicBoolean closing = new AtomicBoolean();
    public final AtomicBoolean terminated = new AtomicBoolean();
    public final AtomicBoolean inventoryBusy = new AtomicBoolean();
    public volatile boolean inventoryReady;
    public volatile boolean autoReopen = true;
    public volatile boolean syncEnabled;
    public volatile long activeGeneration;
    public volatile long currentGeneration;
    public volatile long activeStreamId;
    public int mutationDepth;
    public volatile String lastError;
    public final String defaultStatus = "DATA_CLOSED";
    public volatile String status = "IDLE";
    /** A close queued before the first start; attaching a session clears it. */
    public volatile Object pendingClose;

    /** Peer connections by contact path; peers by store id; pumps, recoveries and transfers by key. */
    public final ConcurrentHashMap connections = new ConcurrentHashMap();
    public final ConcurrentHashMap peers = new ConcurrentHashMap();
    public final ConcurrentHashMap peersByPath = new ConcurrentHashMap();
    public final ConcurrentHashMap pumps = new ConcurrentHashMap();
    public final ConcurrentHashMap sessions = new ConcurrentHashMap();
    public final ConcurrentHashMap recoveries = new ConcurrentHashMap();
    public final ConcurrentHashMap pendingTransfers = new ConcurrentHashMap();
    public final ConcurrentHashMap bindings = new ConcurrentHashMap();
    public final ConcurrentHashMap slotsByKey = new ConcurrentHashMap();
    public final ConcurrentHashMap snapshotsByName = new ConcurrentHashMap();
    public final ConcurrentHashMap pairedStores = new ConcurrentHashMap();
    public final ConcurrentHashMap cachedValues = new ConcurrentHashMap();
    public final ConcurrentHashMap pending = new ConcurrentHashMap();
    public final ConcurrentHashMap pendingSessionPeers = new ConcurrentHashMap();
    public final ConcurrentHashMap peerStates = new ConcurrentHashMap();
    public final ConcurrentHashMap services = new ConcurrentHashMap();
    /** Blocked-until instants (System.nanoTime) by "control:path" or "data:transfer". */
    public final ConcurrentHashMap cooldowns = new ConcurrentHashMap();
    public final ConcurrentHashMap.KeySetView pendingPeers = ConcurrentHashMap.newKeySet();
    public final LinkedHashMap records = new LinkedHashMap();
    public final MessageRecord.Store messages = new MessageRecord.Store();
    /** Work waited on by id, the last one started, and the key the last completed one gave. */
    public final ConcurrentHashMap pendingTasks = new ConcurrentHashMap();
    public volatile PendingTask lastTask;
    public volatile String completedKey;
    public final ContentCache cache = new ContentCache();
    /** Keys kept to answer peers' key requests, by key id: ValuePair(info, [key, bundle]). */
    public final ConcurrentHashMap storedKeys = new ConcurrentHashMap();
    public final Roster contacts = new Roster();
    public final Roster knownContacts = contacts;

    public final ThreadPoolExecutor executor;
    public final ThreadPoolExecutor relay;
    public final ThreadPoolExecutor pool;
    public final Executor workExecutor;
    public final ScheduledExecutorService scheduler;
    public final Clock clock = new Clock();
    public final Ticker engine;
    public final Ticker refresher;

    public final SocialTableManager tableManager;
    public final SocialTableManager socialTable;
    public final SocialTableManager contactTable;
    public volatile NotifyRouter notifyRouter;
    public volatile NotifyRouter router;
    public volatile NotifyRouter registry;
    public volatile InvitationJournal invitations;
    public volatile InvitationJournal invitationJournal;
    public volatile NotificationExport notificationExport;
    public volatile SlhDsaSigner errorSignal;
    public volatile ConditionHost conditionHost;
    public volatile NameResolver resolver;
    /** Handshakes waiting for their peer's hello, by owner account id. */
    public final java.util.concurrent.ConcurrentHashMap pendingHandshakes = new java.util.concurrent.ConcurrentHashMap();
    public volatile LiveTableHandle liveTable;
    /** The relay channel of the session's table, once one is bound to it. */
    public volatile RelayChannel relayChannel;
    /** Told when a contact's control connection comes up; none by default. */
    public volatile ContactNotifier contactNotifier;
    /** The session's transport and the gate its connection changes go through, once bound. */
    public volatile TransportLink transport;

    /** The table snapshots cached in the table store, newest revisions included. */
    public final SocialState cachedTickets;
    /** The table store again, as the key store the sealed per-peer records are opened with. */
    public final SocialState keyStore;

    public AppSession(SocialTableManager tableManager) {
        this.tableManager = tableManager;
        this.cachedTickets = tableManager.tableStore;
        this.keyStore = tableManager.tableStore;
        this.socialTable = tableManager;
        this.contactTable = tableManager;
        this.executor = newPool(1);
        this.relay = newPool(2);
        this.pool = newPool(2);
        this.workExecutor = executor;
        ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1);
        timer.setRemoveOnCancelPolicy(true);
        this.scheduler = timer;
        this.engine = new Ticker(new SessionSweeper(this, 0), 10000L);
        this.refresher = new Ticker(new SessionSweeper(this, 1), 250L);
        this.conditionHost = new ConditionHost(localId());
    }

    private static ThreadPoolExecutor newPool(int threads) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** A contact's status as the session sees it: at the current table when the live table is its service's. */
    public final ContactState contactStatus(String serviceId) {
        LiveTableHandle handle = liveTable;
        if (handle != null && serviceId.equals(handle.backend.relayOwner)) {
            return ContactState.CURRENT_TABLE;
        }
        return ContactState.CONTACT;
    }

    /** Sets the notify router under each name its users read it by. */
    public final void setRouter(NotifyRouter notifyRouter) {
        this.notifyRouter = notifyRouter;
        this.router = notifyRouter;
        this.registry = notifyRouter;
    }

    /**
     * Opens the session on a table: a new generation, registered for network changes, sweeping. A
     * session that was shut down stays closed; a new one is made instead.
     */
    public final void start(LiveTableHandle table) {
        synchronized (stateLock) {
            long next = generation.incrementAndGet();
            generationCounter.incrementAndGet();
            activeGeneration = next;
            currentGeneration = next;
            liveTable = table;
            terminated.set(false);
            active.set(true);
            started.set(true);
            connected.set(currentNetwork != null || networkState == null);
        }
        liveSessions.add(this);
        engine.schedule();
    }

    // ---- state checks ----

    public final boolean isStarted() {
        return started.get();
    }

    public final boolean isAlive() {
        return !closing.get() && !terminated.get();
    }

    /** Throws once the session is closing or shut down. */
    public final void checkOpen() {
        if (!isAlive()) {
            throw new IllegalStateException("Session closed");
        }
    }

    public final boolean isRunning() {
        return started.get() && isAlive();
    }

    public final boolean isActive() {
        return active.get() && isRunning();
    }

    public final boolean isOpen() {
        return isRunning() && liveTable != null && liveTable.isOpen();
    }

    public final boolean isLive() {
        return isActive() && isOpen();
    }

    public final boolean isReady() {
        return isLive() && connected.get();
    }

    public final boolean isAttached() {
        return isActive() && notifyRouter != null;
    }

    public final boolean isClosing() {
        return closing.get();
    }

    public final boolean shouldStop() {
        return terminated.get() || !connected.get() && connections.isEmpty();
    }

    public final String status() {
        String error = lastError;
        return error != null ? error : status;
    }

    public final Integer protocolVersion() {
        NotifyRouter router = notifyRouter;
        return Integer.valueOf(router != null ? router.protocolVersion : 1);
    }

    public final String localId() {
        return java.util.HexFormat.of().formatHex(tableManager.participant.key);
    }

    public final LiveTableHandle currentTable() {
        return isRunning() ? liveTable : null;
    }

    public final LiveTableHandle activeTable() {
        return isActive() ? liveTable : null;
    }

    public final LiveTableHandle currentHandle() {
        return liveTable;
    }

    /** True while the session runs, on the generation it had when the check was taken, with its live table in store storeId. */
    public final Task aliveCheck(String storeId) {
        return new Check(this, 0, storeId);
    }

    /** True while the session runs, on the generation it had when the check was taken, with its live table under controller. */
    public final Task allowedSupplier(Controller controller) {
        return new Check(this, 1, controller);
    }

    /** The origin a table's DATA records carry: the table's revision, as a 16-bit relay index. */
    public final int originOf(Controller controller) {
        return (int) (controller.header.rosterId & 0xffffL);
    }

    /** The gate a table's pump checks: activeCheck for the table name. */
    public final Task gateFor(String tableName) {
        return activeCheck(tableName);
    }

    /** True while the session is running on the generation it had when the check was taken. */
    public final Task activeCheck(String serviceId) {
        return new Check(this, 2, serviceId);
    }

    /**
     * A check taken on a session, true while it runs on the generation it had then and, by mode,
     * with its live table in store key (0), with its live table under controller key (1), or with
     * service key (2).
     */
    public static final class Check implements Task {
        public final AppSession session;
        public final int mode;
        public final Object key;
        public final long captured;

        public Check(AppSession session, int mode, Object key) {
            this.session = session;
            this.mode = mode;
            this.key = key;
            this.captured = session.generation.get();
        }

        @Override
        public Object get() {
            AppSession session = this.session;
            if (!session.isRunning() || session.generation.get() != captured) {
                return false;
            }
            LiveTableHandle current = session.liveTable;
            switch (mode) {
                case 0:
                    return current != null && current.isOpen() && current.table.id.equals(key);
                case 1:
                    return current != null && current.isOpen() && current.backend == key;
                default:
                    return session.findService((String) key) != null;
            }
        }
    }

    // ---- peers ----

    public final PeerConnection peerFor(String path) {
        return (PeerConnection) connections.get(path);
    }

    public final PeerConnection currentPeer() {
        for (Object value : connections.values()) {
            PeerConnection peer = (PeerConnection) value;
            if (peer.isReady()) {
                return peer;
            }
        }
        return null;
    }

    public final Object activeConnection() {
        PeerConnection peer = currentPeer();
        return peer != null ? peer.session : null;
    }

    public final Object findService(String serviceId) {
        return serviceId != null ? services.get(serviceId) : null;
    }

    public final Object serviceFor(String serviceId) {
        Object service = findService(serviceId);
        if (service == null) {
            throw new IllegalStateException("Unknown service " + serviceId);
        }
        return service;
    }

    public final void registerService(String serviceId, Object service) {
        services.put(serviceId, service);
        epoch.incrementAndGet();
    }

    /** Stops and forgets the connection under the key's path, unless it cools down first. */
    public final void dropPeer(Key5 key, String reason) {
        PeerConnection peer = (PeerConnection) connections.remove(key.id);
        pendingPeers.remove(key.id);
        if (peer != null) {
            peer.stopped = true;
            peer.getPump().shutdown(reason);
            peer.wipeKeys();
        }
    }

    /** Marks the contact's path as wanted; the sweep opens it once the cool-down is over. */
    public final void connectPeer(SocialKnownContact contact, Key5 key, String reason) {
        String path = ProtocolCodec.pathOf(contact);
        Long until = (Long) cooldowns.get("control:" + path);
        if (until != null && System.nanoTime() - until < 0L) {
            return;
        }
        cooldowns.remove("control:" + path);
        pendingPeers.add(path);
        pendingSessionPeers.put(path, key);
        engine.schedule();
    }

    /**
     * A control packet received from peer: its record is acknowledged on the peer's control
     * session (which releases it from the unacknowledged set), then its data and hash are wiped.
     * A connection without a control session shuts its pump down.
     */
    public final void onControlPacket(PeerConnection peer, byte[] recordHash, ControlPacket packet) {
        try {
            ControlSession control = peer.session;
            if (control == null) {
                peer.getPump().shutdown(null);
                return;
            }
            control.onAck(packet, recordHash);
        } finally {
            ByteArrays.wipe(packet.data);
            java.util.Arrays.fill(recordHash, (byte) 0);
        }
    }

    public final void attach(PeerConnection peer) {
        connections.put(ProtocolCodec.pathOf(peer.peerInfo), peer);
        peersByPath.put(ProtocolCodec.pathOf(peer.peerInfo), peer);
        pendingPeers.remove(ProtocolCodec.pathOf(peer.peerInfo));
        connected.set(true);
        onPeerReady();
    }

    public final void runWithPeer(PeerConnection peer, String key, String reason, Action2 action) {
        if (peer.isReady()) {
            try {
                executor.execute(new ActionRunnable(2, action, peer));
            } catch (RejectedExecutionException e) {
                // a stopped session drops late work
            }
        } else {
            peer.getPump().closeIfIdle(reason != null ? reason : key);
        }
    }

    /**
     * Hands a received body of the given content type to its handler, which reads it against the
     * peer's control session, on the session's worker; a peer that is not ready is closed if idle.
     */
    public final void sendContent(PeerConnection peer, String contentType, byte[] body, Action2 handler) {
        runWithPeer(peer, contentType, null, new SwitchTask2(handler, null, 30));
    }

    /** Queues work for the session's worker, after the work already queued; as post. */
    public final void enqueue(Task action) {
        post(action);
    }

    public final void post(Task action) {
        try {
            executor.execute(new ActionRunnable(9, action));
        } catch (RejectedExecutionException e) {
            // a stopped session drops late work
        }
    }

    // ---- keys ----

    public final SessionKey keyOf(SocialKnownContact contact) {
        return new SessionKey(ProtocolCodec.pathOf(contact) + "#" + contact.consentGeneration, null);
    }

    public final SessionKey keyFor(SocialKnownContact contact) {
        return keyOf(contact);
    }

    public final SessionKey contactKey(SocialKnownContact contact) {
        return keyOf(contact);
    }

    /**
     * The journal record of the contact's invitation: the peer record naming its relation, account
     * and service. Without one, the contact's own key, which the journal then does not hold.
     */
    public final Peer invitationKeyOf(SocialKnownContact contact) {
        InvitationJournal journal = this.invitations;
        Peer record = journal != null ? journal.findPeer(contact.relationId, contact.accountId, contact.serviceId) : null;
        return record != null ? record : new Peer(0L, 0L, contact.relationId, "", contact.accountId, contact.serviceId);
    }

    public static Object recordKey(Object table, String lowerId, String higherId) {
        return table + "|" + lowerId + "|" + higherId;
    }

    public static void releaseKey(AppSession session, Object key) {
        session.pending.remove(key);
        session.cachedValues.remove(key);
    }

    // ---- entries and mutations ----

    /** The kept gift name of table scope at revision position: its card, read from the table's live source. */
    public final LocalObject loadEntry(long position, String scope, String name) {
        synchronized (tableManager) {
            return (LocalObject) tableManager.withEntry(scope, position, new TaggedCallback(name, null, 0L, 18));
        }
    }

    /**
     * Reads kept entry name again from the store of table kind at revision slot: the entry, with
     * the digest its card names now.
     */
    public final DecodedInput decodeInput(String kind, String name, String slot) {
        long revision = Long.parseLong(slot);
        ArrayList kept = (ArrayList) tableManager.withEntry(kind, revision, new DeferredAction(kind, revision, 0));
        for (Object value : kept) {
            RecoveryFileEntry entry = (RecoveryFileEntry) value;
            if (entry.name.equals(name)) {
                return new DecodedInput(((ObjectDescription) entry.expectedKey).digest, entry);
            }
        }
        throw new IllegalStateException("Entry is unavailable");
    }

    public final void removeEntry(long position, String name) {
        synchronized (lock) {
            mutationDepth++;
            mutationCount.incrementAndGet();
            try {
                synchronized (tableManager) {
                    tableManager.tableStore.takeEntry(position, name);
                }
                afterMutation();
            } finally {
                mutationDepth--;
            }
            finishMutation();
        }
    }

    public final void deleteEntry(RecoveryFileEntry entry, Task onDeleted) {
        removeEntry(entry.revision, entry.name);
        onDeleted.get();
    }

    public final void afterMutation() {
        generationCounter.incrementAndGet();
    }

    public final void finishMutation() {
        if (mutationDepth == 0) {
            refresher.schedule();
        }
    }

    public final void onStoreFailure() {
        lastError = "DATA_STORAGE_UNAVAILABLE";
        refresher.schedule();
    }

    public final void onKeyStored() {
        repositoryGeneration.incrementAndGet();
        refresher.schedule();
    }

    public final void releaseTable(String contentId) {
        synchronized (stateLock) {
            records.remove(contentId);
            snapshotsByName.remove(contentId);
        }
        notifyChanged();
    }

    // ---- status ----

    public final void reportStatus(String status) {
        this.status = status;
        notifyChanged();
    }

    public final void updateStatus(String status) {
        reportStatus(status);
    }

    public final void reportError(String error) {
        lastError = error;
        notifyChanged();
    }

    public final void reportFailure(String error) {
        reportError(error);
    }

    public static void logState(PeerConnection connection, String state) {
        DebugLog.instance.log("peer " + ProtocolCodec.pathOf(connection.peerInfo) + " " + state);
    }

    public static void markClosed(PeerConnection connection, String reason) {
        connection.closed = true;
        logState(connection, reason);
    }

    /** After a control connection closed: a fatal close stops reopening, any other reopens later. */
    public static void onClosed(PeerConnection connection, AppSession session, TunnelSession tunnel, boolean fatal) {
        if (fatal) {
            session.autoReopen = false;
            session.reportStatus("CONTROL_UNAVAILABLE");
        } else if (!connection.stopped && session.isRunning()) {
            session.pendingPeers.add(ProtocolCodec.pathOf(connection.peerInfo));
            session.engine.schedule();
        }
    }

    public static boolean isFatal(Throwable failure) {
        return failure instanceof Error || failure instanceof SecurityException
                || failure instanceof IllegalStateException;
    }

    public static boolean isTerminal(Throwable failure) {
        return failure instanceof CancellationException || failure instanceof InterruptedException
                || failure instanceof TimeoutException || isFatal(failure);
    }

    // ---- lifecycle ----

    public final void notifyChanged() {
        currentGeneration = generationCounter.incrementAndGet();
    }

    public final void refresh() {
        notifyChanged();
        refresher.schedule();
    }

    public final void refreshState() {
        generation.incrementAndGet();
        activeGeneration = generation.get();
    }

    public final void flushPending() {
        pendingSessionPeers.clear();
    }

    /**
     * A relayed live table is served again after its peer reconnected: a closed relay transport
     * is unbound from the table; otherwise the table counts as changed while it is still this
     * session's open live table.
     */
    public final void resumeRelay(LiveTableHandle table, RelayTransport relay) {
        if (relay.closed) {
            table.transport = null;
        } else if (table == liveTable && table.isOpen()) {
            notifyChanged();
        }
    }

    public final void publish() {
        refresher.schedule();
    }

    public final void onPublished() {
        currentGeneration = generationCounter.get();
    }

    public final void onPeerReady() {
        if (lastError != null && lastError.startsWith("CONTROL_")) {
            lastError = null;
        }
        refresher.schedule();
    }

    public final void onNetworkAvailable(Object network) {
        connected.set(true);
        engine.schedule();
    }

    public final void onNetworkChanged(Object network, boolean newNetwork, boolean validated) {
        connected.set(validated);
        if (newNetwork) {
            epoch.incrementAndGet();
        }
        engine.schedule();
    }

    /** The network the sessions ran on is gone: each live session waits for the next one. */
    public static void notifyNetworkLost(Object network) {
        if (network != null && network.equals(currentNetwork)) {
            currentNetwork = null;
        }
        for (Object session : liveSessions) {
            try {
                ((AppSession) session).onNetworkLost(network);
            } catch (Throwable ignored) {
                // one failing session must not keep the others from hearing of the loss
            }
        }
    }

    public final void onNetworkLost(Object network) {
        if (currentNetwork == null) {
            connected.set(false);
        }
        epoch.incrementAndGet();
    }

    public final RelayChannel channel() {
        return relayChannel;
    }

    /** Opens stored key keyId for the peer with public key peerKey; null when there is none. */
    public final KeyHandle openKey(String keyId, byte[] peerKey) {
        ValuePair stored = (ValuePair) storedKeys.get(keyId);
        if (stored == null) {
            return null;
        }
        byte[][] material = (byte[][]) stored.second;
        return new KeyHandle((StoredKeyInfo) stored.first, peerKey, material[0], material[1]);
    }

    /** Requests of a version above this one get the raw key; older ones get the key bundle. */
    public final String minimumVersion() {
        return String.valueOf(protocolVersion());
    }

    /** Records the key a pending task completed with. */
    public final void complete(String key) {
        completedKey = key;
    }

    /** Runs work off the caller's thread, on the session's executor. */
    public final void runOnWorker(Runnable work) {
        executor.execute(work);
    }

    /** Follows network, the one the sessions run on: this session counts it as available. */
    public final void addObserver(Object network) {
        onNetworkAvailable(network);
    }

    /** Starts the sweeps that keep the session's peers in sync. */
    public final void startSync() {
        engine.schedule();
    }

    public final void scheduleSweep() {
        engine.schedule();
    }

    public final void stopSweeping() {
        engine.stop();
    }

    /** What the refresher runs: the contacts wanted but not connected yet are retried. */
    public final void runPendingWork() {
        if (!isRunning()) {
            return;
        }
        for (Iterator it = pendingPeers.iterator(); it.hasNext(); ) {
            Object path = it.next();
            if (connections.containsKey(path)) {
                it.remove();
            }
        }
    }

    public final void releaseStream() {
        activeStreamId = 0L;
    }

    public final void halt() {
        active.set(false);
    }

    public final void resetState() {
        synchronized (stateLock) {
            generation.incrementAndGet();
            pendingSessionPeers.clear();
            pendingPeers.clear();
            cachedValues.clear();
            lastError = null;
        }
    }

    public final void clear() {
        resetState();
        records.clear();
        snapshotsByName.clear();
        contacts.replaceWith(null);
    }

    public final void cleanup() {
        for (Object recovery : recoveries.values()) {
            ((RecoverySession) recovery).close();
        }
        recoveries.clear();
        pumps.clear();
    }

    public final void release() {
        for (Object value : connections.values()) {
            PeerConnection peer = (PeerConnection) value;
            peer.stopped = true;
            peer.getPump().shutdown(null);
            peer.wipeKeys();
        }
        connections.clear();
        peers.clear();
        peersByPath.clear();
        cleanup();
    }

    public final void stop() {
        active.set(false);
        engine.stop();
        refresher.stop();
    }

    /** Ends the session for good: no more sweeps, every connection and the table store closed, executors stopped. */
    public final void shutdown() {
        if (!closing.compareAndSet(false, true)) {
            return;
        }
        stop();
        liveSessions.remove(this);
        release();
        tableManager.close();
        liveTable = null;
        executor.shutdown();
        relay.shutdown();
        pool.shutdown();
        scheduler.shutdown();
    }

    /** The contacts of the open table, read as a snapshot. */
    public static final class Roster {
        private volatile ArrayList entries = new ArrayList();

        public ArrayList snapshot() {
            return new ArrayList(entries);
        }

        public void replaceWith(Iterable contacts) {
            ArrayList next = new ArrayList();
            if (contacts != null) {
                for (Object contact : contacts) {
                    next.add(contact);
                }
            }
            entries = next;
        }
    }

    /** Milliseconds since the epoch. */
    public static final class Clock {
        public long now() {
            return System.currentTimeMillis();
        }
    }

    /** Runs one task on the session scheduler, at most once per period, until stopped. */
    public final class Ticker implements Runnable {
        private final Runnable task;
        private final long delayMillis;
        private ScheduledFuture next;

        Ticker(Runnable task, long delayMillis) {
            this.task = task;
            this.delayMillis = delayMillis;
        }

        public synchronized void schedule() {
            if (closing.get() || next != null && !next.isDone()) {
                return;
            }
            try {
                next = scheduler.schedule((Runnable) this, delayMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                next = null;
            }
        }

        /** One run of the task; the next is scheduled again by the caller. */
        @Override
        public void run() {
            synchronized (this) {
                next = null;
            }
            task.run();
        }

        public synchronized void stop() {
            if (next != null) {
                next.cancel(false);
                next = null;
            }
        }
    }

    /** Leaves [tableId] at [version], or with [closeForAll] closes it for everyone. */
    public final void applyChange(String tableId, long version, boolean closeForAll) {
        this.tableManager.tableStore.leaveTable(tableId, version, closeForAll);
    }
}
