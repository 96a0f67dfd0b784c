/*
 * Packs many deferred jobs into one Task: kind picks a branch in call(), and each branch casts
 * target, first, second and longArg to the types it needs. Kinds 0 to 14 each have their own case,
 * and any other value runs the default branch. Some branches build further SwitchTask objects or
 * other tasks, as case 1 does with a kind-0 SwitchTask, and hand them to runExclusive, handlers or
 * schedulers. Any throwable raised inside call(), checked or not, leaves unchanged through
 * sneakyThrow.
 */
package unnamed;

import android.content.res.TypedArray;
import android.widget.LinearLayout;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class SwitchTask implements Task {
    /**
     * Selects the branch of call(); it is fixed at construction, so one instance always runs the
     * same job.
     */
    public final int kind;
    /**
     * Receiver of the job, whose runtime type depends on kind; the cast happens only in call(), so
     * a wrong type shows up there as a ClassCastException and not at construction.
     */
    public final Object target;
    public final long longArg;
    public final Object first;
    public final Object second;

    /**
     * The four constructors differ only in parameter order and store the same five fields, letting
     * callers pass the values in whatever order their call site uses.
     */
    public SwitchTask(Object target, long longArg, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.longArg = longArg;
        this.first = first;
        this.second = second;
    }

    public SwitchTask(Object target, Object first, long longArg, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.longArg = longArg;
        this.second = second;
    }

    /**
     * This overload differs from the others in that first must be a String at compile time.
     */
    public SwitchTask(Object target, long longArg, Object second, String first, int kind) {
        this.kind = kind;
        this.target = target;
        this.longArg = longArg;
        this.second = second;
        this.first = first;
    }

    public SwitchTask(Object target, Object first, Object second, long longArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.longArg = longArg;
    }

    @Override
    public final Object call() {
        try {
            // Shared by every executor wait in a single call: it becomes 1 on the first interrupt,
            // so shutdownNow runs at most once and the thread's interrupt flag is restored after
            // the wait.
            int interruptOnce = 0;
            // Stays null unless a branch sets it, so a path that calls a Failures helper and then
            // returns result returns null if that helper returns normally.
            Object result = null;
            switch (this.kind) {
                case 0: {
                    RecoveryKitStore store = (RecoveryKitStore) this.target;
                    String id = (String) this.first;
                    long serial = this.longArg;
                    char[] passphrase = (char[]) this.second;
                    AccountRecord pending = store.record;
                    // A record that exists and whose status is anything but "ABANDONED" raises
                    // ALREADY_EXISTS; a null record or an abandoned one lets the id check and
                    // serial check run.
                    if (pending != null && !Objects2.equal(pending.status, "ABANDONED")) {
                        Failures.raise(ProtocolErrorCode.ALREADY_EXISTS);
                    } else {
                        KitIds.validate(id);
                        // Accepts 1 up to 4294967294 inclusive; for example 0 and 4294967295 both
                        // raise INVALID_INPUT.
                        if (1L <= serial && serial < 4294967295L) {
                            // decryptPhrase receives a kind-0 TaggedCallback carrying the store,
                            // id and serial; commit(null) runs only after it returns, and its
                            // value becomes the result.
                            store.decryptPhrase(passphrase, new TaggedCallback(store, id, serial, 0));
                            result = store.commit(null);
                        } else {
                            Failures.raise(ProtocolErrorCode.INVALID_INPUT);
                        }
                    }
                    return result;
                }
                case 1: {
                    SecureVault vault = (SecureVault) this.target;
                    String id = (String) this.first;
                    char[] passphrase = (char[]) this.second;
                    long serial = this.longArg;
                    // The vault's session is closed before the store's monitor is taken.
                    vault.closeSession();
                    RecoveryKitStore recoveryKitStore = vault.store;
                    synchronized (recoveryKitStore) {
                        // Forces a NullPointerException for a null id before anything runs under
                        // the lock.
                        id.getClass();
                        // Reuses this class as kind 0 with the same id, serial and passphrase, so
                        // case 0's checks run inside runExclusive while this thread holds the
                        // store's monitor.
                        SwitchTask switchTask = new SwitchTask(recoveryKitStore, id, serial, passphrase, 0);
                        RegexPattern regexPattern = RecoveryKitStore.hexDigestPattern;
                        return recoveryKitStore.runExclusive(null, switchTask);
                    }
                }
                case 2: {
                    SecureVault vault = (SecureVault) this.target;
                    String id = (String) this.first;
                    byte[] payload = (byte[]) this.second;
                    long serial = this.longArg;
                    RecoveryKitStore recoveryKitStore = vault.store;
                    // Refers to the vault's revokeLiveLeases method by name and descriptor and is
                    // passed into the update task below.
                    DelegatingSupplier revokeLiveLeases = new DelegatingSupplier(0, vault, SecureVault.class, "revokeLiveLeases", "revokeLiveLeases()V", 22);
                    // Same locking pattern as case 1: the store's monitor is held while
                    // runExclusive runs the kind-0 TrustStoreUpdateTask, and the result is cast to
                    // EnrollmentResult.
                    synchronized (recoveryKitStore) {
                        TrustStoreUpdateTask updateTask = new TrustStoreUpdateTask(recoveryKitStore, id, serial, payload, revokeLiveLeases, 0);
                        RegexPattern regexPattern = RecoveryKitStore.hexDigestPattern;
                        return (EnrollmentResult) recoveryKitStore.runExclusive(null, updateTask);
                    }
                }
                case 3: {
                    Challenge2 challenge = (Challenge2) this.target;
                    RelayOption relayOption = (RelayOption) this.first;
                    DraraNexMeetingActivity meetingActivity = (DraraNexMeetingActivity) this.second;
                    long stamp = this.longArg;
                    // If either the challenge or the relay option is null, nothing is done, but
                    // UnitType.a is still returned.
                    if (challenge != null && relayOption != null) {
                        PersonaConnection connection = meetingActivity.getController();
                        connection.getClass();
                        Object current;
                        // Any throwable from resultHolder.get() is captured as a
                        // ResultFailureValue instead of propagating.
                        try {
                            current = connection.resultHolder.get();
                        } catch (Throwable failure) {
                            current = new ResultFailureValue(failure);
                        }
                        // A captured failure is treated like a null session, so no connect is
                        // started in either case.
                        ExpiringEntry session = (ExpiringEntry) (current instanceof ResultFailureValue ? null : current);
                        if (session != null) {
                            MeetingInvitationReview review = new MeetingInvitationReview(challenge, relayOption, stamp);
                            // connectWithDefaults gets a kind-6 DispatchTask3 holding the
                            // connection, the session and the review built from challenge, relay
                            // option and stamp.
                            PersonaConnection.connectWithDefaults(connection, null, new DispatchTask3(connection, session, review, 6), 7);
                        }
                    }
                    return UnitType.a;
                }
                case 4: {
                    PersonaConnection personaConnection = (PersonaConnection) this.target;
                    long epoch = this.longArg;
                    Challenge2 challenge = (Challenge2) this.first;
                    ExpiringEntry session = (ExpiringEntry) this.second;
                    String invitationUrl = personaConnection.invitationUrl;
                    // Without an invitation URL the branch fails with "NO_SHORT_INVITATION".
                    if (invitationUrl != null) {
                        // Work starts only if the connection is unchanged: the state timestamp
                        // equals longArg, the pending invite key equals challenge and the result
                        // holder accepts this session; otherwise the branch fails with "Check
                        // failed.".
                        if (personaConnection.state.timestamp == epoch && Objects2.equal(personaConnection.pendingInviteKey, challenge) && personaConnection.resultHolder.accepts(session)) {
                            personaConnection.loadService();
                            personaConnection.verifyInvite(challenge);
                            CborLimits limits = Encoding.JOURNAL_LIMITS;
                            // A kind-0 JournalEntry for the URL is loaded; RelayServiceException
                            // passes through, while any other exception is reported as FORMAT and
                            // the branch returns null.
                            JournalEntry entry = new JournalEntry(0, invitationUrl);
                            Object loaded;
                            try {
                                loaded = entry.call();
                            } catch (RelayServiceException e) {
                                throw e;
                            } catch (Exception e) {
                                ErrorReporter.report(ErrorKind2.FORMAT);
                                return result;
                            }
                            InvitationJournal journal = (InvitationJournal) loaded;
                            try {
                                // The contact for the journal source is reduced to a
                                // RelayInvitationLocalState of alias, both fingerprints, relay
                                // flag and local flag; a null contact reduces to null. A state
                                // that differs from the stored contact, or an invite token that
                                // differs from the source, raises RelayUiChangedException.
                                AccountEntry contact = personaConnection.fetchContact((String) journal.source, challenge);
                                if (!Objects2.equal(contact != null
                                        ? new RelayInvitationLocalState(contact.record.alias,
                                        contact.ownerBinding != null ? contact.ownerBinding.fingerprint : null,
                                        contact.certificate != null ? contact.certificate.fingerprint : null,
                                        contact.allowsRelay, contact.isLocal) : null, personaConnection.contact)
                                        || !Objects2.equal(personaConnection.inviteToken, (String) journal.source)) {
                                    throw new RelayUiChangedException();
                                }
                                RelayCatalog relayCatalog = personaConnection.currentRelay;
                                if (relayCatalog != null) {
                                    RelayOption option = relayCatalog.findEntry((String) journal.source);
                                    // A disabled relay entry for the source aborts, except when
                                    // state is loading and the contact exists and is local.
                                    if (option != null && !option.enabled && (!personaConnection.state.isLoading || contact == null || !contact.isLocal)) {
                                        throw new RelayUiChangedException();
                                    }
                                }
                                // The active key is kept only if it belongs to the journal source
                                // and is still valid; a key that is missing or dropped aborts with
                                // RelayUiChangedException.
                                SessionResult key = personaConnection.activeKey.get();
                                if (key != null && (!key.key.equals((String) journal.source) || !key.valid.get())) {
                                    key = null;
                                }
                                if (key == null) {
                                    throw new RelayUiChangedException();
                                }
                                // guard is closed on every path: closeSuppressed receives the
                                // failure when the inner block throws, and null after success;
                                // journal is closed the same way by the outer try.
                                RecoveryGuard guard = personaConnection.requireAccount().guard();
                                try {
                                    // onRefreshUpdated is called both before and after the
                                    // membership request with identical arguments.
                                    PersonaConnection.onRefreshUpdated(personaConnection, session, guard, invitationUrl, challenge, key);
                                    RelayGuestInvitation invite;
                                    try {
                                        RelayMembershipClient client = new RelayMembershipClient();
                                        InviteRefreshCheck sessionCallback = new InviteRefreshCheck(personaConnection, session, guard, invitationUrl, challenge, key);
                                        TaskDispatchCallback batchCallback = new TaskDispatchCallback(personaConnection, session, guard, invitationUrl, challenge, key, 1);
                                        // runWithPermit receives an InviteRefreshCheck, a kind-1
                                        // TaskDispatchCallback and a kind-20 MultiActionFunction
                                        // over the journal and client; its result is cast to
                                        // RelayGuestInvitation.
                                        invite = (RelayGuestInvitation) client.runWithPermit(sessionCallback, batchCallback, new MultiActionFunction(journal, client, 20));
                                    } catch (Throwable runFailure) {
                                        // cancelCallback is cleared whether the request returns or
                                        // throws.
                                        personaConnection.cancelCallback.set(null);
                                        throw runFailure;
                                    }
                                    personaConnection.cancelCallback.set(null);
                                    PersonaConnection.onRefreshUpdated(personaConnection, session, guard, invitationUrl, challenge, key);
                                    personaConnection.verifyInvite(challenge);
                                    personaConnection.loadService();
                                    AccountEntry refreshed = personaConnection.fetchContact((String) journal.source, challenge);
                                    // After the request the contact is fetched and compared again,
                                    // but this time only the local state is checked and not the
                                    // invite token.
                                    if (!Objects2.equal(refreshed != null
                                            ? new RelayInvitationLocalState(refreshed.record.alias,
                                            refreshed.ownerBinding != null ? refreshed.ownerBinding.fingerprint : null,
                                            refreshed.certificate != null ? refreshed.certificate.fingerprint : null,
                                            refreshed.allowsRelay, refreshed.isLocal) : null, personaConnection.contact)) {
                                        throw new RelayUiChangedException();
                                    }
                                    // Only after every check passes is the state reset and the
                                    // invitation, converted to a URL by InvitationCodec, opened.
                                    personaConnection.resetState();
                                    personaConnection.openLink(InvitationCodec.toUrl(invite));
                                } catch (Throwable useFailure) {
                                    Objects2.closeSuppressed(guard, useFailure);
                                    throw useFailure;
                                }
                                Objects2.closeSuppressed(guard, null);
                            } catch (Throwable journalFailure) {
                                Objects2.closeSuppressed(journal, journalFailure);
                                throw journalFailure;
                            }
                            Objects2.closeSuppressed(journal, null);
                            // UnitType.a is returned only after both guard and journal have been
                            // closed.
                            return UnitType.a;
                        }
                        Failures.fail("Check failed.");
                    } else {
                        Failures.fail("NO_SHORT_INVITATION");
                    }
                    return result;
                }
                case 5: {
                    DraraNexTavoloActivity draraNexTavoloActivity = (DraraNexTavoloActivity) this.target;
                    long stamp = this.longArg;
                    RecoveryFileEntry recoveryFileEntry = (RecoveryFileEntry) this.first;
                    LinearLayout linearLayout = (LinearLayout) this.second;
                    // The action is stored only while isGiftDetailActive holds for this stamp and
                    // entry; otherwise nothing changes.
                    if (DraraNexTavoloActivity.isGiftDetailActive(draraNexTavoloActivity, stamp, recoveryFileEntry)) {
                        // The kind-1 GiftDetailReadTask is stored in pendingAction rather than run
                        // here.
                        draraNexTavoloActivity.pendingAction =
                                new GiftDetailReadTask(draraNexTavoloActivity, recoveryFileEntry, stamp, linearLayout, 1);
                    }
                    return UnitType.a;
                }
                case 6: {
                    TableController tableController = (TableController) this.target;
                    RosterMessage message = (RosterMessage) this.first;
                    // Both isSessionActive for longArg and session and an identity comparison (==)
                    // of state.style with message must hold; otherwise Failures.checkFailed is
                    // called.
                    if (TableController.isSessionActive(tableController, this.longArg, (AppSession) this.second) && tableController.state.style == message) {
                        result = UnitType.a;
                    } else {
                        Failures.checkFailed();
                    }
                    return result;
                }
                case 7: {
                    TableController tableController = (TableController) this.target;
                    long generation = this.longArg;
                    LiveTableHandle handle = (LiveTableHandle) this.second;
                    String readyKey = (String) this.first;
                    boolean ready = true;
                    AppSession session;
                    // Returns true only if the controller is active, its generation equals
                    // longArg, its connection is this same open handle, readySet holds the key and
                    // a current session exists and is active; the checks stop at the first
                    // failure, so session is read only after the earlier ones pass.
                    if (!tableController.active
                            || tableController.generation.get() != generation
                            || tableController.connection != handle
                            || !handle.isOpen()
                            || !tableController.readySet.contains(readyKey)
                            || (session = tableController.session) == null
                            || !session.isActive()) {
                        ready = false;
                    }
                    return ready;
                }
                case 8: {
                    TableController tableController = (TableController) this.target;
                    long generation = this.longArg;
                    // Posts a ConditionalCompletion, with false as its last argument, to the main
                    // handler, so its work happens later on that handler's thread and not within
                    // this call.
                    tableController.mainHandler.post(new ConditionalCompletion(tableController, generation, (Long) this.first, (SwitchTask2) this.second, false));
                    return UnitType.a;
                }
                case 9:
                    // Delegates to postUpdate with status RETRY and returns at once.
                    TableController.postUpdate((TableController) this.target, this.longArg, (RosterMessage) this.first, (TaggedCallback) this.second, ProposalStatus.RETRY);
                    return UnitType.a;
                case 10: {
                    NotificationListener listener = (NotificationListener) this.target;
                    long attempt = this.longArg;
                    Throwable error = (Throwable) this.first;
                    ValuePair pair = (ValuePair) this.second;
                    UnitType done = UnitType.a;
                    // Attempts that are not current are ignored; a current attempt outside the
                    // window only schedules a retry and leaves the timeout task alone.
                    if (listener.isCurrent(attempt)) {
                        if (!listener.isWithinWindow(attempt)) {
                            listener.scheduleRetry();
                        } else {
                            // Send and start futures are cleared before the timeout task is
                            // released.
                            listener.sendFuture = null;
                            listener.startFuture = null;
                            AutoCloseable timeoutTask = listener.timeoutTask;
                            // Releases the timeout task: close() for AutoCloseable, shutdown and
                            // wait for an ExecutorService other than the common pool, recycle()
                            // for a TypedArray, and Failures.unsupported with a null result for
                            // any other type.
                            if (timeoutTask != null) {
                                if (timeoutTask instanceof AutoCloseable) {
                                    timeoutTask.close();
                                } else if (timeoutTask instanceof ExecutorService) {
                                    ExecutorService executorService = (ExecutorService) timeoutTask;
                                    if (executorService != ForkJoinPool.commonPool()) {
                                        boolean isTerminated = executorService.isTerminated();
                                        if (!isTerminated) {
                                            executorService.shutdown();
                                            // Keep waiting; the first interrupt forces shutdownNow and is re-asserted afterwards.
                                            while (!isTerminated) {
                                                try {
                                                    // Waits in one-day slices until the executor reports
                                                    // termination.
                                                    isTerminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                                } catch (InterruptedException interrupted) {
                                                    if (interruptOnce == 0) {
                                                        executorService.shutdownNow();
                                                        interruptOnce = 1;
                                                    }
                                                }
                                            }
                                            if (interruptOnce != 0) {
                                                Thread.currentThread().interrupt();
                                            }
                                        }
                                    }
                                } else {
                                    if (!(timeoutTask instanceof TypedArray)) {
                                        Failures.unsupported();
                                        return result;
                                    }
                                    ((TypedArray) timeoutTask).recycle();
                                }
                            }
                            // Both are reset before the error or success handling below, so either
                            // path starts with no timeout task.
                            listener.timeoutTask = null;
                            listener.deadline = Long.MAX_VALUE;
                            if (error != null) {
                                listener.scheduleRetry();
                            } else {
                                // A null pair only advances cursor by one; otherwise the value is
                                // cached under its key and the pending entry is removed using an
                                // AttemptRevision of this attempt and the value's long, e.g.
                                // attempt 3 with value 42 gives AttemptRevision(3, 42).
                                if (pair == null) {
                                    listener.cursor++;
                                } else {
                                    listener.cache.put(pair.first, pair.second);
                                    listener.pendingEntries.remove(pair.first,
                                            new AttemptRevision(attempt, ((Number) pair.second).longValue()));
                                }
                                // dispatch runs after either success path, but not after an error.
                                listener.dispatch();
                            }
                        }
                    }
                    result = done;
                    return result;
                }
                case 11: {
                    NotificationListener listener = (NotificationListener) this.target;
                    long attempt = this.longArg;
                    CompletionSource completionSource = (CompletionSource) this.first;
                    Throwable error = (Throwable) this.second;
                    // The same one-day unit is used by all three wait loops below.
                    TimeUnit unit = TimeUnit.DAYS;
                    UnitType done = UnitType.a;
                    // For an attempt that is not current, only the supplied completion source is
                    // released, using the same rules as the timeout task; nothing on the listener
                    // changes.
                    if (!listener.isCurrent(attempt)) {
                        if (completionSource != null) {
                            if (completionSource instanceof AutoCloseable) {
                                completionSource.close();
                            } else {
                                if (!((Object) completionSource instanceof ExecutorService)) {
                                    Failures.unsupported();
                                    return result;
                                }
                                ExecutorService executorService = (ExecutorService) (Object) completionSource;
                                if (executorService != ForkJoinPool.commonPool()) {
                                    boolean isTerminated = executorService.isTerminated();
                                    if (!isTerminated) {
                                        executorService.shutdown();
                                        while (!isTerminated) {
                                            try {
                                                isTerminated = executorService.awaitTermination(1L, unit);
                                            } catch (InterruptedException interrupted) {
                                                if (interruptOnce == 0) {
                                                    executorService.shutdownNow();
                                                    interruptOnce = 1;
                                                }
                                            }
                                        }
                                        if (interruptOnce != 0) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                }
                            }
                        }
                    } else if (!listener.isWithinWindow(attempt)) {
                        // A current attempt outside the window releases the supplied source and
                        // then schedules a retry.
                        if (completionSource != null) {
                            if (completionSource instanceof AutoCloseable) {
                                completionSource.close();
                            } else {
                                if (!((Object) completionSource instanceof ExecutorService)) {
                                    Failures.unsupported();
                                    return result;
                                }
                                ExecutorService executorService = (ExecutorService) (Object) completionSource;
                                if (executorService != ForkJoinPool.commonPool()) {
                                    boolean isTerminated = executorService.isTerminated();
                                    if (!isTerminated) {
                                        executorService.shutdown();
                                        while (!isTerminated) {
                                            try {
                                                isTerminated = executorService.awaitTermination(1L, unit);
                                            } catch (InterruptedException interrupted) {
                                                if (interruptOnce == 0) {
                                                    executorService.shutdownNow();
                                                    interruptOnce = 1;
                                                }
                                            }
                                        }
                                        if (interruptOnce != 0) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                }
                            }
                        }
                        listener.scheduleRetry();
                    } else {
                        // Within the window, the listen and start futures are cleared first; then
                        // only a null error with a non-null source takes over the connection, and
                        // any other combination schedules a retry.
                        listener.listenFuture = null;
                        listener.startFuture = null;
                        if (error == null && completionSource != null) {
                            AutoCloseable timeoutTask = listener.timeoutTask;
                            if (timeoutTask != null) {
                                if (timeoutTask instanceof AutoCloseable) {
                                    timeoutTask.close();
                                } else if (timeoutTask instanceof ExecutorService) {
                                    ExecutorService executorService = (ExecutorService) timeoutTask;
                                    if (executorService != ForkJoinPool.commonPool()) {
                                        boolean isTerminated = executorService.isTerminated();
                                        if (!isTerminated) {
                                            executorService.shutdown();
                                            while (!isTerminated) {
                                                try {
                                                    isTerminated = executorService.awaitTermination(1L, unit);
                                                } catch (InterruptedException interrupted) {
                                                    if (interruptOnce == 0) {
                                                        executorService.shutdownNow();
                                                        interruptOnce = 1;
                                                    }
                                                }
                                            }
                                            if (interruptOnce != 0) {
                                                Thread.currentThread().interrupt();
                                            }
                                        }
                                    }
                                } else {
                                    if (!(timeoutTask instanceof TypedArray)) {
                                        Failures.unsupported();
                                        return result;
                                    }
                                    ((TypedArray) timeoutTask).recycle();
                                }
                            }
                            listener.timeoutTask = null;
                            listener.deadline = Long.MAX_VALUE;
                            // The source becomes the listener's handle only after the old timeout
                            // task has been released.
                            listener.handle = completionSource;
                            CompletableFuture completion = completionSource.completion;
                            MultiFunction mapper = new MultiFunction(20);
                            // The source's completion is mapped through a kind-20 MultiFunction,
                            // and the mapped future's outcome, success or failure, goes to a
                            // kind-2 PresenceRecorder for this attempt.
                            CompletableFuture mapped = completion.thenApply(new FunctionAdapter(mapper, 13));
                            PresenceRecorder recorder = new PresenceRecorder(listener, attempt, 2);
                            mapped.whenComplete(new BiConsumerAdapter(recorder, 12));
                            TaskScheduler scheduler = listener.executor;
                            // Delay is what remains of 590000 ms since startTimeMillis, floored at
                            // 0; e.g. 200000 ms elapsed leaves 390000 ms, and 600000 ms elapsed
                            // gives 0.
                            long remaining = 590000L - (listener.monotonicMillis() - listener.startTimeMillis);
                            listener.pollTask = scheduler.scheduleRepeating(remaining < 0L ? 0L : remaining, new ConnectAction2(listener, attempt, 3));
                            // A second task with a fixed 20000 ms; both ConnectAction2 tasks carry
                            // this attempt and use kinds 3 and 4.
                            listener.heartbeatTask = listener.executor.scheduleRepeating(20000L, new ConnectAction2(listener, attempt, 4));
                            listener.dispatch();
                        } else {
                            listener.scheduleRetry();
                        }
                    }
                    result = done;
                    return result;
                }
                case 12: {
                    PopRequest popRequest = (PopRequest) this.target;
                    ChallengeX challengeX = (ChallengeX) this.first;
                    ExchangeContext exchangeContext = (ExchangeContext) this.second;
                    long stamp = this.longArg;
                    SecureVault vault = popRequest.vault;
                    // The first runWithDefault yields a BoxedResult whose S value goes through
                    // rethrowIfFailed before it is cast to PopResponse; a kind-10 TaggedCallback
                    // then turns that response, the exchange context and stamp into the returned
                    // bytes.
                    Object response = ((BoxedResult) vault.runWithDefault(new DispatchingFunction(popRequest, challengeX, 28))).S;
                    RelayProtocol2.rethrowIfFailed(response);
                    PopResponse popResponse = (PopResponse) response;
                    return (byte[]) vault.runWithDefault(new TaggedCallback(popResponse, exchangeContext, stamp, 10));
                }
                // Sets the socket's read timeout, in milliseconds, to whatever
                // remainingRelayTimeout computes from the task, the holder and longArg.
                case 13:
                    ((SSLSocket) this.target).setSoTimeout(DualHolder.remainingRelayTimeout((ResourceCallTask) this.first, (DualHolder) this.second, this.longArg));
                    return UnitType.a;
                case 14: {
                    ActiveSession activeSession = (ActiveSession) this.target;
                    Task firstTask = (Task) this.first;
                    Task secondTask = (Task) this.second;
                    long timeout = this.longArg;
                    ProtocolFrames frames = ProtocolFrames.INSTANCE;
                    // Only the check's side effects matter; UnitType.a is returned whenever it
                    // returns normally.
                    ProtocolFrames.checkTimeout(activeSession.keyring, firstTask, secondTask, timeout);
                    return UnitType.a;
                }
                default: {
                    // Reached by every kind outside 0 to 14.
                    LiveBinding bindingDeriver = (LiveBinding) this.target;
                    long epoch = this.longArg;
                    SyncSession syncSession = (SyncSession) this.second;
                    String channelName = (String) this.first;
                    boolean matched = true;
                    // A binding that is not ready yields false without any channel lookup.
                    if (bindingDeriver.isReady()) {
                        Object outcome;
                        try {
                            String displayName = syncSession.displayName;
                            // The getClass() calls on displayName and channel force a
                            // NullPointerException for null values, which the catch below turns
                            // into a failure value.
                            displayName.getClass();
                            BackendChannel channel = bindingDeriver.handle.backend.channel();
                            channel.getClass();
                            // True only when the channel's epoch for this display name equals
                            // longArg and the binding matches channelName.
                            outcome = channel.state().epochOf(displayName) == epoch && bindingDeriver.matches(channelName);
                        } catch (Throwable failure) {
                            outcome = new ResultFailureValue(failure);
                        }
                        Boolean fallback = Boolean.FALSE;
                        // A captured failure is replaced by FALSE, so any exception in the lookup
                        // yields false and does not propagate.
                        if (!(Boolean) (outcome instanceof ResultFailureValue ? fallback : outcome)) {
                            matched = false;
                        }
                    } else {
                        matched = false;
                    }
                    return matched;
                }
            }
        } catch (Throwable thrown) {
            // Catching around the whole switch means every branch, including checked close() and
            // await failures, rethrows its original throwable without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The unchecked cast to E is erased at runtime, so the original throwable is thrown as is;
        // the RuntimeException return type only lets callers write throw.
        throw (E) thrown;
    }
}
