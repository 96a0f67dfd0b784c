package unnamed;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import org.draranex.app.DraraNexApplication;

/**
 * The table service of the app (ServiceFactory index 3): it holds the live table the Tavolo screen
 * is seated at, the screen's TavoloPage state, and the counters that let background work notice it
 * went stale (revision, foreground token, generation). The refresh, dispatch and invite-sync passes
 * run as CacheRefreshTask modes on the scheduler, at most one of each queued at a time.
 */
public final class TableController {
    public final DraraNexApplication app;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** One worker thread runs the table's background passes in order. */
    public final ExecutorService scheduler = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), new NamedThreadFactory(6));
    /** A second thread for steps a scheduler task hands off and waits on, so it never waits on itself. */
    public final ExecutorService worker = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), new NamedThreadFactory(6));
    public final Object stateLock = new Object();
    public final Object switchLock = new Object();

    // Liveness: set by the activity on resume/pause, read by every task before it publishes.
    public volatile boolean active;
    public volatile boolean foreground;
    public volatile boolean started;
    public volatile boolean connected;
    public volatile boolean ready;
    public final AtomicBoolean resumed = new AtomicBoolean(false);
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final AtomicBoolean actionRunning = new AtomicBoolean(false);
    /** In-flight flag of a table talk send; the send task clears it. */
    public final AtomicBoolean sending = new AtomicBoolean(false);

    // Counters that invalidate older work.
    public final AtomicLong revision = new AtomicLong();
    public final AtomicLong foregroundToken = new AtomicLong();
    public final AtomicLong generation = new AtomicLong();
    public final AtomicLong requestCounter = new AtomicLong();
    public final AtomicLong sessionCounter = new AtomicLong();
    public final AtomicLong sessionToken = new AtomicLong();
    public final AtomicLong epoch = new AtomicLong();
    public final AtomicLong mutationCount = new AtomicLong();
    public final AtomicLong resumeGeneration = new AtomicLong();
    /** Time of the last talk send, for the one-a-second throttle. */
    public final AtomicLong lastSessionCheck = new AtomicLong();
    /** Earliest elapsed time of the next session refresh (CacheRefreshTask mode 3). */
    public long nextRefreshAt;
    public long pendingRequestId;

    // Queued flags of the background passes.
    public final AtomicBoolean pendingResume = new AtomicBoolean(false);
    public final AtomicBoolean refreshQueued = new AtomicBoolean(false);
    public final AtomicBoolean dispatchQueued = new AtomicBoolean(false);
    public final AtomicBoolean inviteSyncQueued = new AtomicBoolean(false);
    public final AtomicReference pendingRefresh = new AtomicReference();

    // The table being shown and its session.
    public volatile TavoloPage state = new TavoloPage();
    public volatile LiveTableHandle connection;
    public volatile LiveTableHandle pendingConnection;
    public volatile AppSession session;
    public volatile RecoveryState lastSession;
    public volatile ClientContext boundContext;
    public volatile RelayChannel channel;
    public volatile Swarm roster;
    public volatile BlockList blockList;
    public volatile TavoloHandler presenceHelper;
    public volatile ViewAction tavoloHandler;
    public volatile List invites = Collections.emptyList();
    public volatile Map listsById = Collections.emptyMap();
    public volatile Set subscribedKeys = Collections.emptySet();
    public final LongRef sessionIdHolder = new LongRef();
    public final LongRef expiry = new LongRef();
    // The clock origin offers are timed from; the same reference as expiry.
    public final LongRef clockOrigin = expiry;
    public final AtomicReference currentOffer = new AtomicReference();
    public final AtomicReference currentToken = new AtomicReference();
    public final AtomicReference activeToken = new AtomicReference();
    public final AtomicReference requestRef = new AtomicReference();
    public final AtomicReference pendingImport = new AtomicReference();
    public final AtomicReference mediaStore = new AtomicReference();
    public final AtomicReference statusSink = new AtomicReference();

    // Caches, dropped by resetCaches.
    public final ConcurrentHashMap<String, SecureBuffer> resourceMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, SecureBuffer> buffers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap cache = new ConcurrentHashMap();
    public final ConcurrentHashMap pendingMap = new ConcurrentHashMap();
    public final ConcurrentHashMap pendingByKey = new ConcurrentHashMap();
    public final ConcurrentHashMap pendingStates = new ConcurrentHashMap();
    public final ConcurrentHashMap subscriptions = new ConcurrentHashMap();
    public final ConcurrentHashMap.KeySetView openStreams = ConcurrentHashMap.newKeySet();
    public final Set readySet = ConcurrentHashMap.newKeySet();
    public final List loadedItems = new CopyOnWriteArrayList();
    public final List talkRequests = new CopyOnWriteArrayList();
    public final Set<Future> jobs = ConcurrentHashMap.newKeySet();

    public final TimingRecorder tracer = new TimingRecorder();
    public final TimingRecorder timing = tracer;
    /** The own things' content under the names the table screen's loader reads them by. */
    public final Set localKeys = readySet;
    public final ConcurrentHashMap<String, SecureBuffer> openHandles = resourceMap;
    public final ConcurrentHashMap pendingCallbacks = pendingStates;
    public final ThumbnailCache actionQueue = new ThumbnailCache(new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), new NamedThreadFactory(7)), null);
    /** The Wi-Fi lock controller: its runs check that a Wi-Fi lock is held while the table's relay session is ready. */
    public final SerialDispatcher serialDispatcher = new SerialDispatcher(SerialDispatcher.WORKER,
            new SwitchTask3(null, new RelayStateTask(this, 1), 16), null, null, null);
    /** The controller as the relay actions are dispatched to it. */
    public final TableController dispatcher = this;
    public final OfferTracker offerTracker = new OfferTracker();
    public volatile LaneManager laneManager;
    public volatile ListCache listCache;
    public volatile AttachmentCache attachments;
    /** The gate gift copy requests wait on: one request at a time per (live table, sender). */
    public final SessionKeyHolder giftService = new SessionKeyHolder(9);

    public TableController(DraraNexApplication application) {
        this.app = application;
        this.laneManager = new LaneManager();
    }

    /** The thumbnail cache's session for a table just entered: the local account in it and the table. */
    public final ThumbnailSession createRouter(LiveTableHandle handle) {
        return new ThumbnailSession(handle.resources.getSource().localId, handle, localKeys);
    }

    /**
     * Runs task on the scheduler, then onDone (when given), and keeps the job until it ends so
     * cancelJobs can stop it. The executor argument of the original is always the default here.
     */
    public static Future launch(TableController controller, Supplier onDone, Object executor, Supplier task, int mask) {
        final Supplier done = (mask & 1) != 0 ? null : onDone;
        final Future[] self = new Future[1];
        Future future = controller.scheduler.submit(new ControllerTask(controller, task, done, self, 13));
        self[0] = future;
        if (!future.isDone()) {
            controller.jobs.add(future);
        }
        return future;
    }

    /** Runs the named request on the scheduler, then its follow-up, as launch does. */
    public final Future submit(String name, RequestCallback request, ForwardingCallback done) {
        return launch(this, done, null, request, 0);
    }

    /** Cancels the running and queued jobs started by launch. */
    public final void cancelJobs() {
        for (Future job : new ArrayList<>(jobs)) {
            job.cancel(true);
        }
        jobs.clear();
    }

    /** Publishes a new screen state and hands it to the screen's listener on the main thread. */
    public final void setState(TavoloPage page) {
        synchronized (stateLock) {
            state = page;
        }
        final TavoloHandler helper = presenceHelper;
        if (active && helper != null) {
            mainHandler.post(new ActionRunnable(2, helper, page));
        }
        if (active) {
            mainHandler.post(new CacheRefreshTask(this, 5));
        }
    }

    public final void refreshState() {
        setState(state);
    }

    public final AppSession requireSession() {
        AppSession current = session;
        if (current == null) {
            throw new IllegalStateException("No table session.");
        }
        return current;
    }

    public final LiveTableHandle requireConnection() {
        LiveTableHandle current = connection;
        if (current == null || !current.isOpen()) {
            throw new IllegalStateException("No live table.");
        }
        return current;
    }

    public final RelayChannel requireChannel() {
        RelayChannel current = channel;
        if (current == null) {
            throw new IllegalStateException("No table channel.");
        }
        return current;
    }

    public final ClientContext getContext() {
        ClientContext current = boundContext;
        if (current == null) {
            throw new IllegalStateException("No table context.");
        }
        return current;
    }

    /** Drops a live table that has closed meanwhile, and has a missing or closed table session opened again. */
    public final void reconcileSession() {
        AppSession open = session;
        if (open == null || !open.isAlive()) {
            scheduleSessionCheck();
        }
        synchronized (stateLock) {
            LiveTableHandle current = connection;
            if (current != null && !current.isOpen()) {
                connection = null;
                connected = false;
            }
        }
    }

    private void execute(int mode, AtomicBoolean queued) {
        if (queued != null && !queued.compareAndSet(false, true)) {
            return;
        }
        try {
            scheduler.execute(new CacheRefreshTask(this, mode));
        } catch (RejectedExecutionException e) {
            if (queued != null) {
                queued.set(false);
            }
        }
    }

    /** Runs the worker pass a relay action names. */
    public final void dispatch(RelayAction action) {
        execute(action.mode, null);
    }

    public final void scheduleSessionCheck() {
        resumeGeneration.incrementAndGet();
        execute(0, pendingResume);
    }

    /** A change was made: refresh once, and again if more changes land meanwhile. */
    public final void refresh() {
        mutationCount.incrementAndGet();
        execute(7, refreshQueued);
    }

    /**
     * Loads message messageId on the worker and hands it to listener on the main thread; one load
     * per message at a time, and onDone runs when the load ends.
     */
    public final void load(String messageId, StateListener listener, Task onDone) {
        if (pendingMap.putIfAbsent(messageId, listener) != null) {
            return;
        }
        scheduler.execute(new ControllerTask(this, messageId, listener, onDone, 10));
    }

    /** Sends the offers now due to the people seated. */
    public final void scheduleRefresh() {
        execute(2, null);
    }

    /** Checks whether a session refresh is due, else dispatches. */
    public final void handleDeliveries() {
        execute(3, null);
    }

    public final void scheduleDispatch() {
        execute(6, dispatchQueued);
    }

    public final void scheduleInviteSync() {
        execute(4, inviteSyncQueued);
    }

    /** Hands the state to the table list view after a dispatch pass. */
    public final void notifyLane() {
        mainHandler.post(new CacheRefreshTask(this, 5));
    }

    /** Reloads what the tables screen shows (observeTables) and the invites of the current foreground generation. */
    public final void refreshInvites(long token) {
        if (!active || foregroundToken.get() != token) {
            return;
        }
        Object pending = pendingRefresh.get();
        if (pending instanceof TimestampedValue && ((TimestampedValue) pending).timestamp == foregroundToken.get()
                && ((TimestampedValue) pending).value instanceof ViewAction) {
            tavoloHandler = (ViewAction) ((TimestampedValue) pending).value;
        }
        observeTables(token);
        scheduleDispatch();
    }

    /**
     * Reads what the tables screen shows under the account: the account itself (ValueTask mode 26),
     * published with the page marked as joined to the table services, then, for an account that
     * can act, the relays a table can be set on (CatalogLoad, as the other screens read them) as
     * the proposal directory (DispatchingFunction mode 19). While they are read the directory is
     * empty (UiActionFunction mode 3); when they cannot be read the page names the failure
     * (UiActionFunction mode 6). Nothing is published once the foreground token has moved on.
     * The people a table can be proposed to come from the table session's social store
     * (SocialTableManager.listRecords); before the session is open the directory lists none.
     * Each publish also lists the tables of the open session's store (SocialTableManager.listEntries).
     */
    public final void observeTables(long token) {
        AccountSnapshot account = (AccountSnapshot) new ValueTask(app, 26).call();
        Transform directory = null;
        if (TableStates.isUsable(account)) {
            publish(token, account, new UiActionFunction(3));
            try {
                RelayCatalog catalog = (RelayCatalog) app.submitTask(new SwitchTask2(app, new CatalogLoad(false), 12)).get();
                if (catalog != null) {
                    // The contacts of the table session's social store, each offered on every relay the table can be set on.
                    AppSession current = session;
                    if (current != null) {
                        // The store first reads again the people met since the session opened.
                        current.tableManager.startSync(new DefaultActions(3));
                    }
                    ArrayList contacts = current != null ? current.tableManager.listRecords() : new ArrayList();
                    java.util.LinkedHashMap byRelay = new java.util.LinkedHashMap();
                    for (Object option : catalog.selectable) {
                        byRelay.put(((RelayOption) option).id, contacts);
                    }
                    directory = new DispatchingFunction(19, new RosterMessage(catalog, 0L, contacts, byRelay));
                }
            } catch (Exception e) {
                directory = null;
            }
            if (directory == null) {
                directory = new UiActionFunction(6);
            }
        }
        publish(token, account, directory);
    }

    private void publish(long token, AccountSnapshot account, Transform directory) {
        // The tables the screen lists: the snapshots of the open table session's store, else the
        // ones it lists now (read under the lock, with the state they are copied into).
        AppSession current = session;
        List tables = current != null && current.isAlive() ? current.tableManager.listEntries() : null;
        synchronized (stateLock) {
            if (!active || foregroundToken.get() != token) {
                return;
            }
            // Mask 131060 takes the account and the tables from the arguments and sets enabled; the rest is kept.
            TavoloPage page = TavoloPage.copy(state, account, null, tables != null ? tables : state.pinned, null, null,
                    null, null, null, null, false, null, null, null, null, null, 131060);
            setState(directory == null ? page : (TavoloPage) directory.apply(page));
        }
    }

    /** The screen came back: observe the table again under the current foreground token. */
    public final void onResume() {
        if (active) {
            scheduler.execute(new TableObserveTask(this, foregroundToken.get(), 1));
        }
    }

    public final void resume() {
        scheduleSessionCheck();
    }

    public final void setForeground(boolean value) {
        foreground = value;
        if (value) {
            scheduleSessionCheck();
        }
    }

    public final void setActive(boolean value) {
        active = value;
        if (value) {
            scheduleSessionCheck();
        }
    }

    /**
     * The proposal form dropped its directory: the relays and the people it offers are read again
     * (refreshInvites, which also dispatches) under the current foreground token.
     */
    public final void updateSeats() {
        scheduler.execute(new TableObserveTask(this, foregroundToken.get(), 0));
    }

    /** Everything cached for the current table is forgotten and the table read again. */
    public final void invalidate() {
        resetCaches();
        refresh();
    }

    public final void reset() {
        resetCaches();
    }

    /**
     * Settles a gift delivery after the copy was asked for: the copy the table now keeps for
     * deliveryId, or the error that it keeps none.
     */
    public final GiftResolution resolve(String deliveryId, StoredRecord copy) {
        if (copy == null) {
            return new GiftResolution(null, new IllegalStateException("Gift copy not kept: " + deliveryId));
        }
        return new GiftResolution(copy, null);
    }

    /** The entries among [entries] whose gift card is presented now in [session]: an open, usable "gift:" buffer. */
    public final List presentEntries(AppSession session, List entries) {
        ArrayList presented = new ArrayList();
        if (session == this.session) {
            for (Object item : entries) {
                SecureBuffer buffer = buffers.get("gift:".concat(((RecoveryFileEntry) item).name));
                if (buffer != null && buffer.isUsable()) {
                    presented.add(item);
                }
            }
        }
        return presented;
    }

    /**
     * Drops the kept gift buffers ("gift:" entries) that can no longer be read for [session]:
     * closed, no longer valid or expired. The session must be the one this controller serves.
     */
    public final void cleanupGiftState(AppSession session) {
        if (session != this.session) {
            return;
        }
        for (Map.Entry<String, SecureBuffer> entry : buffers.entrySet()) {
            SecureBuffer buffer = entry.getValue();
            if (entry.getKey().startsWith("gift:") && !buffer.isUsable() && buffers.remove(entry.getKey(), buffer)) {
                buffer.close();
            }
        }
    }

    /** Closes and drops the cached secrets, subscriptions and streams. */
    public final void resetCaches() {
        for (SecureBuffer buffer : resourceMap.values()) {
            buffer.close();
        }
        resourceMap.clear();
        for (SecureBuffer buffer : buffers.values()) {
            buffer.close();
        }
        buffers.clear();
        cache.clear();
        pendingByKey.clear();
        pendingStates.clear();
        readySet.clear();
        for (Object subscription : subscriptions.values()) {
            ((RelaySubscription) subscription).close();
        }
        subscriptions.clear();
        openStreams.clear();
        listsById = Collections.emptyMap();
        loadedItems.clear();
    }

    public final List getTalkRequests() {
        return new ArrayList(talkRequests);
    }

    /** The notes left on a thing, as the last list load cached them. */
    public final List findCachedRoster(ObjectDescription description) {
        Object list = listsById.get(description.id);
        return list instanceof List ? (List) list : Collections.emptyList();
    }

    /** The cached secret of the thing id that owner put on the table, if any. */
    public final SecureBuffer findLane(String owner, String id, boolean forUse) {
        SecureBuffer buffer = resourceMap.get(owner + ":" + id);
        if (buffer == null || (forUse && !buffer.isUsable())) {
            return null;
        }
        return buffer;
    }

    /** A thing may go to its audience while the table is open: to everyone, or to one person. */
    public static boolean isAllowedRecipient(LiveTableHandle handle, TavoloObjectAudience audience) {
        if (handle == null || !handle.isOpen()) {
            return false;
        }
        return audience == null || audience.objectId == null || handle.backend.aliases.containsKey(audience.objectId);
    }

    /** A key "relay:id" is blocked when the block list names that relay's id. */
    public static boolean isBlocked(BlockList blockList, String relay, String id) {
        return blockList != null && blockList.contains(relay, id);
    }

    /** Work taken under generation, revision and session may still publish. */
    public static boolean isCurrent(TableController controller, long generation, long revision, AppSession session) {
        return controller.active && controller.generation.get() == generation && controller.revision.get() == revision
                && controller.session == session;
    }

    /**
     * Hands how a proposal send ended to the screen's callback on the main thread, while the
     * foreground token it was started under is still current; the roster is the one it was sent
     * for.
     */
    public static void postUpdate(TableController controller, long token, RosterMessage roster, TaggedCallback callback,
            ProposalStatus status) {
        if (controller.foregroundToken.get() == token) {
            controller.mainHandler.post(new ActionRunnable(2, callback, status));
        }
    }

    public static boolean isSessionActive(TableController controller, long token, AppSession session) {
        return controller.active && controller.foregroundToken.get() == token && controller.session == session;
    }

    /** Work for [session] may go on only while the controller is active and still serves it. */
    public final boolean isActive(AppSession session) {
        return active && session != null && session == this.session;
    }

    public final boolean isCurrentSession(Object session) {
        return session != null && (session == this.session || session == boundContext);
    }

    /** A media lane is dropped once the table closed or its owner is no longer seated there. */
    public static boolean shouldDropEntry(LiveTableHandle handle, String ownerId, String name) {
        return !isAllowedRecipient(handle, new TavoloObjectAudience(ownerId == null ? null : "person", ownerId));
    }

    /**
     * Runs [action] on the worker with the note outbox of table [tableId] (null while it has
     * none), then [then] on the main thread; a failed action skips [then].
     */
    public final void submitTableAction(String tableId, Transform action, Supplier then) {
        scheduler.execute(new ControllerTask(this, session, new ValuePair(tableId, action), then, 14));
    }

    /** Runs a screen action on the main thread, one at a time. */
    public final void scheduleAction(Supplier action) {
        if (!actionRunning.compareAndSet(false, true)) {
            return;
        }
        mainHandler.post(new ControllerTask(this, action, null, null, 12));
    }

    /**
     * Starts putting a confirmed thing on the table: the upload runs on the worker against a
     * snapshot of the session, table and counters, so a pause or a new offer stops it; callback
     * gets on the main thread whether it was handed to the table. The caller may wipe content
     * as soon as this returns.
     */
    public final void uploadOffer(MediaImportTarget target, String title, DocumentType kind, byte[] content, TaggedCallback callback) {
        AppSession lease = session;
        LiveTableHandle table = connection;
        Long sessionId = sessionIdHolder.get();
        SessionValidator gate = new SessionValidator(target, this, foregroundToken.get(),
                sessionId == null ? -1L : sessionId, revision.get(), lease);
        byte[] copy = content.clone();
        try {
            scheduler.execute(new ControllerTask(this, new RelayConnectTask(gate, this, target, table, lease, new BooleanHolder(), title, kind, copy),
                    callback, null, 15));
        } catch (RejectedExecutionException e) {
            mainHandler.post(new ActionRunnable(2, callback, false));
        }
    }

    /** Whether token is the current offer of a live table on an active screen, still offered. */
    public final boolean canOffer(CancelToken token) {
        return active && connection != null && currentToken.get() == token && token.isOffered();
    }

    /** The id (circle) of the live table, or null while there is none. */
    public final Object tableId() {
        LiveTableHandle table = connection;
        return table != null ? table.backend.header.circle : null;
    }

    /**
     * Puts a thing already kept in the private store under id on the live table for audience:
     * its bytes are read from the store, then published while ready still holds (DispatchTask7
     * kind 10). The read copy is wiped afterwards.
     */
    public final ObjectDescription prepareMedia(LiveTableHandle table, String id, TavoloObjectAudience audience, Task ready) {
        Object[] kept;
        try {
            kept = (Object[]) app.submit(new TaggedCallback(id, null, 0L, 17)).get();
        } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
            throw new IllegalStateException("Private store read failed.", e);
        }
        byte[] content = (byte[]) kept[1];
        try {
            return (ObjectDescription) new DispatchTask7(ready, this, table, audience, (MediaPayload) kept[0], content).invoke();
        } finally {
            java.util.Arrays.fill(content, (byte) 0);
        }
    }

    public final boolean canConfirmOffer(MediaImportTarget target) {
        return active && connection != null && isOfferCurrent(target);
    }

    /** Whether target is still the media import installed last (pendingImport). */
    public final boolean isImportCurrent(MediaImportTarget target) {
        return target != null && pendingImport.get() == target;
    }

    public final boolean isOfferCurrent(MediaImportTarget target) {
        return target != null && currentOffer.get() == target;
    }

    /** The audience a new table item starts with: everyone (personId null) or one seated person; null if not seated. */
    public final AudienceTarget buildOffer(String personId) {
        return new Seating(state).findTarget(personId);
    }

    /** Whether the person chosen in a dialog still sits, present, at the current table. */
    public final boolean isPresent(Participant participant) {
        for (Object item : state.actions) {
            TavoloPerson person = (TavoloPerson) item;
            if (person.personId.equals(participant.id)) {
                return person.present;
            }
        }
        return false;
    }

    /**
     * The gifts kept for this device that the gift list shows: the kept entries of every table's
     * store (as DeferredAction mode 0 lists them), each by name, table, revision and the digest
     * its card names. A table whose store cannot be read is skipped and its error reported.
     */
    public final PendingInputs pendingInputs(AppSession session) {
        ArrayList inputs = new ArrayList();
        Throwable error = null;
        SocialTableManager manager = session.tableManager;
        for (Object item : manager.listEntries()) {
            SocialTableSnapshot table = (SocialTableSnapshot) item;
            try {
                ArrayList kept = (ArrayList) manager.withEntry(table.tableId, table.revision,
                        new DeferredAction(table.tableId, table.revision, 0));
                for (Object value : kept) {
                    RecoveryFileEntry entry = (RecoveryFileEntry) value;
                    inputs.add(new PendingInput(entry.name, entry.circle, String.valueOf(entry.revision),
                            ((ObjectDescription) entry.expectedKey).digest));
                }
            } catch (RuntimeException e) {
                if (error == null) {
                    error = e;
                }
            }
        }
        return new PendingInputs(inputs, error);
    }

    /** Keeps a decoded gift for the gift list; its value is what the list shows. */
    public final InputResult applyInput(String slot, DecodedInput input) {
        cache.put("gift:" + slot + "/" + ((RecoveryFileEntry) input.value).name, input.value);
        return new InputResult(input.value, null);
    }

    /** A media import for participant may start while the open table still admits that audience. */
    public final boolean canImport(Participant participant) {
        return isAllowedRecipient(connection, participant.destination);
    }

    /** An offer to a participant stays valid while that person is still present at the table. */
    public final boolean isOfferValid(Participant participant) {
        return isPresent(participant);
    }

    /** A dialog's target is still valid while the person is still present at the table. */
    public final boolean isCurrent(Participant participant) {
        return isPresent(participant);
    }
}
