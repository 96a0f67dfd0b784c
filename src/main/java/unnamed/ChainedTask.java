/*
 * Each instance captures four untyped values and an integer case selector when built, and execute
 * runs one operation chosen by that selector after casting the values to the types that case
 * expects. Some cases are predicates that check conditions, offer readiness, lease holders or
 * proposal gates. Others change TableController state: accepting gifts, refreshing lists,
 * publishing payloads, switching table handles. Cases 11 to 13 hand off relay and session work to
 * private helpers. Some cases build further tasks or run a ChainedTask held in a field, so results
 * chain, and callers must pass values in the exact types and order the chosen case casts, or a
 * ClassCastException is thrown.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

// Deferred task; caseId selects which operation runs on the four captured values.
public final class ChainedTask implements Task {
    /**
     * Selects the branch in execute. Values 0 to 14 have their own branches, and any other value
     * runs the default proposal-rules check.
     */
    public final int caseId;
    /**
     * The four fields have no fixed meaning of their own; each branch of execute casts them to the
     * types it needs, in field order.
     */
    public final Object field0;
    public final Object field1;
    public final Object field2;
    public final Object field3;

    public ChainedTask(Object f0, Object f1, Object f2, Object f3, int caseId) {
        this.caseId = caseId;
        this.field0 = f0;
        this.field1 = f1;
        this.field2 = f2;
        this.field3 = f3;
    }

    /**
     * Decrypts the request payload with the directory lease. It does this only if the directory is
     * not closed and the relay lease is active and fresh at the directory clock's current time. An
     * unusable state raises CantTrust with CLOSED, and a missing directory lease raises CantTrust
     * with TRUST. The check and the decryption run under the same directory.lock, so code that
     * also takes that lock cannot change the directory state between them.
     */
    private Object readTrusted() {
        RelayServiceOwner directory = (RelayServiceOwner) this.field0;
        RelayLease entry = (RelayLease) this.field1;
        DirectoryLease trust = (DirectoryLease) this.field2;
        RelayOwnerBinding request = (RelayOwnerBinding) this.field3;
        byte[] result;
        synchronized (directory.lock) {
            boolean usable = !directory.closed && entry.active
                    && RelayServiceOwner.isFresh(entry, ((Number) directory.clock.execute()).longValue());
            ProtocolError closedError = ProtocolError.CLOSED;
            TrustPolicy policy = TrustDefaults.POLICY;
            if (!usable) {
                throw new CantTrust(closedError);
            }
            if (trust == null) {
                throw new CantTrust(ProtocolError.TRUST);
            }
            result = trust.decrypt(request.payload);
        }
        return result;
    }

    /**
     * Installs the key into the cipher holder, but only while the session is active. The caller's
     * key array is zeroed in every case, so it cannot be reused afterwards. If the cipher supports
     * resume, a running session is marked aborted and then shut down. A session with idleSince set
     * is also shut down. Only a session with neither condition has its pending work flushed and is
     * then started with the guard and cipher.
     */
    private Object applySessionKey() throws NoSuchAlgorithmException {
        Unit done = Unit.INSTANCE;
        TunnelSession session = (TunnelSession) this.field0;
        CipherKeyHolder cipher = (CipherKeyHolder) this.field1;
        byte[] key = (byte[]) this.field2;
        RelayConnection guard = (RelayConnection) this.field3;
        try {
            if (!session.isActive()) {
                throw new IllegalStateException("Check failed.");
            }
            cipher.setKey(key);
        } catch (Throwable e) {
            // The key material is wiped whether or not it was accepted.
            Arrays.fill(key, 0, key.length, (byte) 0);
            throw e;
        }
        Arrays.fill(key, 0, key.length, (byte) 0);
        if (cipher.supportsResume()) {
            // The aborted flag is set under session.lock and only while running is true, so a
            // session that is not running is shut down without being marked aborted.
            synchronized (session.lock) {
                if (session.running.get()) {
                    session.aborted = true;
                }
            }
            session.shutdown(null);
            return done;
        }
        if (session.idleSince != null) {
            session.shutdown(null);
            return done;
        }
        session.flushPending();
        session.start(guard, cipher);
        return done;
    }

    /**
     * If the pending future is already complete, only the scope is closed. Otherwise it waits for
     * the lease and checks that the relay is still pending and the lease active. It then fetches
     * the record bundle through the lease owner and builds a RosterEntry. Under the registry lock
     * it moves relayId from pending to active, and finally completes the future with the new
     * account.
     */
    private Object completeRelayLease() {
        RelayRegistry registry = (RelayRegistry) this.field0;
        String relayId = (String) this.field1;
        PendingRelay pending = (PendingRelay) this.field2;
        RelayLeaseScope scope = (RelayLeaseScope) this.field3;
        if (pending.future.isDone()) {
            scope.close();
        } else {
            try {
                RelayAccountRuntimeLease lease = scope.awaitLease();
                if (!registry.isPending(relayId) || !lease.isActive()) {
                    throw new IllegalStateException("Check failed.");
                }
                if (!lease.isActive()) {
                    ResultChecks.raise(ConnectionErrorCode.REVOKED);
                    throw null;
                }
                RecoveryContext owner = lease.owner;
                RecordBundle bundle = (RecordBundle) owner.execute(new ServiceAccessor(owner, 5));
                // The lease must belong to the same relay id, and the bundle's generation must
                // equal the generation the registry records for that relay. For example, a bundle
                // at generation 4 against an account at generation 5 raises "Relay lease origin
                // mismatch".
                if (!lease.getConnection().relayId.equals(relayId)
                        || bundle.generation != registry.accounts.lookup(relayId).generation) {
                    throw new IllegalStateException("Relay lease origin mismatch");
                }
                // The account is handed a ReflectiveAction naming the scope's close method, and
                // two HandleProbe instances that differ only in their last argument, 0 and 1.
                RosterEntry account = new RosterEntry(relayId, lease.getSession(), bundle.generation, bundle.expiry,
                        new RelayAccountEndpoint(lease.getSession(), bundle.ticket, relayId,
                                new HandleProbe(registry, relayId, lease, 0)),
                        lease.getConnection(), new HandleProbe(registry, relayId, lease, 1), lease.getTiming(),
                        new ReflectiveAction(0, scope, RelayLeaseScope.class, "close", "close()V", 17));
                pending.account = account;
                synchronized (registry.lock) {
                    // The swap happens only if the account is still active, this exact pending
                    // record is still registered for relayId, and its future has not completed.
                    // This stops a replaced or finished pending entry from installing its account.
                    if (!account.isActive() || registry.pending.get(relayId) != pending || pending.future.isDone()) {
                        throw new IllegalStateException("Relay account ended");
                    }
                    registry.active.put(relayId, account);
                    registry.pending.remove(relayId);
                }
                if (!account.isActive()) {
                    throw new IllegalStateException("Relay account ended");
                }
                // complete returns false when the future was completed elsewhere after the lock
                // was released. In that case the active entry is removed only if it still maps to
                // this account, and the account is closed.
                if (!pending.future.complete(account)) {
                    registry.active.remove(relayId, account);
                    account.close();
                }
            } catch (Throwable e) {
                // Every failure in the branch above is passed to registry.fail with this pending
                // record instead of propagating, including the check exceptions thrown on purpose.
                registry.fail(relayId, pending, e);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object execute() {
        try {
            switch (this.caseId) {
                case 0: {
                    ConditionHost conditionHost = (ConditionHost) this.field0;
                    Object subject = this.field1;
                    ParameterSet2 parameterSet2 = (ParameterSet2) this.field2;
                    ConditionFlag flag = (ConditionFlag) this.field3;
                    // True only when all three host checks pass. They are evaluated left to right
                    // and stop at the first false.
                    return conditionHost.matchesSubject(subject) && conditionHost.matchesParameters(parameterSet2)
                            && conditionHost.allowsFlag(flag.value);
                }
                case 1: {
                    TableController controller = (TableController) this.field0;
                    LiveTableHandle expected = (LiveTableHandle) this.field1;
                    String deliveryId = (String) this.field2;
                    LocalDeadlineWindow deadline = (LocalDeadlineWindow) this.field3;
                    Unit done = Unit.INSTANCE;
                    // Accepts a gift delivery, but only if the controller's current connection is
                    // still the expected handle. If the connection has changed, it reports
                    // illegalState and returns null.
                    LiveTableHandle handle = controller.requireConnection();
                    ResourceSource resources = handle.resources;
                    if (handle == expected) {
                        // A delivery id the source already knows skips the accept step and goes
                        // straight to resolve.
                        if (!resources.getSource().getKnownIds().contains(deliveryId)) {
                            // Exactly one pending entry must carry this delivery id.
                            Iterator iterator = resources.getSource().getPendingEntries().iterator();
                            Object match = null;
                            boolean found = false;
                            while (iterator.hasNext()) {
                                Object candidate = iterator.next();
                                if (Objects2.equal(((GiftEntry) candidate).fields.get("delivery"), deliveryId)) {
                                    if (!found) {
                                        found = true;
                                        match = candidate;
                                        continue;
                                    }
                                    // A second entry with the same delivery id is reported as an
                                    // illegal argument, and null is returned.
                                    ErrorReporter.illegalArgument("Collection contains more than one matching element.");
                                    return null;
                                }
                            }
                            if (!found) {
                                Failures.noSuchElement("Collection contains no element matching the predicate.");
                                return null;
                            }
                            String sender = (String) MapUtil.getValue(((GiftEntry) match).fields, "sender");
                            Object outcome;
                            // A failure from the accept call is captured as a ResultFailure
                            // instead of being thrown straight away.
                            try {
                                controller.giftService.accept(new ValuePair(handle, sender), deadline,
                                        new ConditionalAction(controller, handle, 0),
                                        new ChainedCheckTask(handle, deliveryId, deadline, 23));
                                outcome = done;
                            } catch (Throwable e) {
                                outcome = new ResultFailure(e);
                            }
                            // The captured outcome is rethrown only if the delivery id is still
                            // unknown afterwards. If accept failed but the id was recorded anyway,
                            // resolution goes ahead as if it had succeeded.
                            if (!resources.getSource().getKnownIds().contains(deliveryId)) {
                                ResultChecks.throwOnFailure(outcome);
                            }
                        }
                        // An error in the resolve result is thrown. Only a clean resolve leads to
                        // the refresh.
                        Exception error = controller.resolve(deliveryId, resources.getSource().findEntry(deliveryId)).error;
                        if (error != null) {
                            throw error;
                        }
                        controller.refresh();
                        return done;
                    }
                    Failures.illegalState("Table entry changed while accepting the gift");
                    return null;
                }
                case 2: {
                    LiveTableHandle liveTableHandle = (LiveTableHandle) this.field0;
                    TableController controller = (TableController) this.field1;
                    String text = (String) this.field2;
                    Participant participant = (Participant) this.field3;
                    Unit result;
                    // A null handle reports illegalState. Otherwise, media preparation gets an
                    // EpochMatchCheck built from the controller, handle and participant, and the
                    // controller is refreshed afterwards.
                    if (liveTableHandle != null) {
                        controller.prepareMedia(liveTableHandle, text, participant.destination,
                                new EpochMatchCheck(controller, liveTableHandle, participant));
                        controller.refresh();
                        result = Unit.INSTANCE;
                    } else {
                        Failures.illegalState("Required value was null.");
                        result = null;
                    }
                    return result;
                }
                case 3: {
                    SecureBuffer document = (SecureBuffer) this.field0;
                    TableController controller = (TableController) this.field1;
                    String value = (String) this.field2;
                    Transform job = (Transform) this.field3;
                    // Writes the value with a ProtocolAction, using mode 1 addressed by the list
                    // id or mode 2 addressed by sourceId. It then rereads the items in the same
                    // way, updates the matching cached state, and posts a ListResultTask to the
                    // main handler. A document that is not valid reports "Check failed."
                    if (document.isValid()) {
                        LiveTableHandle liveTableHandle = controller.requireConnection();
                        String listId = document.target.id;
                        if (document.byId) {
                            Dispatcher store = liveTableHandle.resources.getSource();
                            store.transact(new ProtocolAction(store, listId, value, 1));
                        } else {
                            Dispatcher store = liveTableHandle.resources.getSource();
                            String sourceId = document.sourceId;
                            // Lookups by source require a sourceId, and a null one returns null
                            // before anything is written.
                            if (sourceId == null) {
                                ErrorReporter.illegalArgument("Required value was null.");
                                return null;
                            }
                            store.transact(new ProtocolAction(store, sourceId, value, 2));
                        }
                        List items;
                        if (document.byId) {
                            items = liveTableHandle.resources.getSource().listFor(listId);
                        } else {
                            Dispatcher store = liveTableHandle.resources.getSource();
                            String sourceId = document.sourceId;
                            if (sourceId == null) {
                                ErrorReporter.illegalArgument("Required value was null.");
                                return null;
                            }
                            items = (List) store.transact(new ContentTask(store, sourceId, 2));
                        }
                        if (document.byId) {
                            // listsById is replaced only while the controller still uses this
                            // handle, so a result read through a stale handle does not overwrite
                            // the current map.
                            if (controller.connection == liveTableHandle) {
                                Map current = controller.listsById;
                                Map updated;
                                // The map is replaced, not changed in place. An empty map becomes
                                // a singleton, and otherwise an insertion-ordered copy gets the
                                // new entry, so holders of the old map see it unchanged.
                                if (current.isEmpty()) {
                                    updated = Collections.singletonMap(listId, items);
                                } else {
                                    AbstractMap merged = new LinkedHashMap<>(current);
                                    merged.put(listId, items);
                                    updated = merged;
                                }
                                controller.listsById = updated;
                            }
                        } else {
                            ListCache cache = controller.listCache;
                            String owner = document.target.owner;
                            synchronized (cache) {
                                // The cache key joins owner and list id with a colon; for example,
                                // owner "a" and list "b" give "a:b". Only an existing entry is
                                // refreshed, and a missing one is not created.
                                CachedList cached = (CachedList) cache.entries.get(owner + ":" + listId);
                                if (cached != null) {
                                    cached.items = CollectionUtil.toList(items);
                                    cached.count = items.size();
                                    cached.stale = false;
                                }
                            }
                        }
                        controller.mainHandler.post(new ListResultTask(controller, document, job, items, 2));
                        return Unit.INSTANCE;
                    }
                    Failures.illegalState("Check failed.");
                    return null;
                }
                case 4: {
                    TableController tableController = (TableController) this.field0;
                    EpochMatchCheck channel = (EpochMatchCheck) this.field1;
                    String text = (String) this.field2;
                    byte[] payload = (byte[]) this.field3;
                    // The calling thread waits on get() until the submitted RelayPayloadTask has
                    // finished, and any exception from that wait propagates.
                    tableController.worker.submit(new RelayPayloadTask(channel, text, payload, 29)).get();
                    return Unit.INSTANCE;
                }
                case 5: {
                    LiveTableHandle liveTableHandle = (LiveTableHandle) this.field0;
                    String text = (String) this.field1;
                    byte[] payload = (byte[]) this.field2;
                    Participant participant = (Participant) this.field3;
                    Unit result;
                    if (liveTableHandle != null) {
                        Dispatcher store = liveTableHandle.resources.getSource();
                        // Surrounding whitespace is trimmed from the text before it becomes the
                        // publish key. The payload is published as TEXT under the participant's
                        // id.
                        String string2 = TextUtil.trim(text).toString();
                        store.publishObject(ExceptionUtil.textKey(string2), ObjectKind.TEXT, payload,
                                participant.id);
                        result = Unit.INSTANCE;
                    } else {
                        Failures.illegalState("Required value was null.");
                        result = null;
                    }
                    return result;
                }
                case 6: {
                    TableController controller = (TableController) this.field0;
                    String name = (String) this.field1;
                    NoteStateUpdater progressListener = (NoteStateUpdater) this.field2;
                    NotesReceiver itemsListener = (NotesReceiver) this.field3;
                    // The request id is read once at the start, and both the status post and the
                    // items post carry it.
                    long requestId = controller.requestCounter.get();
                    SocialNoteOutbox sessionInfo = controller.getContext().conditions.findOutbox(name);
                    ConditionHost conditions = controller.getContext().conditions;
                    // Collects every version entry whose name equals the requested name exactly.
                    ArrayList versions = ((VersionTable) conditions.store.backend).listVersions();
                    ArrayList matching = new ArrayList<>();
                    int size = versions.size();
                    int index = 0;
                    while (index < size) {
                        Object version = versions.get(index);
                        index++;
                        if (((VersionEntry) version).name.equals(name)) {
                            matching.add(version);
                        }
                    }
                    // Pick the entry with the highest version.
                    Iterator iterator = matching.iterator();
                    Object newest;
                    if (!iterator.hasNext()) {
                        newest = null;
                    } else {
                        newest = iterator.next();
                        if (iterator.hasNext()) {
                            long newestVersion = ((VersionEntry) newest).version;
                            do {
                                Object candidate = iterator.next();
                                long candidateVersion = ((VersionEntry) candidate).version;
                                // The comparison is strict, so when versions tie the first one
                                // seen is kept. For example, versions 3, 5 and 5 keep the first 5.
                                if (newestVersion < candidateVersion) {
                                    newestVersion = candidateVersion;
                                    newest = candidate;
                                }
                            } while (iterator.hasNext());
                        }
                    }
                    VersionEntry latest = (VersionEntry) newest;
                    int liveCount = 0;
                    // liveCount stays 0 unless a newest entry exists, its record is accepted, and
                    // a non-null relay registry holds a lease for that relay.
                    if (latest != null) {
                        StoreRef storeRef = conditions.store;
                        long latestVersion = latest.version;
                        RecordEntry record = ((VersionTable) storeRef.backend).findRecord(latestVersion, name);
                        if (conditions.accepts(record)) {
                            RelayRegistry relays = conditions.relays;
                            String relayId = record.relayId;
                            if (relays != null ? relays.hasLease(relayId) : false) {
                                synchronized (conditions.lock) {
                                    Collection collection = conditions.sessions.values();
                                    if (!collection.isEmpty()) {
                                        Iterator sessions = collection.iterator();
                                        while (sessions.hasNext()) {
                                            SessionEntry session = (SessionEntry) sessions.next();
                                            // A session is counted when its record scope equals
                                            // the latest record's scope, it is owned by the local
                                            // id, it has a channel and it is live. The increment
                                            // sits inside the condition, and the condition is true
                                            // only if the count has wrapped past
                                            // Integer.MAX_VALUE.
                                            if (session.record.scope.equals(record.scope)
                                                    && Objects2.equal(session.ownerId, conditions.localId())
                                                    && session.channel != null && conditions.isLive(session)
                                                    && ++liveCount < 0) {
                                                ListUtil.countOverflow();
                                                throw null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The status with the live count is posted before items are loaded, so the
                    // progress listener hears it first.
                    controller.mainHandler.post(new StatusUpdate(controller, requestId, progressListener, sessionInfo, liveCount));
                    ClientContext context = controller.getContext();
                    LiveTableHandle liveTableHandle = context.currentHandle();
                    String message;
                    if (liveTableHandle != null) {
                        // Items load only when the current handle's address name equals the
                        // requested name. Otherwise it fails with "Check failed." or, when there
                        // is no handle, with "Required value was null."
                        if (((String) liveTableHandle.record.address.name).equals(name)) {
                            ConditionHost handleConditions = context.conditions;
                            MatchingSupplier supplier = new MatchingSupplier(context, liveTableHandle, 1);
                            Limiter limiter = handleConditions.limiter;
                            ChainedCheckTask loader = new ChainedCheckTask(supplier, handleConditions, name, 16);
                            Semaphore semaphore = (Semaphore) limiter.permits;
                            // tryAcquire does not wait. When no permit is free, CAPACITY is
                            // raised. The permit is released in finally, even if the loader
                            // throws.
                            if (semaphore.tryAcquire()) {
                                Object loaded;
                                try {
                                    loaded = loader.execute();
                                } finally {
                                    semaphore.release();
                                }
                                List items = (List) loaded;
                                controller.loadedItems.addAll(items);
                                controller.mainHandler.post(new ItemsUpdate(controller, requestId, itemsListener, items, 2));
                                return Unit.INSTANCE;
                            }
                            ErrorReporter.raise(ErrorKind2.CAPACITY);
                            return null;
                        }
                        message = "Check failed.";
                    } else {
                        message = "Required value was null.";
                    }
                    Failures.illegalState(message);
                    return null;
                }
                case 7: {
                    OfferRequest snapshot = (OfferRequest) this.field0;
                    TableController controller = (TableController) this.field1;
                    CancelToken token = (CancelToken) this.field2;
                    ClientContext context = (ClientContext) this.field3;
                    // All live state is read first and then compared with the snapshot. The result
                    // is true only if every snapshot field is present and the token status is
                    // OFFERED. The controller and context must both be ready, and the token,
                    // epoch, expiry, revision and bound context must all match the snapshot. The
                    // token and context are compared by reference, and the expiry with equals.
                    Object currentToken = controller.currentToken.get();
                    boolean offered = ((AtomicReference) token.status.ref).get() == JobState.OFFERED;
                    boolean ready = controller.ready;
                    long epoch = controller.epoch.get();
                    Long expiry = controller.expiry.value();
                    long revision = controller.revision.get();
                    ClientContext bound = controller.boundContext;
                    boolean contextReady = context.isReady();
                    Object expectedToken = snapshot.token;
                    Long expectedExpiry;
                    return expectedToken != null && snapshot.accepted && snapshot.confirmed
                            && (expectedExpiry = snapshot.expiry) != null && snapshot.armed && currentToken != null
                            && offered && ready && expiry != null && bound != null && contextReady
                            && currentToken == expectedToken && epoch == snapshot.epoch && expiry.equals(expectedExpiry)
                            && revision == snapshot.revision && bound == snapshot.context;
                }
                case 8: {
                    ChainedTask chainedTask = (ChainedTask) this.field0;
                    TableController controller = (TableController) this.field1;
                    CancelToken token = (CancelToken) this.field2;
                    ClientContext context = (ClientContext) this.field3;
                    // The ChainedTask in field0 is a predicate. It runs once before the switch and
                    // again after it, so a condition that stops holding during the switch rejects
                    // the new handle.
                    ChainedCheckTask readiness = new ChainedCheckTask(controller, token, context, 22);
                    if ((Boolean) chainedTask.execute() && (Boolean) readiness.execute()) {
                        // The controller is reset before the context switches keys and target, and
                        // the switch itself runs under switchLock.
                        controller.reset();
                        synchronized (controller.switchLock) {
                            String targetId = token.offer.targetId;
                            context.switchTo(context.keys.current(), targetId);
                        }
                        LiveTableHandle liveTableHandle = context.currentHandle();
                        if (liveTableHandle != null) {
                            // The new handle is installed as the connection before it is verified.
                            // It is returned only if the predicate still holds and the handle is
                            // still current and open. The offer must also match its domain,
                            // address name and scope.
                            controller.connection = liveTableHandle;
                            try {
                                if ((Boolean) chainedTask.execute()) {
                                    boolean matched;
                                    if (context.currentHandle() == liveTableHandle && liveTableHandle.isOpen()) {
                                        TokenOffer offer = token.offer;
                                        RecordEntry record = liveTableHandle.record;
                                        Address address = record.address;
                                        String addressName = (String) address.name;
                                        matched = offer.matches(address.domain, addressName, record.scope);
                                    } else {
                                        matched = false;
                                    }
                                    if (matched) {
                                        return liveTableHandle;
                                    }
                                }
                            } catch (RuntimeException runtimeException) {
                                // On a runtime failure the handle is released, and the context and
                                // controller are cleared only if they still point at this handle.
                                // The exception is then rethrown.
                                liveTableHandle.resources.getSource().release();
                                if (context.currentHandle() == liveTableHandle) {
                                    context.clearHandle();
                                }
                                if (controller.connection == liveTableHandle) {
                                    controller.connection = null;
                                }
                                throw runtimeException;
                            }
                            // The switch did not produce a usable handle: undo it.
                            liveTableHandle.resources.getSource().release();
                            if (context.currentHandle() == liveTableHandle) {
                                context.clearHandle();
                            }
                            if (controller.connection == liveTableHandle) {
                                controller.connection = null;
                            }
                        }
                    }
                    // Null means the preconditions failed, the switch produced no handle, or the
                    // handle did not match and was undone.
                    return null;
                }
                case 9: {
                    RelationCoordinator keyedStore = (RelationCoordinator) this.field0;
                    Ack event = (Ack) this.field1;
                    Lease lease = (Lease) this.field2;
                    byte[] signature = (byte[]) this.field3;
                    Ack releaseEvent = event;
                    String holder = releaseEvent.instance;
                    boolean valid;
                    // The result is valid only if the ticket is active and the flow state's
                    // recorded origin equals the event's instance. The lease instance and the
                    // port's peer id must also equal that instance, and the port must verify the
                    // signature. The origin is read under the controlState lock, and the
                    // comparisons run after the lock is released.
                    if (keyedStore.isActive(releaseEvent.ticket)) {
                        LeaseManager controlState = keyedStore.controlState;
                        Key5 key = releaseEvent.ticket;
                        Object currentHolder = null;
                        synchronized (controlState) {
                            FlowState flowState = controlState.find(key);
                            if (flowState != null) {
                                currentHolder = flowState.origin;
                            }
                        }
                        if (Objects2.equal(currentHolder, holder)) {
                            String leaseHolder = lease.instance;
                            MessagePort port = lease.port;
                            valid = Objects2.equal(leaseHolder, holder) && Objects2.equal(port.peerId(), holder)
                                    && port.verify(signature);
                        } else {
                            valid = false;
                        }
                    } else {
                        valid = false;
                    }
                    return valid;
                }
                case 10: {
                    PendingRequest3 clientConfig2 = (PendingRequest3) this.field0;
                    CompletableFuture future = (CompletableFuture) this.field1;
                    RelayOpeningLease openingLease = (RelayOpeningLease) this.field2;
                    RelayClient relayClient = (RelayClient) this.field3;
                    // The opening is marked running before completion. If the future was
                    // already complete, the opening is failed with CLOSED.
                    clientConfig2.state = OpeningState.RUNNING;
                    if (!future.complete(openingLease)) {
                        relayClient.failHandle(clientConfig2, ConnectionErrorCode.CLOSED);
                    }
                    return Unit.INSTANCE;
                }
                case 11:
                    return readTrusted();
                case 12:
                    return applySessionKey();
                case 13:
                    return completeRelayLease();
                case 14: {
                    SocialProposalGate socialState = (SocialProposalGate) this.field0;
                    Task task = (Task) this.field1;
                    RecordEntry record = (RecordEntry) this.field2;
                    String kind = (String) this.field3;
                    // A proposal passes when the gate is open, not paused, and both the enabled
                    // task and the given task return true. A null record then passes outright,
                    // because && binds tighter than ||. For a non-null record, the record must be
                    // a member, and either kind is "SOCIAL_PROPOSAL" or canPropose allows it, so
                    // kind must then be non-null.
                    return !socialState.closed && !socialState.paused && (Boolean) socialState.enabled.execute()
                            && (Boolean) task.execute()
                            && (record == null || socialState.isMember(record)
                                    && (kind.equals("SOCIAL_PROPOSAL") || socialState.canPropose(record)));
                }
                default: {
                    Task task = (Task) this.field0;
                    Map values = (Map) this.field1;
                    SocialProposalGate socialState = (SocialProposalGate) this.field2;
                    RecordEntry record = (RecordEntry) this.field3;
                    boolean allowed;
                    // The rule check runs only when the task returns true. It uses the given
                    // values, a snapshot of the record and the gate's policy.
                    if ((Boolean) task.execute()) {
                        RuleSet rules = ProposalRules.RULES;
                        allowed = ProposalRules.allows(values, socialState.snapshot(record), socialState.policy);
                    } else {
                        allowed = false;
                    }
                    return allowed;
                }
            }
        } catch (Throwable thrown) {
            // A single try around every case lets checked exceptions, such as those from waiting
            // on futures or from resolve errors, leave execute without being declared or wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
