/*
 * Bundles many small deferred actions into one Task. Each instance holds a kind code, a target and
 * an argument, and run() casts the target and argument to the types that kind expects before
 * performing that action. Kinds that touch a RecoveryKitStore take the store's monitor and pass an
 * operation object to runExclusive. Callers must therefore pair each kind with matching target and
 * argument types, or run() fails with a ClassCastException. Kinds 7 to 9 delegate to private
 * helpers, and the rest run inline. Any throwable leaves run() unchanged through sneakyThrow, so
 * callers see the original exception type.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexRelaysActivity;

/**
 * Instances never change after construction. What target and argument mean depends entirely on
 * kind, as the casts in run() show.
 */
public final class ActionTask implements Task {
    /**
     * Selects the branch in run(). Values 0 to 28 have their own case. Any other value falls to
     * the default branch, which removes peers from an AppSession.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * The parameter order is target, argument, kind. This differs from CompletionCallback, which
     * takes kind first.
     */
    public ActionTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 7 clears the store's active lease slot and hands the release to runExclusive, returning
     * the AccountSnapshot it yields. The target must be a SecureVault, and the argument is the
     * RecoveryToken the caller expects to hold the lease.
     */
    private final Object revokeLease() {
        SecureVault secureVault = (SecureVault) this.target;
        RecoveryToken token = (RecoveryToken) this.argument;
        RecoveryKitStore store = secureVault.store;
        // This callback refers back to the vault's revokeLiveLeases method. It is passed to
        // LeaseRelease together with the released flag and the old slot.
        DelegatingSupplier revokeCallback = new DelegatingSupplier(0, secureVault, SecureVault.class, "revokeLiveLeases", "revokeLiveLeases()V", 21);
        AccountSnapshot snapshot;
        // Holding the store monitor makes reading, clearing and releasing the slot one step for
        // any other caller that also locks the store.
        synchronized (store) {
            LeaseSlot slot = store.activeLease;
            // The slot is emptied before the token check, so it ends up cleared even when the
            // caller's token does not match.
            store.activeLease = null;
            // Released only when the slot held this token and the token was still armed
            boolean released = (slot != null ? slot.token : null) == token && token.armed.compareAndSet(true, false);
            // Whatever token occupied the slot is closed, whether or not it matched the caller's
            // token. An empty slot skips the close.
            if (slot != null) {
                slot.token.close();
            }
            snapshot = (AccountSnapshot) store.runExclusive(null, new LeaseRelease(released, slot, store, revokeCallback, 0));
        }
        return snapshot;
    }

    /**
     * Kind 8 lends a copy of the recovery kit's 32-byte secret to the Transform argument, then
     * persists the store. The kitInUse flag allows only one borrower at a time. A caller arriving
     * while it is set gets a STALE kit error.
     */
    private final Object useKitSecret() {
        SecureVault secureVault = (SecureVault) this.target;
        Transform transform = (Transform) this.argument;
        // This first check runs without the lock. The flag is checked again under the store
        // monitor below, because another thread can set it in between.
        if (!secureVault.kitInUse) {
            RecoveryKitStore store = secureVault.store;
            byte[] secret;
            synchronized (store) {
                RegexPattern pattern = RecoveryKitStore.hexDigestPattern;
                // The store is refreshed before recoveryKit is read, inside the same monitor.
                store.refresh(null);
                AccountRecord kit = store.recoveryKit;
                // A missing kit gives NOT_FOUND. A kit whose padlock is not exactly 32 bytes long,
                // for example 0 or 16 bytes, gives KIT_REQUIRED.
                if (kit == null) {
                    ProtocolErrorCode error = ProtocolErrorCode.NOT_FOUND;
                    throw new AccountOperationException(error);
                }
                byte[] kitSecret = kit.kitPadlock;
                if (kitSecret.length != 32) {
                    ProtocolErrorCode error = ProtocolErrorCode.KIT_REQUIRED;
                    throw new AccountOperationException(error);
                }
                if (secureVault.kitInUse) {
                    ThrowHelpers.throwKitError(ProtocolErrorCode.STALE);
                    return null;
                }
                // The flag is set while the monitor is still held, so the re-check above and this
                // set act as one step for other callers.
                secureVault.kitInUse = true;
                // The transform receives a copy, never the stored array. Zeroing that copy
                // afterwards therefore leaves the kit itself intact.
                secret = Arrays.copyOf(kitSecret, kitSecret.length);
            }
            Object result;
            try {
                // The transform runs outside the monitor, so it does not hold the store lock while
                // it works. persist runs only if the transform returns normally.
                result = transform.apply(secret);
                secureVault.store.persist();
            } finally {
                // The copy is zeroed and the flag cleared even when the transform or persist
                // throws. Clearing the flag takes the monitor, matching how it was set.
                Arrays.fill(secret, 0, secret.length, (byte) 0);
                synchronized (store) {
                    secureVault.kitInUse = false;
                }
            }
            return result;
        }
        // Reached when the flag was already set on entry.
        ThrowHelpers.throwKitError(ProtocolErrorCode.STALE);
        return null;
    }

    /**
     * Kind 9 passes the byte array to the store as a StoreOperation with code 3, run under the
     * store monitor, and returns the resulting AccountSnapshot.
     */
    private final Object importBytes() {
        SecureVault secureVault = (SecureVault) this.target;
        byte[] bytes = (byte[]) this.argument;
        RecoveryKitStore store = secureVault.store;
        AccountSnapshot snapshot;
        synchronized (store) {
            StoreOperation operation = new StoreOperation(store, bytes, 3);
            RegexPattern pattern = RecoveryKitStore.hexDigestPattern;
            snapshot = (AccountSnapshot) store.runExclusive(null, operation);
        }
        return snapshot;
    }

    /**
     * Dispatches on kind. Every case casts target and argument first, so a mismatched pairing
     * throws ClassCastException, which the outer catch rethrows unchanged.
     */
    @Override // unnamed.Task
    public final Object run() {
        try {
            switch (this.kind) {
                // Kind 0 downloads the content at the Uri, read through the account activity, with
                // a no-op supplier as the first input. It returns whatever Downloader.download
                // returns.
                case 0:
                    DraraNexAccountActivity draraNexAccountActivity = (DraraNexAccountActivity) this.target;
                    Uri uri = (Uri) this.argument;
                    int accountFlags = DraraNexAccountActivity.INITIAL_FLAGS;
                    return Downloader.download(new NoopSupplier(17), new UriReader(uri, draraNexAccountActivity));
                // Kind 1 submits an export step holding the secret characters, but only while the
                // in-flight tracker's counter is positive. The counter check and the submit both
                // happen under the tracker's first object as lock.
                case 1:
                    DraraNexApplication draraNexApplication = (DraraNexApplication) this.target;
                    final char[] secretChars = (char[]) this.argument;
                    int exportFlags = DraraNexAccountActivity.INITIAL_FLAGS;
                    try {
                        DualHolder dualHolder = draraNexApplication.getStatsStore().inFlightTracker;
                        dualHolder.getClass();
                        synchronized (dualHolder.first) {
                            // A count of zero or below, for example 0, throws MANUAL_EXPORT_ENDED
                            // before anything is submitted. The finally block still wipes the
                            // characters.
                            if (((AtomicInteger) dualHolder.second).get() <= 0) {
                                throw new IllegalStateException("MANUAL_EXPORT_ENDED");
                            }
                            int lockedFlags = DraraNexAccountActivity.INITIAL_FLAGS;
                            // The code blocks on the submitted task's future while holding the
                            // lock, so the result arrives before the characters are wiped.
                            return (ValuePair) draraNexApplication.submitTask(new DispatchingFunction(2, secretChars)).get();
                        }
                    } finally {
                        // The wiped array is the same one handed to DispatchingFunction. The wipe
                        // must therefore follow get(), and it runs on success and failure alike.
                        Arrays.fill(secretChars, 0, secretChars.length, (char) 0);
                    }
                // Kind 2 runs a DispatchTask4 built from the store, the passphrase and a
                // DecryptCallback on the vault, under the store monitor, and returns the bytes it
                // produces.
                case 2:
                    SecureVault secureVault = (SecureVault) this.target;
                    char[] passphrase = (char[]) this.argument;
                    RecoveryKitStore recoveryKitStore = secureVault.store;
                    DecryptCallback decryptCallback = new DecryptCallback(secureVault, 0);
                    synchronized (recoveryKitStore) {
                        final DispatchTask4 dispatchTask4 = new DispatchTask4(2, recoveryKitStore, passphrase, decryptCallback, false);
                        RegexPattern regexPattern = RecoveryKitStore.hexDigestPattern;
                        return (byte[]) recoveryKitStore.runExclusive(null, dispatchTask4);
                    }
                // Kind 3 applies the argument set to the store as a StoreOperation with code 0 and
                // returns the resulting AccountSnapshot.
                case 3:
                    SecureVault secureVault2 = (SecureVault) this.target;
                    Set entries = (Set) this.argument;
                    RecoveryKitStore recoveryKitStore2 = secureVault2.store;
                    synchronized (recoveryKitStore2) {
                        StoreOperation storeOperation = new StoreOperation(recoveryKitStore2, entries, 0);
                        RegexPattern regexPattern2 = RecoveryKitStore.hexDigestPattern;
                        return (AccountSnapshot) recoveryKitStore2.runExclusive(null, storeOperation);
                    }
                // Kind 4 runs the argument task inside a closeable obtained from the vault's
                // journal. If the task throws, that throwable is passed to closeFinally and then
                // rethrown. On success, closeFinally gets null and the task's result is returned.
                case 4:
                    SecureVault secureVault3 = (SecureVault) this.target;
                    Task task = (Task) this.argument;
                    AutoCloseable closeable = (AutoCloseable) secureVault3.journal.run();
                    Object taskResult;
                    try {
                        taskResult = task.run();
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            Objects2.closeFinally(closeable, th);
                        }
                    }
                    Objects2.closeFinally(closeable, null);
                    return taskResult;
                case 5:
                    SecureVault secureVault4 = (SecureVault) this.target;
                    InstallRequest installRequest = (InstallRequest) this.argument;
                    // Kind 5 builds an InstallationStore for the request's namespace in the
                    // vault's context and returns the identity it loads.
                    return new InstallationStore(secureVault4.getContext(), installRequest.namespace).loadIdentity();
                // Kind 6 looks up secrets by name with a StoreOperation of code 2. A null name
                // throws NullPointerException from getClass before the operation is built.
                case 6:
                    SecureVault secureVault5 = (SecureVault) this.target;
                    String name = (String) this.argument;
                    RecoveryKitStore recoveryKitStore3 = secureVault5.store;
                    synchronized (recoveryKitStore3) {
                        name.getClass();
                        StoreOperation lookup = new StoreOperation(recoveryKitStore3, name, 2);
                        RegexPattern regexPattern3 = RecoveryKitStore.hexDigestPattern;
                        return (WipeableSecrets) recoveryKitStore3.runExclusive(null, lookup);
                    }
                case 7:
                    return revokeLease();
                case 8:
                    return useKitSecret();
                case 9:
                    return importBytes();
                // Kind 10 installs the page bytes in the activity only while it is on the compose
                // page and can show UI. Otherwise the bytes are zeroed and dropped. On success the
                // activity takes ownership of the array, and any earlier docBytes are zeroed
                // first.
                case 10:
                    DraraNexActivity draraNexActivity = (DraraNexActivity) this.target;
                    byte[] pageBytes = (byte[]) this.argument;
                    if (!Objects2.sameValue(draraNexActivity.page, "compose") || !draraNexActivity.canShowUi()) {
                        Arrays.fill(pageBytes, 0, pageBytes.length, (byte) 0);
                        return Unit.INSTANCE;
                    }
                    byte[] previous = draraNexActivity.docBytes;
                    if (previous != null) {
                        Arrays.fill(previous, 0, previous.length, (byte) 0);
                    }
                    draraNexActivity.docBytes = pageBytes;
                    draraNexActivity.pickerMedia = DocumentType.PAGES;
                    // The rebuild comes after docBytes and pickerMedia are both set, so the
                    // rebuilt screen sees the new document.
                    draraNexActivity.rebuildScreen();
                    return Unit.INSTANCE;
                // Kind 11 reports a ReadFailure only when the activity can show UI, rebuilding the
                // screen first. Ordinal 0 shows the too-large message and ordinal 1 the
                // cannot-open message. Any other ordinal goes to throwDefaultIndexError.
                case 11:
                    DraraNexActivity draraNexActivity2 = (DraraNexActivity) this.target;
                    Object outcome = this.argument;
                    Set set = DraraNexActivity.PAGE_NAMES;
                    if (draraNexActivity2.canShowUi()) {
                        draraNexActivity2.rebuildScreen();
                        ErrorCodeEnum errorCodeEnum = ((ReadFailure) outcome).error;
                        errorCodeEnum.getClass();
                        int ordinal = errorCodeEnum.ordinal();
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                ThrowHelpers.throwDefaultIndexError();
                                return null;
                            }
                            draraNexActivity2.showError("Non riusciamo ad aprire questo documento.");
                        } else {
                            draraNexActivity2.showError("Questo documento è troppo grande.");
                        }
                    }
                    return Unit.INSTANCE;
                // Kind 12 returns true only when the activity is resumed, is not busy, and the
                // view is attached to a window.
                case 12:
                    DraraNexActivity draraNexActivity3 = (DraraNexActivity) this.target;
                    View view = (View) this.argument;
                    return Boolean.valueOf((!draraNexActivity3.resumed || draraNexActivity3.busy || !view.isAttachedToWindow()) ? false : true);
                // Kind 13 removes the argument view from the LinearLayout target.
                case 13:
                    Set pageNames = DraraNexActivity.PAGE_NAMES;
                    ((LinearLayout) this.target).removeView((View) this.argument);
                    return Unit.INSTANCE;
                // Kind 14 submits MultiFunction2 kind 12, which opens the vault's default store,
                // and blocks for the AccountSnapshot. If the receipt no longer matches that
                // snapshot, it throws RECOVERY_DOCUMENT_ACCOUNT_CHANGED.
                case 14:
                    RecoveryDocumentManager recoveryDocumentManager = (RecoveryDocumentManager) this.target;
                    ReceiptHeader receiptHeader = (ReceiptHeader) this.argument;
                    if (RecoveryDocumentManager.matchesReceipt(receiptHeader, (AccountSnapshot) recoveryDocumentManager.app.submitTask(new MultiFunction2(12)).get())) {
                        return Unit.INSTANCE;
                    }
                    ThrowHelpers.throwIllegalState("RECOVERY_DOCUMENT_ACCOUNT_CHANGED");
                    return null;
                // Kind 15 sends the trimmed text of the field through the meeting controller,
                // after clearing the field and forceWelcome. A field holding only spaces still
                // sends an empty string.
                case 15:
                    EditText editText = (EditText) this.target;
                    DraraNexMeetingActivity draraNexMeetingActivity = (DraraNexMeetingActivity) this.argument;
                    int meetingFlags = DraraNexMeetingActivity.ZERO;
                    String message = StringUtils.trim(editText.getText().toString()).toString();
                    editText.getText().clear();
                    draraNexMeetingActivity.forceWelcome = false;
                    draraNexMeetingActivity.getController().sendMessage(message);
                    return Unit.INSTANCE;
                // Kind 16 polls the relay for entries after the cursor held in the pair's second
                // value. It returns them as a TimedBatch carrying the new cursor.
                case 16:
                    SyncSession2 syncSession = (SyncSession2) this.target;
                    ValuePair cursorPair = (ValuePair) this.argument;
                    SecureSession3 secureSession3 = syncSession.tracker;
                    SessionState4 sessionState4 = syncSession.retryLimits;
                    // Mode 0 polls side 1, and any other mode polls side 0. Side 0 reads with the
                    // A2B_READ key and side 1 with the B2A_READ key.
                    int side = syncSession.mode == 0 ? 1 : 0;
                    long longValue = ((Number) cursorPair.second).longValue();
                    // A negative cursor skips the request entirely, reports the failed
                    // requirement, and returns null.
                    if (longValue >= 0 && Integer.compareUnsigned(25000, 25000) <= 0) {
                        Direction direction = side == 0 ? Direction.A2B_READ : Direction.B2A_READ;
                        byte[] localTag = sessionState4.localTag;
                        byte[] remoteTag = sessionState4.remoteTag;
                        PollRequest pollRequest = new PollRequest(side, longValue, localTag, remoteTag);
                        RelayRoute relayRoute = RelayRoute.POLL;
                        // The request is a CBOR map with integer keys 0 to 6. For side 1 and
                        // cursor 10, the map is {0:2, 1:localTag, 2:1, 3:remoteTag, 4:10, 5:4,
                        // 6:25000}.
                        Integer valueOf = 0;
                        CborUnsigned value = Utils.createWithSize(2);
                        ValuePair pair = new ValuePair(valueOf, value);
                        Integer valueOf2 = 1;
                        CborByteString value2 = new CborByteString(localTag);
                        ValuePair pair2 = new ValuePair(valueOf2, value2);
                        Integer valueOf3 = 2;
                        CborUnsigned value3 = Utils.createWithSize(side);
                        ValuePair pair3 = new ValuePair(valueOf3, value3);
                        Integer valueOf4 = 3;
                        CborByteString value4 = new CborByteString(remoteTag);
                        ValuePair pair4 = new ValuePair(valueOf4, value4);
                        Integer valueOf5 = 4;
                        CborUnsigned value5 = new CborUnsigned(longValue);
                        ValuePair pair5 = new ValuePair(valueOf5, value5);
                        Integer valueOf6 = 5;
                        CborUnsigned value6 = Utils.createWithSize(4);
                        ValuePair pair6 = new ValuePair(valueOf6, value6);
                        Integer valueOf7 = 6;
                        CborUnsigned value7 = new CborUnsigned(25000L);
                        byte[] bytes = CborFields.encode(Utils.buildMap(pair, pair2, pair3, pair4, pair5, pair6, new ValuePair(valueOf7, value7)));
                        // With no read key for the direction, no request is sent and
                        // ProtocolCodecs.unreachable is called instead.
                        byte[] readKey = (byte[]) sessionState4.readKeys.get(direction);
                        if (readKey != null) {
                            HttpResponse httpResponse = secureSession3.sendRequest(relayRoute, bytes, readKey);
                            byte[] body = httpResponse.body;
                            try {
                                Map statuses = GateBResponseParser.errorStatuses;
                                // The parser checks the status and body against the request and
                                // the session's three time limits. Its result supplies the cursor
                                // and the entries.
                                PollResult result = GateBResponseParser.parsePoll(httpResponse.status, body, pollRequest, sessionState4.ttlDeadline, sessionState4.expiry, sessionState4.invalidAfter);
                                long cursor = result.cursor;
                                ArrayList list = result.entries;
                                TimingRecorder.recordSample(secureSession3.logger, TableEvent.POLL_DECODED, null, null, null, null, null, list.size(), null, 190);
                                // The cursor, and below each entry index, must be at most
                                // Long.MAX_VALUE when read as unsigned. A value with the top bit
                                // set fails checkFlag.
                                ProtocolCodecs.checkFlag(Long.compareUnsigned(cursor, Long.MAX_VALUE) <= 0);
                                ArrayList list2 = new ArrayList(CollectionUtil.capacityFor(list));
                                Iterator it = list.iterator();
                                while (it.hasNext()) {
                                    PollEntry pollEntry = (PollEntry) it.next();
                                    ProtocolCodecs.checkFlag(Long.compareUnsigned(pollEntry.index, Long.MAX_VALUE) <= 0);
                                    list2.add(new RelayEntry(pollEntry.id, pollEntry.payload));
                                }
                                return new TimedBatch(list2, cursor);
                            } finally {
                                // The response body is zeroed whether parsing succeeds or throws.
                                Arrays.fill(body, 0, body.length, (byte) 0);
                            }
                        } else {
                            ProtocolCodecs.unreachable();
                            throw null;
                        }
                    }
                    ErrorReporter.report("Failed requirement.");
                    return null;
                // Kind 17 returns true when the evidence has no introduction or the consent flag
                // is absent. Otherwise it opens a stream on the introduction's identity and
                // returns whether a renewal is pending, so the stream is opened only when both
                // earlier tests fail.
                case 17:
                    SyncSession2 syncSession2 = (SyncSession2) this.target;
                    CommittedEvidence committedEvidence = (CommittedEvidence) this.argument;
                    MeetingIntroduction meetingIntroduction = syncSession2.introductionFor(committedEvidence);
                    return Boolean.valueOf(meetingIntroduction == null || !syncSession2.localStorage.hasFlag("consent") || syncSession2.isRenewalPending(syncSession2.vault.openStream(Utils.encodeBytes(meetingIntroduction.descriptor.identity.bytes()), syncSession2.tracker.logger.traceId)));
                // Kind 18 refreshes state first. It then adds the review handle to the inbox
                // session, reconciles and invalidates the cache. With no service, it throws
                // NOT_READY after the refresh.
                case 18:
                    RecoveryCoordinator recoveryCoordinator = (RecoveryCoordinator) this.target;
                    RecoveryReviewHandle recoveryReviewHandle = (RecoveryReviewHandle) this.argument;
                    recoveryCoordinator.refreshState();
                    InboxSession inboxSession = recoveryCoordinator.service;
                    if (inboxSession != null) {
                        recoveryReviewHandle.getClass();
                        inboxSession.inboxes.add(recoveryReviewHandle);
                        recoveryCoordinator.reconcile();
                        recoveryCoordinator.app.getCacheService().invalidate();
                        return Unit.INSTANCE;
                    }
                    ThrowHelpers.throwWrappedDecode(SyncStatus.NOT_READY);
                    return null;
                // Kind 19 refreshes and reconciles before building the list from cachedRelays, so
                // the transform sees the state after reconciling.
                case 19:
                    RecoveryCoordinator recoveryCoordinator2 = (RecoveryCoordinator) this.target;
                    Transform transform = (Transform) this.argument;
                    recoveryCoordinator2.refreshState();
                    recoveryCoordinator2.reconcile();
                    transform.apply(ListUtil.toList(recoveryCoordinator2.cachedRelays));
                    return Unit.INSTANCE;
                // Kind 20 returns false when the client is unavailable. Otherwise it runs the
                // opening function and returns its Boolean result. A throwing function becomes a
                // Failure and yields false instead of propagating.
                case 20:
                    DraraNexRelayClient draraNexRelayClient = (DraraNexRelayClient) this.target;
                    PrepareOpeningFunction prepareOpeningFunction = (PrepareOpeningFunction) this.argument;
                    if (!draraNexRelayClient.isAvailable()) {
                        return Boolean.FALSE;
                    }
                    Object opening;
                    try {
                        opening = prepareOpeningFunction.run();
                    } catch (Throwable th) {
                        opening = new Failure(th);
                    }
                    return Boolean.valueOf((Boolean) (opening instanceof Failure ? Boolean.FALSE : opening));
                // Kind 21 loads the picked Uri on the executor pool only when its scheme is
                // content. For any other scheme, it returns a PendingResult whose future has
                // already failed with an UNREADABLE ReadException.
                case 21:
                    DraraNexRelaysActivity draraNexRelaysActivity = (DraraNexRelaysActivity) this.target;
                    PickedAccount pickedAccount = (PickedAccount) this.argument;
                    int relayFlags = DraraNexRelaysActivity.defaultFlags;
                    RecoveryContext recoveryContext = ExecutorPools.pools;
                    Context applicationContext = draraNexRelaysActivity.getApplicationContext();
                    applicationContext.getClass();
                    Uri uri2 = pickedAccount.uri;
                    uri2.getClass();
                    if (!Objects2.sameValue(uri2.getScheme(), "content")) {
                        LockFailure readFailed = LockFailure.UNREADABLE;
                        CompletableFuture future = new CompletableFuture();
                        future.completeExceptionally(new ReadException(readFailed));
                        return new PendingResult(future, new MonotonicClock2(25));
                    }
                    Context applicationContext2 = applicationContext.getApplicationContext();
                    return ExecutorPools.pools.submit(new UriLoader(applicationContext2, uri2, 1));
                case 22:
                    DraraNexRelaysActivity draraNexRelaysActivity2 = (DraraNexRelaysActivity) this.target;
                    ExpiringEntry expiringEntry = (ExpiringEntry) this.argument;
                    // True only when the entry is accepted and the app is not locked.
                    if (draraNexRelaysActivity2.operations.accepts(expiringEntry)) {
                        OutputSink lockState = AppLockGate.lockState;
                        if (!AppLockGate.isLocked(draraNexRelaysActivity2.getAppInstance())) {
                            return Boolean.TRUE;
                        }
                    }
                    return Boolean.FALSE;
                // Kind 23 returns true only when the task returns true and the guard is still
                // active. The task runs first, so the guard is read after it finishes.
                case 23:
                    Task task2 = (Task) this.target;
                    RecoveryGuard recoveryGuard = (RecoveryGuard) this.argument;
                    int guardFlags = DraraNexRelaysActivity.defaultFlags;
                    return Boolean.valueOf(((Boolean) task2.run()).booleanValue() && recoveryGuard.active.get());
                // Kind 24 builds note bytes from the target body and the lease, using a copy of
                // the lease key.
                case 24:
                    byte[] noteBody = (byte[]) this.target;
                    NoteLease noteLease = (NoteLease) this.argument;
                    return TableProtocol.buildNoteBytes(7, null, noteBody, noteLease.copyKey(), null, noteLease, null, null, null, 466);
                // Kind 25 sends a request through the note client's relay sessions for the custody
                // record's slot, under the protocol string, with a no-op supplier.
                case 25:
                    DraraNexSharedNoteClient draraNexSharedNoteClient = (DraraNexSharedNoteClient) this.target;
                    CustodyRecord custodyRecord = (CustodyRecord) this.argument;
                    DraraNexRelayClient draraNexRelayClient2 = draraNexSharedNoteClient.sessions;
                    int slot = custodyRecord.slot;
                    draraNexRelayClient2.getClass();
                    return DraraNexRelayClient.sendRequest(draraNexRelayClient2, slot, "draranex-note/3", new NoopSupplier(26), null, 24);
                // Kind 26 stores the before-mutation closeable in the holder's pattern field, or
                // null when there is no notification export. It then counts the mutation and
                // schedules a refresh.
                case 26:
                    RegexPattern holder = (RegexPattern) this.target;
                    AppSession appSession = (AppSession) this.argument;
                    NotificationExport notificationExport = appSession.notificationExport;
                    holder.pattern = notificationExport != null ? (AutoCloseable) notificationExport.beforeMutation.run() : null;
                    appSession.mutationCount.incrementAndGet();
                    appSession.refresher.schedule();
                    return Unit.INSTANCE;
                // Kind 27 returns true when the session is started and the map from contact path
                // to contact key, rebuilt from a snapshot, equals the argument map. Map equality
                // ignores insertion order.
                case 27:
                    AppSession appSession2 = (AppSession) this.target;
                    LinkedHashMap linkedHashMap = (LinkedHashMap) this.argument;
                    if (appSession2.isStarted()) {
                        ArrayList contacts = appSession2.contacts.snapshot();
                        // Capacity is at least 16, so a snapshot of 3 contacts still gets a
                        // 16-slot map.
                        int mapCapacity = Capacity.mapCapacity(CollectionUtil.capacityFor(contacts));
                        if (mapCapacity < 16) {
                            mapCapacity = 16;
                        }
                        Map newMap = new LinkedHashMap(mapCapacity);
                        Iterator it2 = contacts.iterator();
                        while (it2.hasNext()) {
                            SocialKnownContact socialKnownContact = (SocialKnownContact) it2.next();
                            newMap.put(ProtocolCodec.pathOf(socialKnownContact), appSession2.contactKey(socialKnownContact));
                        }
                        if (newMap.equals(linkedHashMap)) {
                            return Boolean.TRUE;
                        }
                    }
                    return Boolean.FALSE;
                // Kind 28 returns true only when the session is ready and the handle is valid.
                case 28:
                    AppSession appSession3 = (AppSession) this.target;
                    LiveTableHandle handle = (LiveTableHandle) this.argument;
                    return Boolean.valueOf((!appSession3.isReady() || !handle.isValid()) ? false : true);
                // Any other kind handles each removed peer in turn. When a relation coordinator
                // exists, it drops the peer's recovery grant and updates its control state. It
                // also cancels the pump of the peer's connection, if one exists. Afterwards the
                // peers are removed from pendingPeers and peerStates.
                default:
                    AppSession appSession4 = (AppSession) this.target;
                    Set<String> removedPeers = (Set) this.argument;
                    for (String str : removedPeers) {
                        NotifyRouter notifyRouter = appSession4.notifyRouter;
                        if (notifyRouter != null) {
                            RelationCoordinator relationCoordinator = notifyRouter.relations;
                            if (relationCoordinator != null) {
                                str.getClass();
                                relationCoordinator.recoveryGrants.remove(str);
                                relationCoordinator.controlState.update(str, EntryFlag.RECOVERY_WITNESS, relationCoordinator.generation);
                            }
                        }
                        PeerConnection peerConnection = (PeerConnection) appSession4.peers.get(str);
                        if (peerConnection != null) {
                            peerConnection.getPump().cancel(null);
                        }
                    }
                    // These bulk removals run after the loop, so the per-peer entries still exist
                    // while the pumps are being cancelled.
                    appSession4.pendingPeers.removeAll(removedPeers);
                    AbstractMap peerStates = appSession4.peerStates;
                    Iterator it3 = removedPeers.iterator();
                    while (it3.hasNext()) {
                        peerStates.remove((String) it3.next());
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // The throwable is rethrown as is, so checked exceptions from get() or task.run()
            // escape run() without being declared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to the type parameter E is unchecked, so nothing is converted at run time and
        // the original object is thrown.
        throw (E) thrown;
    }
}
