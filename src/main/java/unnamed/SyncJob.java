/*
 * Runs one of several recovery maintenance steps against a RecoveryCoordinator, chosen by the
 * integer kind given at construction. Kinds 1, 2 and 4 work under the service's monitor: kind 1
 * grants, closes or prepares inboxes, kind 2 picks one queued close, publish or start action to
 * run, and kind 4 clears backoff labels. Kind 3 merges close keys between the service and the
 * secure vault, rate-limited by the coordinator's retryDelay. Kind 6 drives a full pass: it
 * refreshes and reconciles, runs kinds 0 to 3 through captureFailure, retires one inbox, rethrows
 * the first captured failure and schedules the next poll. Kind 7 hands back the relay plan, and
 * any unlisted kind only refreshes and reconciles.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncJob implements Task {
    /**
     * Selects the branch of invoke; values 0 to 7 have their own cases and any other value falls
     * to the default of refreshState followed by reconcile.
     */
    public final int kind;
    public final RecoveryCoordinator owner;

    public SyncJob(RecoveryCoordinator owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        RecoveryCoordinator coordinator = this.owner;
        switch (this.kind) {
            case 0: {
                // A null service makes this kind a no-op that still returns Unit.
                InboxSession service = coordinator.service;
                if (service != null) {
                    service.runMaintenance();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                InboxSession service = coordinator.service;
                if (service != null) {
                    // Kinds 1, 2 and 4 all lock the same service object, so their scans and the
                    // closes or grants that follow never run at the same time as one another.
                    synchronized (service) {
                        service.usable();
                        RegexPattern regexPattern = RecentIdFilter.HEX_ID_PATTERN;
                        // Converts the clock's milliseconds to a whole day number; for example
                        // 172,800,000 ms gives day 2, and floorDiv rounds a negative time down, so
                        // -1 ms gives day -1.
                        long today = Math.floorDiv(((Number) service.clock.invoke()).longValue(), 86400000L);
                        ArrayList contacts = service.loadConnections();
                        ArrayList ownContacts = new ArrayList<>();
                        int contactCount = contacts.size();
                        for (int i = 0; i < contactCount; i++) {
                            Object contact = contacts.get(i);
                            // Owned contacts are found by their note, while owned close entries
                            // further down are found by peerKey.
                            if (service.peerChecker.isOwned(((MeetingConnection) contact).note)) {
                                ownContacts.add(contact);
                            }
                        }
                        // Labels of owned contacts decide later whether a PREPARED entry is stale
                        // and feed the recent-label filter used to pick a new inbox.
                        ArrayList ownLabels = new ArrayList<>(CollectionUtil.capacityFor(ownContacts));
                        int ownCount = ownContacts.size();
                        for (int i = 0; i < ownCount; i++) {
                            ownLabels.add(((MeetingConnection) ownContacts.get(i)).label);
                        }
                        ArrayList entries = service.filterClosed(contacts);
                        ArrayList ownEntries = new ArrayList<>();
                        int entryCount = entries.size();
                        for (int i = 0; i < entryCount; i++) {
                            Object entry = entries.get(i);
                            if (service.peerChecker.isOwned(((InboxCloseEntry) entry).peerKey)) {
                                ownEntries.add(entry);
                            }
                        }
                        // All contact labels and the refs of non-PREPARED entries go to
                        // recordActivity, whose map from ref to last-active day drives the 180-day
                        // inactivity test.
                        ArrayList allLabels = new ArrayList<>(CollectionUtil.capacityFor(contacts));
                        for (int i = 0; i < contactCount; i++) {
                            allLabels.add(((MeetingConnection) contacts.get(i)).label);
                        }
                        ArrayList activeEntries = new ArrayList<>();
                        for (int i = 0; i < entryCount; i++) {
                            Object entry = entries.get(i);
                            if (((InboxCloseEntry) entry).state != SlotState2.PREPARED) {
                                activeEntries.add(entry);
                            }
                        }
                        ArrayList activeRefs = new ArrayList<>(CollectionUtil.capacityFor(activeEntries));
                        int activeCount = activeEntries.size();
                        for (int i = 0; i < activeCount; i++) {
                            activeRefs.add(((InboxCloseEntry) activeEntries.get(i)).ref);
                        }
                        LinkedHashMap activity = service.recordActivity(allLabels, activeRefs, today);
                        ConcurrentHashMap.KeySetView pendingIds = service.pendingIds;

                        // First pending id that has a ready entry with a usable, unblocked pin.
                        String readyId = null;
                        // Scans pending ids in the key set's iteration order, which
                        // ConcurrentHashMap leaves unspecified, so when several ids qualify the
                        // one chosen is not fixed. An id qualifies only through an owned READY
                        // entry whose pin exists, is not blocked and has a timestamp equal to the
                        // entry's epoch.
                        Iterator iterator = pendingIds.iterator();
                        int ownEntryCount = ownEntries.size();
                        search:
                        while (iterator.hasNext()) {
                            String pendingId = (String) iterator.next();
                            for (int i = 0; i < ownEntryCount; i++) {
                                InboxCloseEntry entry = (InboxCloseEntry) ownEntries.get(i);
                                if (entry.peerId.equals(pendingId) && entry.state == SlotState2.READY) {
                                    AccountContactPin pin = service.store.openStream(entry.accountId, null);
                                    if (pin != null && !pin.blocked && pin.timestamp == entry.epoch) {
                                        readyId = pendingId;
                                        break search;
                                    }
                                }
                            }
                        }

                        // With no ready pending id, the run prunes pending ids and tries to close
                        // entries; only if nothing closes does it prepare a new inbox. A found id
                        // skips all of that and is granted.
                        if (readyId == null) {
                            ArrayList readyEntries = new ArrayList<>();
                            for (int i = 0; i < entryCount; i++) {
                                Object entry = entries.get(i);
                                if (((InboxCloseEntry) entry).state == SlotState2.READY) {
                                    readyEntries.add(entry);
                                }
                            }
                            ArrayList readyIds = new ArrayList<>(CollectionUtil.capacityFor(readyEntries));
                            int readyCount = readyEntries.size();
                            for (int i = 0; i < readyCount; i++) {
                                readyIds.add(((InboxCloseEntry) readyEntries.get(i)).peerId);
                            }
                            // Pending ids with no READY entry anywhere in the list, owned or not,
                            // are dropped; for example pending {a, b} with a READY entry only for
                            // a leaves {a}.
                            pendingIds.retainAll(ListUtil.toSet(readyIds));

                            // closedCount is shared by the blocked pass and the stale or inactive
                            // pass. In the condition, the clock is read only when the pin is
                            // unusable, and closeIfGone is called only once the clock has reached
                            // blockCloseTime for that peer; only a true result counts as a close.
                            // This first pass has no cap.
                            int closedCount = 0;
                            for (int i = 0; i < ownEntryCount; i++) {
                                InboxCloseEntry entry = (InboxCloseEntry) ownEntries.get(i);
                                if (entry.state != SlotState2.PREPARED) {
                                    AccountContactPin pin = service.store.openStream(entry.accountId, null);
                                    boolean usable = pin != null && !pin.blocked && pin.timestamp == entry.epoch;
                                    if (usable
                                            || ((Number) service.clock.invoke()).longValue() < service.blockCloseTime(entry.peerId)
                                            || !service.closeIfGone(entry.peerId, "blocked")) {
                                        continue;
                                    }
                                    closedCount++;
                                }
                            }

                            // Close stale or inactive entries, at most until three have been closed.
                            int labelCount = ownLabels.size();
                            // The cap is checked after each entry is handled, so when the blocked
                            // pass has already closed three, the first entry here is still
                            // examined and may be closed before the loop stops.
                            for (int i = 0; i < ownEntryCount; i++) {
                                InboxCloseEntry entry = (InboxCloseEntry) ownEntries.get(i);
                                boolean stale;
                                // A PREPARED entry is stale when its ref equals none of the owned
                                // contact labels; non-PREPARED entries are never stale.
                                if (entry.state == SlotState2.PREPARED) {
                                    stale = true;
                                    for (int j = 0; j < labelCount; j++) {
                                        if (Objects2.areEqual((String) ownLabels.get(j), entry.ref)) {
                                            stale = false;
                                            break;
                                        }
                                    }
                                } else {
                                    stale = false;
                                }
                                boolean inactive;
                                // A non-PREPARED entry is inactive only when the activity map has
                                // a day for its ref at least 180 days back; with today 500, a last
                                // day of 320 is inactive and 321 is not. A ref absent from the map
                                // is never inactive.
                                if (entry.state != SlotState2.PREPARED) {
                                    RegexPattern regexPattern2 = RecentIdFilter.HEX_ID_PATTERN;
                                    Long lastActive = (Long) activity.get(entry.ref);
                                    inactive = lastActive != null && today - lastActive.longValue() >= 180L;
                                } else {
                                    inactive = false;
                                }
                                // When an entry is both stale and inactive the reason passed is
                                // "stale", and a close counts only when closeIfGone returns true.
                                if ((stale || inactive) && service.closeIfGone(entry.peerId, stale ? "stale" : "inactive")) {
                                    closedCount++;
                                }
                                if (closedCount >= 3) {
                                    break;
                                }
                            }

                            // A new inbox is prepared only on a run where nothing was closed.
                            // pickNext gets the owned labels kept by filterRecent and the refs of
                            // every READY entry; a null choice ends the run, otherwise access is
                            // granted to the prepared inbox's owner and any throwable is ignored.
                            if (closedCount <= 0) {
                                ParserBudget helper = service.helper;
                                List recent = RecentIdFilter.filterRecent(ownLabels, activity, today);
                                ArrayList readyForRefs = new ArrayList<>();
                                for (int i = 0; i < entryCount; i++) {
                                    Object entry = entries.get(i);
                                    if (((InboxCloseEntry) entry).state == SlotState2.READY) {
                                        readyForRefs.add(entry);
                                    }
                                }
                                HashSet readyRefs = new HashSet<>();
                                int readyRefCount = readyForRefs.size();
                                for (int i = 0; i < readyRefCount; i++) {
                                    readyRefs.add(((InboxCloseEntry) readyForRefs.get(i)).ref);
                                }
                                String pickNext = helper.pickNext(recent, readyRefs);
                                if (pickNext != null) {
                                    RecoveryInboxSnapshot inbox = service.prepareInbox(pickNext);
                                    try {
                                        service.grantAccess(inbox.ownerId);
                                    } catch (Throwable ignored) {
                                        // best effort
                                    }
                                }
                            }
                        } else {
                            // The id leaves the pending set before the grant, so it is gone even
                            // when grantAccess throws.
                            pendingIds.remove(readyId);
                            try {
                                service.grantAccess(readyId);
                            } catch (Throwable ignored) {
                                // best effort
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                InboxSession service = coordinator.service;
                if (service != null) {
                    synchronized (service) {
                        service.usable();
                        // Each outbox grant is a pair of grant id and entry; stored key hex
                        // strings let the loop tell whether a grant's basis key is already held in
                        // the store.
                        ArrayList grants = service.outbox.entries();
                        Iterable storedGrants = service.store.listAll();
                        HashSet storedKeys = new HashSet<>();
                        for (RecoveryWriteGrantEntry grant : (Iterable<RecoveryWriteGrantEntry>) storedGrants) {
                            storedKeys.add(BinaryReader.toHex(grant.basis().keyBytes()));
                        }
                        // The LinkedHashMap keeps insertion order, so candidates reach
                        // pickBestCandidate with close items first, then publish and start items
                        // in outbox peer order.
                        LinkedHashMap work = new LinkedHashMap<>();
                        HashSet unpublished = new HashSet<>();
                        int grantCount = grants.size();
                        for (int i = 0; i < grantCount; i++) {
                            ValuePair valuePair = (ValuePair) grants.get(i);
                            String grantId = (String) valuePair.first;
                            RecoveryWriteGrantEntry grant = (RecoveryWriteGrantEntry) valuePair.second;
                            RecoveryServiceOrigin resolved = service.peerChecker.currentState().findByNameAndKey(grant.basis().peer);
                            RecoveryWorkOrigin origin = service.buildPeerInfo(resolved.serviceId);
                            // Only presence matters; the loaded secret is wiped right away.
                            byte[] published = service.blobStore.readEntry("return-published-" + grantId);
                            if (published != null) {
                                Arrays.fill(published, 0, published.length, (byte) 0);
                            }
                            // Origins whose grant has no published blob are collected, kept in the
                            // tracker map below and handed to the visibility filter.
                            if (published == null) {
                                unpublished.add(origin);
                            }
                            // Close work is queued, unverified, only for grants whose resolved
                            // service is owned, that have no proposal blob and whose key hex is
                            // not among the stored grants.
                            if (service.peerChecker.isOwned(resolved.serviceId)) {
                                byte[] proposal = service.blobStore.readEntry("return-proposal-" + grantId);
                                if (proposal != null) {
                                    Arrays.fill(proposal, 0, proposal.length, (byte) 0);
                                }
                                if (proposal == null && !storedKeys.contains(BinaryReader.toHex(grant.basis().keyBytes()))) {
                                    work.put(new RecoveryOriginWork("close/" + grantId, origin, false), new InboxAction(service, grantId, 1));
                                }
                            }
                        }
                        // Outbox peers whose token matches no active inbox snapshot are unmatched,
                        // and only owned ones among them can produce work.
                        ArrayList openSnapshots = service.inboxes.activeSnapshots();
                        ArrayList openTokens = new ArrayList<>(CollectionUtil.capacityFor(openSnapshots));
                        int openCount = openSnapshots.size();
                        for (int i = 0; i < openCount; i++) {
                            openTokens.add(((RecoveryPeerSnapshot) openSnapshots.get(i)).token);
                        }
                        Set openTokenSet = ListUtil.toSet(openTokens);
                        Iterable peers = service.outbox.peers();
                        ArrayList unmatched = new ArrayList<>();
                        for (Object peer : peers) {
                            if (!openTokenSet.contains(((RecoveryPeerSnapshot) peer).token)) {
                                unmatched.add(peer);
                            }
                        }
                        int unmatchedCount = unmatched.size();
                        for (int i = 0; i < unmatchedCount; i++) {
                            RecoveryPeerSnapshot peer = (RecoveryPeerSnapshot) unmatched.get(i);
                            if (service.peerChecker.isOwned(peer.nickname)) {
                                String token = peer.token;
                                // A null token throws IllegalArgumentException, ending the whole
                                // kind 2 run at this peer.
                                if (token == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                String label = peer.label;
                                // A labeled peer in NEEDS_RETURN_ROUTE or NOTICE_READY gets
                                // unverified publish work; an unlabeled peer in NEEDS_RETURN_ROUTE
                                // gets start work marked verified; any other combination gets
                                // nothing.
                                if (label != null && ByteArrays.setOf(new PeerState3[]{PeerState3.NEEDS_RETURN_ROUTE, PeerState3.NOTICE_READY})
                                        .contains(peer.state)) {
                                    work.put(new RecoveryOriginWork("publish/" + token, service.buildPeerInfo(peer.nickname), false),
                                            new InboxAction(service, label, 0));
                                    continue;
                                }
                                if (label == null && peer.state == PeerState3.NEEDS_RETURN_ROUTE) {
                                    work.put(new RecoveryOriginWork("start/" + token, service.buildPeerInfo(peer.nickname), true),
                                            new DispatchTask3(service, peer, token));
                                }
                            }
                        }
                        // Entries in the tracker's first map whose origin is neither a current
                        // work origin nor unpublished are removed, so that map only covers origins
                        // still relevant this run.
                        DualHolder dualHolder = service.cryptoFactory;
                        HashSet origins = new HashSet<>();
                        for (RecoveryOriginWork item : (Iterable<RecoveryOriginWork>) work.keySet()) {
                            origins.add(item.origin);
                        }
                        LinkedHashSet keptOrigins = SetOps.union(origins, unpublished);
                        ((HashMap) dualHolder.first).keySet().retainAll(keptOrigins);
                        int storedCount = service.blobStore.listNames().size();
                        AtomicBoolean requestsWaiting = service.requestsWaiting;
                        Set keySet = work.keySet();
                        boolean hasVerified = false;
                        // Only start work is ever marked verified, so requestsWaiting can only be
                        // set while some peer awaits a start.
                        Iterator it = keySet.iterator();
                        while (it.hasNext()) {
                            if (((RecoveryOriginWork) it.next()).verified) {
                                hasVerified = true;
                                break;
                            }
                        }
                        // Each grant takes about 40 units of a 256 budget, with at most 6 grants.
                        requestsWaiting.set(hasVerified && (grantCount >= 6 || (grantCount + 1) * 40 + storedCount > 256));
                        DualHolder planner = service.cryptoFactory;
                        List candidates = ListUtil.toList(work.keySet());
                        int count = grants.size();
                        // This time comes from NowProviderKt.CLOCK rather than the service's own
                        // clock.
                        long now = ((Number) NowProviderKt.CLOCK.invoke()).longValue();
                        // hasRoom is the exact opposite of the size test behind requestsWaiting;
                        // for example 4 grants and 50 stored names give 5 × 40 + 50 = 250, which
                        // fits, while 60 names give 260, which does not, and 6 grants never fit.
                        boolean hasRoom = count < 6 && (count + 1) * 40 + storedCount <= 256;
                        RecoveryOriginWork pickBestCandidate = ((DualHolder) planner.second).pickBestCandidate(candidates,
                                new VisibilityFilter(planner, hasRoom, unpublished, now));
                        if (pickBestCandidate != null) {
                            boolean done = false;
                            try {
                                // The chosen task's Boolean decides the tracker update: true
                                // removes its origin from the first map, while false, or a
                                // recoverable exception that leaves done false, calls recordUse.
                                // An interrupted thread or an unrecoverable exception is rethrown
                                // and skips the update.
                                done = (Boolean) ((Task) MapUtil.getValue(work, pickBestCandidate)).invoke();
                            } catch (Exception e) {
                                if (Thread.currentThread().isInterrupted() || !FieldElement.isRecoverable(e)) {
                                    throw sneakyThrow(e);
                                }
                            }
                            DualHolder tracker = service.cryptoFactory;
                            if (done) {
                                ((HashMap) tracker.first).remove(pickBestCandidate.origin);
                            } else {
                                tracker.recordUse(pickBestCandidate);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 3: {
                SecureVault secureVault = coordinator.repository;
                if (secureVault != null) {
                    InboxSession service = coordinator.service;
                    if (service != null) {
                        // elapsedRealtime counts from boot and does not jump with wall-clock
                        // changes; retryDelay holds the time of the last run that passed every
                        // check, so with a last run at 100,000 ms a call at 125,000 ms is skipped
                        // as under 30,000 ms.
                        long now = SystemClock.elapsedRealtime();
                        if (now - coordinator.retryDelay >= 30000L) {
                            // The store snapshot is read before and after the records check and
                            // the run goes on only if detail, expiry and READY status are
                            // unchanged and the service is current, so hasRecords reflects an
                            // unchanged store.
                            AccountSnapshot openDefaultStore = secureVault.openDefaultStore(null);
                            if (openDefaultStore.status == KitState.READY) {
                                DualHolder plan = coordinator.relayPlan;
                                boolean hasRecords;
                                if (plan != null) {
                                    // The record vault is closed on both paths through
                                    // closeFinally, which receives the listing exception when
                                    // there is one before that exception is rethrown.
                                    RecordVault recordVault = new RecordVault(coordinator.app, secureVault);
                                    boolean empty;
                                    try {
                                        empty = recordVault.listRecords((Basis) plan.second).isEmpty();
                                    } catch (Throwable e) {
                                        Objects2.closeFinally(recordVault, e);
                                        throw sneakyThrow(e);
                                    }
                                    Objects2.closeFinally(recordVault, null);
                                    hasRecords = !empty;
                                } else {
                                    hasRecords = false;
                                }
                                AccountSnapshot current = secureVault.openDefaultStore(null);
                                if (Objects2.areEqual(current.detail, openDefaultStore.detail)
                                        && Objects2.areEqual(current.expiresAt, openDefaultStore.expiresAt)
                                        && current.status == KitState.READY && service.isCurrent()) {
                                    coordinator.retryDelay = now;
                                    Iterable stored;
                                    synchronized (secureVault) {
                                        // Reading stored keys here and writing them further down
                                        // both happen under the vault's monitor.
                                        stored = (List) secureVault.runGuarded(new AccountCallable(secureVault, 10));
                                    }
                                    ArrayList local = service.listRecords();
                                    SwitchTask2 dispatcher = new SwitchTask2(service, coordinator, 15);
                                    HashSet localKeys = new HashSet<>();
                                    int localCount = local.size();
                                    for (int i = 0; i < localCount; i++) {
                                        // Keys are matched by toKeyString, and missing keys are
                                        // those stored in the vault but absent from the service's
                                        // local list.
                                        localKeys.add(((AccountInboxCloseKey) local.get(i)).toKeyString());
                                    }
                                    ArrayList missing = new ArrayList<>();
                                    for (Object key : stored) {
                                        if (!localKeys.contains(((AccountInboxCloseKey) key).toKeyString())) {
                                            missing.add(key);
                                        }
                                    }
                                    // The dispatcher runs only when keys are missing and the plan
                                    // has records; otherwise nothing is accepted, so every missing
                                    // key is treated as rejected.
                                    List accepted = !missing.isEmpty() && hasRecords ? (List) dispatcher.dispatch(missing) : EmptyList.INSTANCE;
                                    ArrayList rejected = new ArrayList<>();
                                    int missingCount = missing.size();
                                    for (int i = 0; i < missingCount; i++) {
                                        Object key = missing.get(i);
                                        if (!accepted.contains(key)) {
                                            rejected.add(key);
                                        }
                                    }
                                    // Rejected keys are appended after local ones and duplicates
                                    // by key string are dropped keeping the first; for example
                                    // local [A, B], stored [B, C, D] and accepted [D] give
                                    // rejected [C] and unique [A, B, C].
                                    ArrayList merged = ListUtil.plus(local, rejected);
                                    HashSet seen = new HashSet<>();
                                    ArrayList unique = new ArrayList<>();
                                    int mergedCount = merged.size();
                                    for (int i = 0; i < mergedCount; i++) {
                                        Object key = merged.get(i);
                                        if (seen.add(((AccountInboxCloseKey) key).toKeyString())) {
                                            unique.add(key);
                                        }
                                    }
                                    // At most 32 close keys fit.
                                    if (unique.size() > 32) {
                                        Failures.raise(SyncStatus.CAPACITY);
                                        // Over capacity, the run fails with CAPACITY without
                                        // writing anything.
                                        return null;
                                    }
                                    // The vault is rewritten only when the merged keys differ from
                                    // the stored ones as sets, so order and duplicates in the
                                    // stored list cause no write.
                                    if (!ListUtil.toSet(unique).equals(ListUtil.toSet(stored))) {
                                        synchronized (secureVault) {
                                            secureVault.updateGuarded(new DbQueryTask(secureVault, unique, 0));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 4: {
                // refreshState runs before the service is read, and reconcile runs after the lock
                // is released.
                coordinator.refreshState();
                InboxSession service = coordinator.service;
                if (service != null) {
                    synchronized (service) {
                        service.usable();
                        Iterator iterator = service.outbox.peers().iterator();
                        while (iterator.hasNext()) {
                            RecoveryPeerSnapshot peer = (RecoveryPeerSnapshot) iterator.next();
                            String label = peer.label;
                            if (label == null) {
                                continue;
                            }
                            // forget is called for every unowned labeled peer, and for an owned
                            // one only when the backoff table already contains its label;
                            // unlabeled peers are skipped.
                            boolean owned = service.peerChecker.isOwned(peer.nickname);
                            if (!owned) {
                                service.backoffTable.forget(label);
                                continue;
                            }
                            if (service.backoffTable.contains(label)) {
                                service.backoffTable.forget(label);
                            }
                        }
                    }
                    coordinator.reconcile();
                    return Unit.INSTANCE;
                }
                // Without a service this kind raises NOT_READY and returns null without calling
                // reconcile.
                Failures.raise(SyncStatus.NOT_READY);
                return null;
            }
            case 5: {
                // reconcile runs here even when the service is null, unlike kind 4.
                coordinator.refreshState();
                InboxSession service = coordinator.service;
                if (service != null) {
                    service.runMaintenance();
                }
                coordinator.reconcile();
                return Unit.INSTANCE;
            }
            case 6: {
                // Does nothing once the coordinator is closed.
                if (coordinator.closed) {
                    return Unit.INSTANCE;
                }
                coordinator.refreshState();
                coordinator.reconcile();
                // Kinds 0 to 3 run in this order, each through captureFailure, and the exceptions
                // it returns are held until after the retired-inbox step.
                Exception failure = FieldElement.captureFailure(new SyncJob(coordinator, 0));
                Exception failure1 = FieldElement.captureFailure(new SyncJob(coordinator, 1));
                Exception failure2 = FieldElement.captureFailure(new SyncJob(coordinator, 2));
                Exception failure3 = FieldElement.captureFailure(new SyncJob(coordinator, 3));
                coordinator.reconcile();
                InboxSession service = coordinator.service;
                if (service != null) {
                    // Only RETIRED inboxes whose subject the relay plan allows are gathered; with
                    // no plan none are.
                    Iterable inboxes = coordinator.state.sections;
                    ArrayList retired = new ArrayList<>();
                    for (Object item : inboxes) {
                        RecoveryInboxSnapshot inbox = (RecoveryInboxSnapshot) item;
                        if (inbox.status == SlotState2.RETIRED) {
                            DualHolder plan = coordinator.relayPlan;
                            if (plan != null && ((Basis) plan.second).isAllowedKey(inbox.subject)) {
                                retired.add(item);
                            }
                        }
                    }
                    ArrayList pairs = new ArrayList<>(CollectionUtil.capacityFor(retired));
                    int retiredCount = retired.size();
                    for (int i = 0; i < retiredCount; i++) {
                        RecoveryInboxSnapshot inbox = (RecoveryInboxSnapshot) retired.get(i);
                        pairs.add(new ValuePair(inbox.itemId, inbox.subject));
                    }
                    // Duplicate id and subject pairs are removed and the rest sorted so that the
                    // rotation index points into a repeatable order.
                    List ordered = ListUtil.sortedWith(ListUtil.distinct(pairs),
                            Objects2.compareBy(new MultiFunction2(27), new MultiFunction2(28)));
                    if (!ordered.isEmpty()) {
                        // Rotate through the retired inboxes, one per run.
                        ValuePair valuePair = (ValuePair) ordered.get((int) (coordinator.lastEpoch++ % ordered.size()));
                        TableController cacheService = coordinator.app.getCacheService();
                        String itemId = (String) valuePair.first;
                        String subject = (String) valuePair.second;
                        Object fetched;
                        // A failed fetch becomes a Failure and, like a null fetch, gives no
                        // candidate.
                        try {
                            AttachmentCache attachments = cacheService.attachments;
                            if (attachments != null) {
                                fetched = attachments.fetch(itemId, subject);
                            } else {
                                fetched = null;
                            }
                        } catch (Throwable e) {
                            fetched = new Failure(e);
                        }
                        // A missing attachment cache, a null fetch or a thrown fetch all leave
                        // candidate null, and then nothing is retired or released.
                        Candidate candidate = (Candidate) (!(fetched instanceof Failure) ? fetched : null);
                        if (candidate != null) {
                            RecoveryContext recoveryContext = new RecoveryContext(candidate.itemId, candidate.subject, candidate.content,
                                    candidate.metadata, new ResourceCallTask(0, candidate, Candidate.class, "isCurrent", "isCurrent()Z", 19));
                            try {
                                // reconcile runs only when retireInboxes reports at least one
                                // retired inbox.
                                if (service.retireInboxes(recoveryContext) > 0) {
                                    coordinator.reconcile();
                                }
                            } finally {
                                // The finally block drops the pending key joined from id and
                                // subject and persists the cache, even when retireInboxes throws.
                                TableController releaseService = coordinator.app.getCacheService();
                                String releasedId = (String) valuePair.first;
                                String releasedSubject = (String) valuePair.second;
                                AttachmentCache attachments = releaseService.attachments;
                                if (attachments != null) {
                                    attachments.pendingKeys.remove(KeyFormat.join(releasedId, releasedSubject));
                                    attachments.persist();
                                }
                            }
                        }
                    }
                }
                // The first non-null failure in kind order 0, 1, 2, 3 is kept, so later failures
                // are discarded.
                if (failure == null) {
                    if (failure1 == null) {
                        if (failure2 == null) {
                            failure = failure3;
                        } else {
                            failure = failure2;
                        }
                    } else {
                        failure = failure1;
                    }
                }
                if (failure != null) {
                    throw sneakyThrow(failure);
                }
                // A peer counts as active when the plan allows its nickname and it is in one of
                // five mid-flow states.
                List peers = coordinator.state.actions;
                boolean active = false;
                if (peers != null && !peers.isEmpty()) {
                    for (RecoveryPeerSnapshot peer : (List<RecoveryPeerSnapshot>) peers) {
                        DualHolder plan = coordinator.relayPlan;
                        if (plan != null && ((Basis) plan.second).isAllowedKey(peer.nickname)
                                && ByteArrays.setOf(new PeerState3[]{PeerState3.NEEDS_RETURN_ROUTE, PeerState3.NOTICE_READY,
                                PeerState3.VERIFYING, PeerState3.FINALIZING, PeerState3.WAITING_PEER}).contains(peer.state)) {
                            active = true;
                            break;
                        }
                    }
                }
                // Poll faster while the recovery screen is attached or a peer is mid-flow.
                coordinator.requestCounter.set(SystemClock.elapsedRealtime() + (!coordinator.active && !active ? 10000 : 2000));
                return Unit.INSTANCE;
            }
            case 7: {
                DualHolder plan = coordinator.relayPlan;
                // A null plan goes to ErrorUtil.fail with the same message used for a null token
                // in kind 2.
                if (plan == null) {
                    ErrorUtil.fail("Required value was null.");
                }
                // This kind returns the plan itself rather than Unit.
                return plan;
            }
            default: {
                coordinator.refreshState();
                coordinator.reconcile();
                return Unit.INSTANCE;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased, so the throwable is thrown
        // unchanged; the RuntimeException return type lets callers write throw sneakyThrow(e) so
        // the compiler treats that path as ended.
        throw (T) thrown;
    }
}
