package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.draranex.app.DraraNexApplication;

/**
 * Holds the recovery screen state and rebuilds it from the vault, the inbox session and the relay
 * plan. Each result is published as a new RecoveryPage and delivered on the main thread.
 */
public final class RecoveryCoordinator {
    public final DraraNexApplication app;
    public final RecoveryState reviewIdStore = new RecoveryState();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread with room for 4 queued tasks. Any further submit throws
     * RejectedExecutionException, which startSync catches so it can run the fallback.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(4), new AppThreadFactory(8)
    );
    /**
     * Guards for startSync. A refresh is refused while either flag is set. A completion is refused
     * only while completing is set.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicBoolean completing = new AtomicBoolean(false);
    public final AtomicLong version = new AtomicLong(0L);
    public final AtomicLong requestCounter = new AtomicLong(0L);
    public volatile RecoveryPage state = new RecoveryPage();
    public final ConcurrentHashMap.KeySetView<String, Boolean> enabledIds = ConcurrentHashMap.newKeySet();
    public SecureVault repository;
    public volatile InboxSession service;
    public SwitchingTask acquirer;
    public volatile DualHolder relayPlan;
    public long lastEpoch;
    public long retryDelay;
    public boolean dormant;
    public List cachedRelays = EmptyList.EMPTY;
    public volatile boolean closed;
    public volatile boolean active;

    public RecoveryCoordinator(DraraNexApplication app) {
        this.app = app;
        // With fixed delay, each run starts 2 s after the previous one ends, so a slow run never
        // overlaps the next.
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new AppThreadFactory(9));
        timer.scheduleWithFixedDelay(new ActionRunnable(6, this),
                2L, 2L, TimeUnit.SECONDS);
    }

    /**
     * Stamps the page with the current completing flag, so the in-progress indicator always
     * follows the guard. The version is read here and handed to the main-thread dispatch.
     */
    public final void updateState(RecoveryPage page) {
        boolean isRunning = completing.get();
        state = RecoveryPage.copy(page, null, false, null, null, null, isRunning, null, null, null, null, false, 2015);
        long v = version.get();
        mainHandler.post(new StateDispatchTask(this, v, 0));
    }

    /**
     * Rebuilds the full page from current sources. With no vault or no session it returns and
     * publishes nothing.
     */
    public final void reconcile() {
        SecureVault vault = repository;
        if (vault == null) return;

        AccountSnapshot current = state.session;
        if (current == null) return;

        List relays = EmptyList.EMPTY;
        // Relays are collected only for a READY session with a plan. Otherwise the list stays
        // empty.
        if (current.status == KitState.READY && relayPlan != null) {
            DraraNexApplication dixit = app;
            DualHolder kitState = relayPlan;
            // relayPlan is volatile and may be cleared after the check above, so the local copy is
            // checked again.
            if (kitState == null) {
                ErrorReporter.report("Required value was null.");
                return;
            }
            Basis config = (Basis) kitState.second;
            // The meeting index: the connections saved after a meeting and those recovered from the kit.
            IndexHost tx = new IndexHost(dixit, vault, null);
            // The editor is closed on both paths. On failure the original throwable is passed to
            // the close helper and then rethrown.
            try {
                relays = ((List) tx.collectConnections(config));
            } catch (Throwable e) {
                Objects2.closeSuppressed(tx, e);
                throw e;
            }
            Objects2.closeSuppressed(tx, null);
        }

        InboxSession api = service;

        List rawInbox = api != null ? api.listEntries() : null;
        cachedRelays = (rawInbox != null) ? rawInbox : EmptyList.EMPTY;

        List inboxesRaw = null;
        if (api != null) {
            // Locks on the session so the open check and both loads run without another caller
            // using the session in between.
            synchronized (api) {
                api.usable();
                Iterable beats = api.loadConnections();
                inboxesRaw = api.loadSnapshots((ArrayList) beats);
            }
        }
        List inboxes = (inboxesRaw != null) ? inboxesRaw : EmptyList.EMPTY;

        Iterable merged = null;
        if (api != null) {
            synchronized (api) {
                ArrayList newInbox = api.inboxes.items();
                Iterable newOutboxItems = api.outbox.items();
                List addedInbox = new ArrayList();
                // An outbox item is added only if no inbox item has an equal token. Example: inbox
                // tokens {a, b} and outbox tokens {b, c} add only c.
                for (Object bo : newOutboxItems) {
                    RecoveryPeerSnapshot index = (RecoveryPeerSnapshot) bo;
                    boolean dupFound = false;
                    if (!newInbox.isEmpty()) {
                        for (Object ol : newInbox) {
                            if (Objects2.equal(((RecoveryPeerSnapshot) ol).token, index.token)) {
                                dupFound = true;
                                break;
                            }
                        }
                    }
                    if (!dupFound) addedInbox.add(bo);
                }
                List newInboxList = ListUtil.merge(newInbox, addedInbox);

                Iterable temp = new ArrayList(CollectionUtil.sizeOf(newInboxList));
                for (Object item : newInboxList) {
                    RecoveryPeerSnapshot pair = (RecoveryPeerSnapshot) item;
                    String svcId = pair.label;
                    // A WAITING_PEER entry whose label is currently backed off is shown as
                    // UNREACHED. Entries with a null label keep their state. A new snapshot is
                    // built instead of changing the old one.
                    if (!(pair.state != PeerState3.WAITING_PEER || svcId == null || !api.backoffTable.isBackedOff(svcId))) {
                        PeerState3 newState = PeerState3.UNREACHED;
                        pair = new RecoveryPeerSnapshot(pair.peerId, pair.host, newState, pair.label, pair.endpoint, pair.nickname, pair.token, pair.active);
                    }
                    ((ArrayList) temp).add(pair);
                }
                merged = temp;
            }
        }

        Iterable finalizers = (merged != null) ? merged : EmptyList.EMPTY;

        List<RecoveryPeerSnapshot> finalIdentities = new ArrayList<>();
        for (Object bo : finalizers) {
            RecoveryPeerSnapshot p = (RecoveryPeerSnapshot) bo;
            DualHolder plan = relayPlan;
            // Keeps only peers whose nickname the current plan allows. With no plan, no peer is
            // kept.
            boolean perms = plan != null && ((Basis) plan.second).isAllowedKey(p.nickname);
            if (perms) {
                finalIdentities.add((RecoveryPeerSnapshot) bo);
            }
        }

        Object activeBoxes = null;
        // A failing activeKeys call becomes an empty set, so reconcile continues instead of
        // aborting.
        try {
            if (api != null) activeBoxes = api.activeKeys();
        } catch (Throwable th) {
            activeBoxes = new Failure(th);
        }
        Set activeSet = (activeBoxes instanceof Failure) ? null : (Set) activeBoxes;
        if (activeSet == null) activeSet = EmptySet.EMPTY;

        AccountRecoveryCoverageSnapshot vaultRi = null;
        synchronized (vault) {
            vaultRi = (AccountRecoveryCoverageSnapshot) vault.runGuarded(new AccountCallable(vault, 1));
        }
        AccountSnapshot acct = vaultRi.account;

        // If the vault's account no longer has the session's detail and expiry, the session is
        // stale. The method throws STALE and publishes nothing.
        if (!Objects2.equal(current.detail, acct.detail) || !Objects2.equal(current.expiresAt, acct.expiresAt)) {
            ThrowHelpers.throwWrappedDecode(SyncStatus.STALE);
            return;
        }

        DualHolder plan = relayPlan;
        Iterable plans = (plan != null) ? (List) plan.first : null;
        if (plans == null) {
            plans = EmptyList.EMPTY;
        }

        Iterable connRaw = null;

        Iterable<RecoveryMatch> coverageList = vaultRi.entries;
        List<Object> intPairs = new ArrayList<>();
        // For each coverage entry, an origin must match both the label and the key digest. If none
        // or several match, the entry yields no key.
        for (RecoveryMatch entry : coverageList) {
            List<RecoveryServiceOrigin> candidates = new ArrayList<>();
            for (Object planObj : plans) {
                RecoveryServiceOrigin candidate = (RecoveryServiceOrigin) planObj;
                if (!((String) candidate.recovery.backing).equals(entry.backing)) continue;
                String rels = ByteArrays.joinToString(((ImmutableBytes) candidate.recovery.stateV).getBytes(),
                        new ValueMapper(0)
                );
                String rawDigest = entry.stateHex;
                if (!rels.equals(rawDigest)) continue;
                candidates.add(candidate);
            }

            RecoveryServiceOrigin account = candidates.size() == 1 ? (RecoveryServiceOrigin) 
                    candidates.get(0) : null;

            RecoveryConnectionKey matchingConn = null;
            if (account != null) {
                List<Object> potentialConns = new ArrayList<>();
                for (Object connObj : relays) {
                    MeetingConnection currentC = (MeetingConnection) connObj;
                    String sourceSvid = currentC.note;
                    // A connection must match session id, service id, label and the exact start
                    // and end times. Again only a single match counts.
                    if (!currentC.sessionId.equals(entry.ownerHex)) continue;
                    if (!Objects2.equal(sourceSvid, account.serviceId)) continue;
                    if (!currentC.label.equals(entry.relationHex)) continue;
                    if (currentC.startTime == entry.ownerVersion && currentC.endTime == entry.writerVersion) {
                        potentialConns.add(connObj);
                    }
                }

                MeetingConnection singledelete = (potentialConns.size() == 1) ? (MeetingConnection) potentialConns.get(0) : null;
                if (singledelete != null) {
                    matchingConn = new RecoveryConnectionKey(singledelete.sessionId, singledelete.note, singledelete.label);
                }
            }

            Object struct = (matchingConn != null) ? (Object) matchingConn : null;
            if (struct != null) {
                ((ArrayList) intPairs).add(struct);
            }
        }
        connRaw = intPairs;

        // Keys of connections backed by vault coverage.
        Set allItems = ListUtil.toSet(connRaw);

        Iterable q = new ArrayList();
        for (Object item : inboxes) {
            RecoveryInboxSnapshot latest = (RecoveryInboxSnapshot) item;
            if (latest.status == SlotState2.READY) {
                ((ArrayList) q).add(item);
            }
        }

        List<Object> keys = new ArrayList<>();
        for (Object item : q) {
            RecoveryInboxSnapshot p = (RecoveryInboxSnapshot) item;
            String str = p.payloadDigest;
            // Built from itemId, subject and payloadDigest in the same positions as the connection
            // keys below (sessionId, note, label), so contains can match the two.
            RecoveryConnectionKey key = new RecoveryConnectionKey(p.itemId, p.subject, str);
            keys.add((Object) key);
        }
        Set readyKeySet = ListUtil.toSet(keys);

        List<RecoveryConnectionKey> srcIds = new ArrayList<>();
        for (MeetingConnection connObj : (List<MeetingConnection>) relays) {
            String itemId = connObj.sessionId;
            String subject = connObj.note;
            String str = connObj.label;
            RecoveryConnectionKey key = new RecoveryConnectionKey(itemId, subject, str);
            srcIds.add(key);
        }

        boolean isSubscriberStatsConsented = app.getStatsStore().buildUiState(acct).fileCurrent;

        // One row per distinct connection key. "consented" (in the current file) also requires
        // the recovery file of this account to be current. "output" is true only if the plan allows the service id.
        Iterable<RecoveryConnectionKey> refs = ListUtil.distinct(srcIds);
        List<RecoveryCoverageRow> rowStates = new ArrayList<>();
        for (RecoveryConnectionKey ref : refs) {
            boolean exists = allItems.contains(ref);
            boolean consented = isSubscriberStatsConsented && allItems.contains(ref);
            boolean isActive = readyKeySet.contains(ref);

            String rid = ref.serviceId;

            DualHolder kitState = relayPlan;
            boolean output = false;
            if (kitState != null) {
                Basis basis = (Basis) kitState.second;
                output = basis.isAllowedKey(rid);
            }

            rowStates.add(new RecoveryCoverageRow(ref, exists, consented, isActive, output));
        }

        Iterable accounts = plans;
        int capacity = Capacity.mapCapacity(CollectionUtil.sizeOf(accounts));
        // The initial capacity is never below 16.
        LinkedHashMap roster = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Object accounti : accounts) {
            RecoveryServiceOrigin candidate = (RecoveryServiceOrigin) accounti;
            String serviceIsolationId = candidate.serviceId;
            String label = candidate.displayName;

            // Label order: display name, then meeting name plus the service id passed through
            // StringUtils.truncate(8, …), then the fixed default.
            if (label == null) {
                if (serviceIsolationId != null) {
                    String mid = candidate.meeting.name;
                    String rid = StringUtils.truncate(8, serviceIsolationId);
                    label = mid + " \u00b7 " + rid;
                } else {
                    label = null;
                }
            }

            if (label == null) {
                label = "Relay incluso nell\u2019app";
            }

            // If service ids repeat, the later plan entry's label wins.
            roster.put(serviceIsolationId, label);
        }

        RecoveryState store = reviewIdStore;

        Object consentSource = finalIdentities;
        List<Object> rt = new ArrayList<>();
        for (Object accountj : (List) consentSource) {
            RecoveryPeerSnapshot candidate = (RecoveryPeerSnapshot) accountj;
            if (candidate.state == PeerState3.CONSENT_REQUIRED) {
                rt.add(accountj);
            }
        }

        List endpoints = new ArrayList();
        for (Object item : rt) {
            RecoveryPeerSnapshot rec = (RecoveryPeerSnapshot) item;
            RecoveryReviewHandle report = rec.endpoint;
            if (report != null) {
                ((ArrayList) endpoints).add(report);
            }
        }

        Object v = endpoints;
        // The review store receives the endpoints of allowed peers that are in CONSENT_REQUIRED
        // and have a non-null endpoint.
        store.updateKeys((List) v);

        // Resumes the cache service once when a dormant account becomes READY. Clearing dormant
        // keeps later reconciles from resuming again.
        if (acct.status == KitState.READY && dormant) {
            DraraNexApplication dixit = app;
            TableController store2 = dixit.getCacheService();
            store2.resume();
            dormant = false;
        }

        // Dispatch runs on the cache service's own scheduler. The getClass calls throw
        // NullPointerException if the store or the relay list is null.
        if (acct.status == KitState.READY && (api != null || !acct.usable)) {
            TableController store3 = app.getCacheService();

            List relaysv = cachedRelays;

            String kitId = acct.detail;
            Long expires = acct.expiresAt;

            store3.getClass();
            relaysv.getClass();

            List relaysItems = ListUtil.toList(relaysv);
            store3.scheduler.execute(new ControllerTask(store3, kitId, expires, relaysItems, 4));
        }

        RecoveryPage aggregateResult = state;

        // True only when a session exists, is usable and its requestsWaiting flag is set.
        boolean requestsWaiting = (api != null) && api.isCurrent() && api.requestsWaiting.get();

        RecoveryPage changedResult = RecoveryPage.copy(aggregateResult, acct, false, relays, inboxes, finalIdentities,
                false, null, activeSet, rowStates, roster, requestsWaiting, 98
        );
        updateState(changedResult);
    }

    /**
     * On the first call the vault is loaded through the app and this thread blocks on get(). Any
     * throwable, checked or not, propagates through rethrow.
     */
    public final void refreshState() {
        try {
            EmptyList sources = EmptyList.EMPTY;
            SecureVault vault = repository;
            // A vault that the application has closed since (a session reset) is taken again.
            if (vault == null || vault.store.closed) {
                vault = (SecureVault) app.submitTask(new MultiFunction2(29)).get();
                repository = vault;
            }
            AccountSnapshot snapshot = vault.openDefaultStore(null);
            AccountSnapshot prev = state.session;
            // A changed account detail or expiry means a different account. Close the session and
            // clear relays, review keys, page and dormant before continuing.
            if (prev != null && (!Objects2.equal(prev.detail, snapshot.detail)
                    || !Objects2.equal(prev.expiresAt, snapshot.expiresAt))) {
                InboxSession api = service;
                if (api != null) api.close();
                service = null;
                cachedRelays = sources;
                reviewIdStore.updateKeys(sources);
                state = new RecoveryPage();
                dormant = false;
            }

            // Set here. It is cleared only by the resume in reconcile or by an account change.
            if (snapshot.status == KitState.DORMANT) dormant = true;
            DualHolder plan = ChannelRegistry.buildPair(app, snapshot.detail != null);
            relayPlan = plan;

            List relayList = (List) plan.first;
            // hasStatus is true when at least one relay in the plan has an allowed service id.
            boolean foundStatus = false;
            for (Object serviceObj : relayList) {
                RecoveryServiceOrigin s = (RecoveryServiceOrigin) serviceObj;
                String serviceId = s.serviceId;
                if (!((Basis) plan.second).isAllowedKey(serviceId)) continue;
                foundStatus = true;
                break;
            }
            boolean hasStatus = foundStatus;

            RecoveryPage display = state;
            RecoveryPage newState
                    = RecoveryPage.copy(display, snapshot, hasStatus, null, null,
                    null, false, null, null, null, null, false, 2044
            );
            updateState(newState);

            InboxSession api = service;
            // An unusable session is closed and dropped so a fresh one can be created below in the
            // same call.
            if (api != null && !api.isCurrent()) {
                api = service;
                if (api != null) api.close();

                service = null;
                cachedRelays = sources;
            }

            // A session is created only for a usable account with a non-empty plan and no current
            // session. A second store check that is not usable throws NOT_READY.
            if (snapshot.usable && !((List) plan.first).isEmpty() && service == null) {
                Context context = app;
                SyncJob job = new SyncJob(this, 7);

                SwitchingTask acquire = new SwitchingTask(1, this, RecoveryCoordinator.class, "acquireService", "acquireService(Ljava/lang/String;)Lorg/draranex/recovery/android/RecoveryServiceLease;", 8);
                ProtocolDispatcher notifier = new ProtocolDispatcher(3, this, RecoveryCoordinator.class,
                        "sendNotification", "sendNotification(Ljava/lang/String;Lorg/lssp/exp6/recovery/RecoveryNotificationHint;Lkotlin/jvm/functions/Function0;)V", 3);
                if (vault.openDefaultStore(null).usable) {

                    RecoveryGuard guard = vault.getSnapshot();

                    InboxSession services;
                    try {
                        services = new InboxSession(Objects.requireNonNull(context.getApplicationContext()), vault,
                                job, acquire, guard, notifier
                        );
                    } catch (Exception e) {
                        // Close the guard if construction fails, so the caller is not left holding
                        // it.
                        guard.close();
                        throw e;
                    }

                    ConcurrentHashMap.KeySetView<String, Boolean> valid = enabledIds;
                    valid.getClass();

                    // Only enabled ids that match HEX_ID_PATTERN seed the new session.
                    for (String serviceId : valid) {
                        serviceId.getClass();
                        if (RecentIdFilter.HEX_ID_PATTERN.matches(serviceId)) {
                            services.knownIds.add(serviceId);
                        }
                    }

                    service = services;
                    return;
                }
                ThrowHelpers.throwWrappedDecode(SyncStatus.NOT_READY);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Bit 1 (value 2) replaces the fallback with a no-op. Bit 0 (value 1) selects a completion run
     * instead of a refresh. If the needed guard cannot be taken, the fallback runs at once.
     */
    public static void startSync(RecoveryCoordinator coordinator, Task mode, Task restore, int flags) {
        Task fallback;
        if ((flags & 2)
                != 0) fallback = new NoopSupplier(22);
        else fallback = mode;
        boolean is = ((flags & 1)
                != 0);


        AtomicBoolean target = coordinator.completing;

        if (is) {
            if (!target.compareAndSet(false, true)) {
                fallback.run();
                return;
            }

        } else if (target.get() || !coordinator.refreshing.compareAndSet(false, true)) {
            fallback.run();
            return;
        }

        // A completion publishes its running state before the task is queued.
        if (is) {
            RecoveryPage current = coordinator.state;
            RecoveryPage msg = RecoveryPage.copy(current, null, false, null, null, null, true, null, null, null, null, false, 1951);
            coordinator.updateState(msg);
        }

        try {
            ThreadPoolExecutor worker = coordinator.executor;
            RecoveryRunnable task = new RecoveryRunnable(restore, coordinator, is);
            worker.execute(task);
        } catch (RejectedExecutionException e) {

            fallback.run();
            if (is) {
                coordinator.completing.set(false);
                RecoveryPage current = coordinator.state;
                RecoveryPage msg = RecoveryPage.copy(current, null, false,
                        null, null, null, false, "Stiamo completando il passaggio precedente. Riprova tra un momento.", null, null, null, false, 1951
                );
                coordinator.updateState(msg);
            } else {
                coordinator.refreshing.set(false);
            }
        }
    }

    /**
     * Returns "recovery-review:<n>", for example "recovery-review:7". The lookup is by object
     * identity, so only the exact registered handle matches. Returns null when there is no
     * endpoint or no id.
     */
    public final String reviewKey(RecoveryPeerSnapshot pair) {
        pair.getClass();
        RecoveryReviewHandle v = pair.endpoint;
        String key = null;
        if (v != null) {
            RecoveryState store = this.reviewIdStore;
            synchronized (store) {
                Number number = (Long) ((IdentityHashMap) store.payload).get(v);
                if (number != null) {
                    key = "recovery-review:" + number.longValue();
                }
            }
            return key;
        }
        return null;
    }

    /**
     * True only for an allowed peer with a registered review key whose exact endpoint and equal
     * fields appear in the current actions as CONSENT_REQUIRED.
     */
    public final boolean needsConsent(RecoveryPeerSnapshot pair) {
        DualHolder data = relayPlan;
        boolean allowed = (data != null
                && ((Basis) data.second).isAllowedKey(pair.nickname));
        if (!allowed) {
            return false;
        }
        if (pair.endpoint != null && reviewKey(pair) != null) {
            List response = state.actions;
            if (response == null || !response.isEmpty()) {
                for (Object element : response) {
                    RecoveryPeerSnapshot it = (RecoveryPeerSnapshot) element;
                    if (it.endpoint == pair.endpoint
                            && Objects2.equal(it.peerId, pair.peerId)
                            && Objects2.equal(it.nickname, pair.nickname)
                            && Objects2.equal(it.token, pair.token)
                            && Objects2.equal(it.label, pair.label)
                            && it.state == PeerState3.CONSENT_REQUIRED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Actions that are allowed by the current plan, require consent and have an endpoint. The plan
     * is read again for each element.
     */
    public final ArrayList consentRequiredItems() {
        Iterable actions = state.actions;

        ArrayList temp = new ArrayList();

        for (Object element : actions) {
            RecoveryPeerSnapshot peers = (RecoveryPeerSnapshot) element;
            DualHolder plan = relayPlan;

            boolean matches = (plan != null
                    && ((Basis) plan.second).isAllowedKey(peers.nickname));

            if (matches) {
                matches = (peers.state == PeerState3.CONSENT_REQUIRED);
            }

            if (matches) {
                matches = (peers.endpoint != null);
            }

            if (matches) {
                temp.add(peers);
            }
        }
        return temp;
    }

    /**
     * Returns the roster label for the id, or the fixed text when none exists.
     */
    public final String describeRelay(String serviceId) {
        String v = (String) state.extras.get(serviceId);
        return (v != null) ? v : "Relay da verificare";
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
