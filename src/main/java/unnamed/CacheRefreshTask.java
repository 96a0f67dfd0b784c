/*
 * Runs one maintenance job for a TableController, chosen by taskId. Kind 0 opens a table session
 * when one is needed. Kind 1 starts the serial dispatcher, retires a finished thumbnail session
 * and reclaims lane files. Kind 2 sends due offers, kind 3 chooses between a refresh and a
 * dispatch, and kind 6 rebuilds the invite list. Kinds 4, 5, 7, 8 and the default mostly clear a
 * flag and reschedule, or hand state on. Kinds 0 and 7 read a counter before their work and
 * compare it afterwards in a finally block. If it moved while the job ran, they queue a follow-up
 * job.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class CacheRefreshTask implements Runnable {

    /**
     * Selects the job in run(). Kind 8 and every value outside 0 to 8, negatives included, end up
     * calling scheduleRefresh.
     */
    public final int taskId;
    /**
     * The controller whose fields every job reads and writes; none of the jobs keeps state of its
     * own.
     */
    public final TableController owner;

    public CacheRefreshTask(TableController tableController, int i) {
        this.taskId = i;
        this.owner = tableController;
    }

    @Override
    public final void run() {
        TableController tableController = this.owner;
        switch (this.taskId) {
            case 0: {
                // The resume generation before the work. The finally block compares it with the
                // current value. If a resume was requested while this run was busy, another
                // session check is scheduled.
                long j = tableController.resumeGeneration.get();
                try {
                    AppSession appSession = tableController.session;
                    // An active controller with a usable account and no open table session opens
                    // one: the table store under a live lease of the account's identity (vault
                    // read 7), installed by DispatchTask3 kind 28 under a new session id, with
                    // the client context, keep-alive and block list built from its parts.
                    if ((appSession == null || !appSession.isAlive()) && tableController.active
                            && TableStates.isUsable((AccountSnapshot) new ValueTask(tableController.app, 26).call())) {
                        // Both submitTask(...).get() calls block this thread. An interrupt or a
                        // task failure becomes the IllegalStateException thrown below.
                        SecureVault vault = (SecureVault) tableController.app.submitTask(new MultiFunction2(17)).get();
                        ExistingAccount self = vault.getCurrent();
                        // The relays a table can be set on, each held by a relay account lease of the account
                        // while the session runs (as a meeting holds its relay's).
                        AccountSnapshot account = (AccountSnapshot) new ValueTask(tableController.app, 26).call();
                        // If the catalog comes back null, the loop walks EmptyList, so the session
                        // opens with no relay leases.
                        RelayCatalog catalog = (RelayCatalog) tableController.app.submitTask(
                                new SwitchTask2(tableController.app, new CatalogLoad(false), 12)).get();
                        java.util.HashMap leased = new java.util.HashMap();
                        for (Object option : catalog != null ? catalog.selectable : EmptyList.INSTANCE) {
                            String relayId = ((RelayOption) option).relayId;
                            RelayLeaseScope scope = tableController.app.startRelayRequest(relayId, account.detail,
                                    account.expiresAt, SessionMode.FOREGROUND);
                            try {
                                RelayAccountRuntimeLease lease = scope.awaitLease();
                                HandleProbe probe = new HandleProbe(null, relayId, lease, 1);
                                // Each roster entry holds the lease's session, generation,
                                // connection and timing, the account's expiry, and an action built
                                // from the scope and its close method.
                                leased.put(relayId, new RosterEntry(relayId, lease.getSession(), lease.generation, account.expiresAt,
                                        new RelayAccountEndpoint(lease.getSession(), null, relayId, probe), lease.getConnection(), probe,
                                        lease.getTiming(), new ReflectiveAction(0, scope, RelayLeaseScope.class, "close", "close()V", 17)));
                            } catch (RuntimeException e) {
                                // A relay whose lease cannot be obtained, or whose entry cannot be
                                // built, has its scope closed and is left out of the map. The loop
                                // goes on with the remaining relays.
                                scope.close();
                            }
                        }
                        // The roster is built from kind 3 of RelayStateTask, the relays that were
                        // leased, and an empty second map.
                        RosterIndex relays = new RosterIndex((Basis) new RelayStateTask(tableController, 3).run(),
                                leased, new java.util.HashMap());
                        appSession = new AppSession(new SocialTableManager(tableController.app, vault,
                                (AccountLiveLease) vault.runGuarded(new AccountCallable(vault, 7)),
                                new Entry(self.salt, self.enrollmentBlob), relays));
                        // The id is drawn here but published to sessionIdHolder only after
                        // DispatchTask3 has installed the session. Until then, kinds 2 and 3,
                        // which need a current id, treat the controller as having no session.
                        long sessionId = tableController.sessionCounter.incrementAndGet();
                        // The client context, roster, block list and recovery state are all
                        // replaced before the session is installed, so they belong to the new
                        // session when DispatchTask3 runs.
                        tableController.boundContext = new ClientContext(appSession.executor, appSession.pool, null,
                                appSession.conditionHost, null, null, null, appSession.notifyRouter, null, null, null);
                        tableController.roster = new Swarm(appSession.scheduler, new RelayStateTask(tableController, 0));
                        tableController.blockList = new BlockList(ConcurrentHashMap.newKeySet());
                        // The session's record of a failed refresh attempt (none yet), cleared again on pause.
                        tableController.lastSession = new RecoveryState(0);
                        new DispatchTask3(tableController, appSession, sessionId, 28).invoke();
                        tableController.sessionIdHolder.set(sessionId);
                        // The screen gets its state again, so reads that waited for a session run now, and the
                        // tables and the people a table can be proposed to are read under it.
                        tableController.refreshState();
                        tableController.onResume();
                    }
                    // Gift state is cleaned whether the session was opened just now or already
                    // existed. A session that is null or inactive is skipped.
                    if (appSession != null) {
                        AppSession activeSession = appSession.isActive() ? appSession : null;
                        if (activeSession != null) {
                            tableController.cleanupGiftState(activeSession);
                        }
                    }
                    return;
                } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
                    throw new IllegalStateException("No table session.", e);
                } finally {
                    // Runs on every exit, including the IllegalStateException path, so
                    // pendingResume is cleared even when opening the session fails.
                    tableController.pendingResume.set(false);
                    if (tableController.resumeGeneration.get() != j) {
                        tableController.scheduleSessionCheck();
                    }
                }
            }
            case 1: {
                SerialDispatcher serialDispatcher = tableController.serialDispatcher;
                AtomicBoolean atomicBoolean = serialDispatcher.started;
                // Only the run that flips started from false to true submits ActionRunnable kind
                // 28. If the executor rejects it, the flag is reset so that a later run can try
                // again.
                if (atomicBoolean.compareAndSet(false, true)) {
                    try {
                        serialDispatcher.executor.execute(new ActionRunnable(28, serialDispatcher));
                    } catch (RejectedExecutionException unused) {
                        atomicBoolean.set(false);
                    }
                }
                ThumbnailCache thumbnailCache = tableController.actionQueue;
                try {
                    ThumbnailSession bindingDeriver;
                    // The current session is read under the lock, but the stream is checked in a
                    // second locked block. The session may have been replaced in between, so the
                    // identity check below is needed.
                    synchronized (thumbnailCache) {
                        bindingDeriver = thumbnailCache.currentSession;
                    }
                    // With no thumbnail session, the only work is evicting idle entries at the
                    // current elapsed-realtime clock.
                    if (bindingDeriver == null) {
                        synchronized (thumbnailCache) {
                            thumbnailCache.evictIfIdle(((Number) ElapsedRealtimeRef.ELAPSED_REALTIME.call()).longValue());
                        }
                    } else {
                        boolean z;
                        synchronized (thumbnailCache) {
                            if (thumbnailCache.currentSession == bindingDeriver) {
                                // A closed stream retires the session: idleSince becomes its
                                // last-use time and the generation goes up by one. An open stream
                                // only refreshes lastUsedTime.
                                if (!bindingDeriver.isStreamOpen()) {
                                    thumbnailCache.currentSession = null;
                                    thumbnailCache.idleSince = Long.valueOf(thumbnailCache.lastUsedTime);
                                    thumbnailCache.generation += 1L;
                                    z = true;
                                } else {
                                    thumbnailCache.lastUsedTime = ((Number) ElapsedRealtimeRef.ELAPSED_REALTIME.call()).longValue();
                                    z = false;
                                }
                            } else {
                                z = false;
                            }
                        }
                        // Detaching the listener runs outside the lock, and its failures are
                        // ignored.
                        if (z) {
                            try {
                                bindingDeriver.listener = null;
                            } catch (Throwable unused2) {
                            }
                        }
                        // Eviction runs after the retire-or-touch step, so a session retired just
                        // now is judged by the idleSince that was recorded.
                        synchronized (thumbnailCache) {
                            thumbnailCache.evictIfIdle(((Number) ElapsedRealtimeRef.ELAPSED_REALTIME.call()).longValue());
                        }
                    }
                } catch (Throwable unused3) {
                }
                LaneManager laneManager = tableController.laneManager;
                try {
                    FileStore store;
                    ArrayList list;
                    // Under the lane lock, the primary and secondary slot of each entry are
                    // snapshotted as PendingFile objects. A slot without a path is skipped. The
                    // slow store checks then run outside the lock.
                    synchronized (laneManager) {
                        store = laneManager.store;
                        Iterable iterable = laneManager.entries.values();
                        list = new ArrayList<>();
                        Iterator iterator = iterable.iterator();
                        while (iterator.hasNext()) {
                            LaneEntry entry = (LaneEntry) iterator.next();
                            Iterable slots = ByteArrays.asList(new LaneSlot[]{entry.primary, entry.secondary});
                            ArrayList found = new ArrayList<>();
                            for (LaneSlot slot : (Iterable<LaneSlot>) slots) {
                                String path = slot.path;
                                PendingFile pendingFile;
                                if (path != null) {
                                    pendingFile = new PendingFile(entry, slot, path, slot.handle);
                                } else {
                                    pendingFile = null;
                                }
                                if (pendingFile != null) {
                                    found.add(pendingFile);
                                }
                            }
                            CollectionUtil.addAll(found, list);
                        }
                    }
                    // With no store, no lane file is checked or reclaimed.
                    if (store != null) {
                        Object available;
                        try {
                            available = store.isAvailable();
                        } catch (Throwable th) {
                            available = new Failure(th);
                        }
                        // If isAvailable throws, the store counts as unavailable.
                        boolean storeAvailable = (Boolean) (available instanceof Failure ? Boolean.FALSE : available);
                        ArrayList checked = new ArrayList<>();
                        for (Object item : list) {
                            PendingFile pendingFile = (PendingFile) item;
                            Object present;
                            try {
                                boolean z;
                                // If the store holds the file, ContentTask kind 10 is run on the
                                // live table's dispatcher. If the check throws, the file counts as
                                // absent.
                                if (store.contains(pendingFile.path)) {
                                    String path = pendingFile.path;
                                    Dispatcher channel = ((LiveTableHandle) store.liveTable).resources.getSource();
                                    channel.runIfActive(new ContentTask(channel, path, 10));
                                    z = true;
                                } else {
                                    z = false;
                                }
                                present = z;
                            } catch (Throwable th) {
                                present = new Failure(th);
                            }
                            if (present instanceof Failure) {
                                present = Boolean.FALSE;
                            }
                            ValuePair pair;
                            // An absent file is paired with FALSE and reclaimed whatever its
                            // handle is. A present file is paired with TRUE only when the store is
                            // available and its handle is open. It is then reclaimed only if the
                            // slot still holds that same handle. Any other present file is kept.
                            // For example, a present file whose handle was released is kept.
                            if (!(Boolean) present) {
                                pair = new ValuePair(pendingFile, Boolean.FALSE);
                            } else if (storeAvailable) {
                                FileHandle handle = pendingFile.handle;
                                if (handle != null && !handle.isReleased()) {
                                    pair = new ValuePair(pendingFile, Boolean.TRUE);
                                } else {
                                    pair = null;
                                }
                            } else {
                                pair = null;
                            }
                            if (pair != null) {
                                checked.add(pair);
                            }
                        }
                        ArrayList released = new ArrayList<>();
                        ArrayList handles = new ArrayList<>();
                        ArrayList paths = new ArrayList<>();
                        HashSet expired;
                        synchronized (laneManager) {
                            // The store changed while checking; leave the new one alone.
                            if (laneManager.store != store) {
                                return;
                            }
                            // Each candidate is checked again under the lock. The entry must still
                            // be mapped under its key, the slot's path must be unchanged, and a
                            // TRUE pair must still hold the same handle. A slot that changed
                            // during the store checks is left as it is.
                            for (Object item : checked) {
                                ValuePair pair = (ValuePair) item;
                                PendingFile pendingFile = (PendingFile) pair.first;
                                boolean matchHandle = (Boolean) pair.second;
                                LaneEntry entry = pendingFile.entry;
                                LaneSlot slot = pendingFile.slot;
                                if (laneManager.entries.get(entry.key) == entry && Objects2.areEqual(slot.path, pendingFile.path)
                                        && (!matchHandle || slot.handle == pendingFile.handle)) {
                                    FileHandle handle = slot.handle;
                                    if (handle != null) {
                                        handles.add(handle);
                                    }
                                    paths.add(pendingFile.path);
                                    // An entry that shouldDropEntry selects is removed whole and
                                    // collected into released. Any other entry keeps its place,
                                    // and the slot is reset to WANTED with its progress cleared.
                                    if (TableController.shouldDropEntry((LiveTableHandle) store.liveTable, entry.ownerId, entry.name)) {
                                        laneManager.dropEntry(entry, released);
                                        continue;
                                    }
                                    // A reset slot has demand 1 if required, otherwise 0; no path
                                    // or handle; zero retries; and zero timestamps.
                                    slot.state = LaneState.WANTED;
                                    slot.demand = slot.required ? 1 : 0;
                                    slot.path = null;
                                    slot.handle = null;
                                    slot.retries = 0;
                                    slot.startedAt = 0L;
                                    slot.updatedAt = 0L;
                                }
                            }
                            // Expired paths are collected under the lock but evicted after it is
                            // released, together with the handle closes and deletes.
                            expired = laneManager.collectExpired(((Number) ElapsedRealtimeRef.ELAPSED_REALTIME.call()).longValue());
                        }
                        for (Object handle : handles) {
                            ((FileHandle) handle).close();
                        }
                        // A failed delete is ignored for that path only, and the remaining paths
                        // are still deleted.
                        for (Object path : paths) {
                            try {
                                store.delete((String) path);
                            } catch (Throwable unused5) {
                            }
                        }
                        // Released entries are reported, entries matching EntryPredicate kind 13
                        // are pruned, and then each expired path is evicted. Any failure in lane
                        // cleanup is swallowed.
                        laneManager.notifyReleased(null, released);
                        laneManager.prune(new EntryPredicate(13));
                        for (String path : (HashSet<String>) expired) {
                            laneManager.evict(path);
                        }
                    }
                } catch (Throwable unused4) {
                }
                return;
            }
            case 2:
                try {
                    LiveTableHandle liveTableHandle = tableController.connection;
                    // Without a connection, an active controller and a session id, pending offers
                    // and the current offer are dropped rather than sent.
                    if (liveTableHandle == null || !tableController.active || tableController.sessionIdHolder.current() == null) {
                        OfferTracker offerTracker = tableController.offerTracker;
                        synchronized (offerTracker) {
                            offerTracker.pending.clear();
                            offerTracker.current = null;
                        }
                    } else {
                        // The live table's member account ids form the set passed to
                        // collectCounters, together with the circle from the table header.
                        Iterable iterable = liveTableHandle.backend.members;
                        ArrayList ids = new ArrayList<>(IterableSizes.sizeHint(iterable));
                        for (Entry member : (Iterable<Entry>) iterable) {
                            ids.add(member.accountId);
                        }
                        Set set = SetConversions.toSet(ids);
                        Map offers = RelayProtocol2.collectCounters(tableController.state, (String) liveTableHandle.backend.header.circle, set, new DispatchingFunction(tableController, liveTableHandle, 20));
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // collectDue picks, from those counters, the session records due at the
                        // current elapsed-realtime time.
                        Iterator it = tableController.offerTracker.collectDue(liveTableHandle, elapsedRealtime, offers).iterator();
                        while (it.hasNext()) {
                            SessionRecord sessionRecord = (SessionRecord) it.next();
                            try {
                                // Each due record is sent by DispatchTask2 kind 8 on the
                                // controller's scheduler.
                                tableController.scheduler.execute(new DispatchTask2(tableController, liveTableHandle, sessionRecord, 8));
                            } catch (RejectedExecutionException unused5) {
                                // A rejected send is marked as a failed result at the current
                                // time.
                                tableController.offerTracker.markResult(sessionRecord, false, SystemClock.elapsedRealtime());
                            }
                        }
                    }
                    return;
                } catch (Throwable unused6) {
                    return;
                } finally {
                    // notifyLane runs on every exit, including the early return and a swallowed
                    // failure.
                    tableController.notifyLane();
                }
            case 3: {
                Long l = tableController.sessionIdHolder.current();
                // Without a session id, kind 3 neither refreshes nor dispatches.
                if (l != null) {
                    long elapsedRealtime2 = SystemClock.elapsedRealtime();
                    boolean z2 = false;
                    // Before nextRefreshAt, the job goes straight to scheduleDispatch.
                    if (elapsedRealtime2 >= tableController.nextRefreshAt) {
                        AppSession appSession2 = tableController.session;
                        boolean refresh = true;
                        // An inactive, non-null session skips this block and always refreshes.
                        // Otherwise a stored failed attempt causes a refresh only when no session
                        // is set and the attempt matches the current table id, mutation count and
                        // state revision. If a session is set or any field differs, the attempt is
                        // discarded. For example, an attempt that failed at 5000 is still waiting
                        // at 12000, since 7000 is below 10000. At 15000 it is cleared and the
                        // refresh runs.
                        if (appSession2 == null || appSession2.isActive()) {
                            RecoveryState state = tableController.lastSession;
                            long j2 = tableController.mutationCount.get();
                            if (tableController.session != null) {
                                z2 = true;
                            }
                            synchronized (state) {
                                PendingAttempt pendingAttempt = (PendingAttempt) state.payload;
                                if (pendingAttempt == null) {
                                    refresh = false;
                                } else if (z2 || l.longValue() != pendingAttempt.attempt.tableId || j2 != pendingAttempt.attempt.generation || state.revision != pendingAttempt.attempt.revision) {
                                    state.payload = null;
                                    refresh = false;
                                } else if (elapsedRealtime2 - pendingAttempt.failedAt < 10000) {
                                    // A failed attempt is retried only after a 10 s back-off.
                                    refresh = false;
                                } else {
                                    state.payload = null;
                                }
                            }
                        }
                        if (refresh) {
                            // After a refresh is scheduled, another cannot start until 10000 ms
                            // later on the same clock.
                            tableController.nextRefreshAt = elapsedRealtime2 + 10000;
                            tableController.scheduleRefresh();
                            return;
                        }
                    }
                    // Reached when refresh is false or before nextRefreshAt; the job then
                    // dispatches instead of refreshing.
                    tableController.scheduleDispatch();
                    return;
                }
                return;
            }
            case 4:
                // The queued flag is cleared before dispatching, so an invite sync requested from
                // now on is not taken as one already queued.
                tableController.inviteSyncQueued.set(false);
                tableController.scheduleDispatch();
                return;
            case 5:
                // State reaches tavoloHandler only while the controller is active and a handler is
                // set; otherwise nothing happens.
                if (tableController.active) {
                    ViewAction viewAction = tableController.tavoloHandler;
                    if (viewAction != null) {
                        viewAction.apply(tableController.state);
                        return;
                    }
                    return;
                }
                return;
            case 6: {
                // With no connection, or an inactive controller, the invite list is emptied and
                // pendingConnection is unset.
                tableController.dispatchQueued.set(false);
                EmptyList emptyList = EmptyList.INSTANCE;
                LiveTableHandle liveTableHandle2 = tableController.connection;
                if (liveTableHandle2 == null || !tableController.active) {
                    tableController.invites = emptyList;
                    tableController.pendingConnection = null;
                    return;
                }
                Object obj;
                try {
                    Dispatcher openChannel = liveTableHandle2.resources.getSource();
                    // Notices are read only while the dispatcher is running and its epoch is
                    // enabled. A failed read gives an empty list.
                    if (openChannel.running.get() && ((SocialEpoch) openChannel.epoch.get()).enabled) {
                        obj = (List) openChannel.runIfActive(new CacheJob(openChannel, 1));
                    } else {
                        obj = emptyList;
                    }
                } catch (Throwable th) {
                    obj = new Failure(th);
                }
                Iterable iterable2 = (List) (obj instanceof Failure ? emptyList : obj);
                // The read ran without a lock. If the connection was replaced or the controller
                // deactivated meanwhile, the result is dropped.
                if (tableController.connection != liveTableHandle2 || !tableController.active) {
                    return;
                }
                String str = liveTableHandle2.resources.getSource().localId;
                ArrayList arrayList = new ArrayList<>(IterableSizes.sizeHint(iterable2));
                for (Notice line : (Iterable<Notice>) iterable2) {
                    String second = line.peer;
                    // An item is marked as the local user's own when its peer equals the
                    // dispatcher's local id.
                    arrayList.add(new ListItem(line.id, second, line.text, Objects2.areEqual(second, str)));
                }
                tableController.invites = arrayList;
                tableController.pendingConnection = liveTableHandle2;
                // Checked again after publishing. If the connection changed in between, the list
                // and connection are withdrawn, so a list is not left paired with an old
                // connection.
                if (tableController.connection != liveTableHandle2 || !tableController.active) {
                    tableController.invites = emptyList;
                    tableController.pendingConnection = null;
                }
                return;
            }
            case 7: {
                AtomicLong atomicLong = tableController.mutationCount;
                AtomicBoolean atomicBoolean2 = tableController.refreshQueued;
                // The mutation count before the refresh. If it changed by the time the finally
                // block runs, an invite sync is scheduled after refreshQueued is cleared.
                long j3 = atomicLong.get();
                try {
                    tableController.scheduleRefresh();
                    return;
                } finally {
                    atomicBoolean2.set(false);
                    if (atomicLong.get() != j3) {
                        tableController.scheduleInviteSync();
                    }
                }
            }
            case 8:
                tableController.scheduleRefresh();
                return;
            default:
                tableController.scheduleRefresh();
                return;
        }
    }
}
