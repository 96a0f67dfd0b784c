/*
 * Bundles many small closures into one class. Each instance stores an integer label and up to
 * three captured values, and invoke switches on the label, casts the values back to the types that
 * branch expects and runs it. The constructor fills receiver, arg1 and arg2, and the argument to
 * invoke supplies one more input, such as a PIN, a store, a session handle or a stack frame. Some
 * branches build further instances: the save prompts build a label 8 instance and label 22 builds
 * a label 24 instance, so every constructor must put each value in the slot its target branch
 * reads. The larger branches live in private helpers reached from the switch, and every throwable,
 * checked or not, leaves invoke unchanged through sneakyThrow.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexRelaysActivity;
import org.draranex.app.DraraNexTavoloActivity;

/**
 * Action holding up to three captured values; the label selects which behaviour runs on invoke.
 */
public final class CapturedAction
implements Action2, ObjectFunction {
    /**
     * Chooses the branch of invoke. Values 0 to 28 each have a case, and any other value falls to
     * the default private save branch.
     */
    public final int label;
    /**
     * Primary captured value. Its type depends on the label: a RecoveryKitStore for labels 0 to 2,
     * an activity for the screen branches, a session or store elsewhere.
     */
    public final Object receiver;
    /**
     * Second captured value. Which constructor filled it matters, because the two four-argument
     * constructors put their second and third arguments into opposite slots.
     */
    public final Object arg1;
    /**
     * Third captured value, often a byte array or a second object that the branch pairs with arg1.
     */
    public final Object arg2;

    /**
     * Builds the label 11 receipt check: the header goes to receiver, the operation to arg1 and
     * the document bytes to arg2, the slots case 11 reads them from.
     */
    public CapturedAction(RecoveryDocumentManager manager, ReceiptHeader header, BinaryOperation operation, byte[] documentBytes) {
        this.label = 11;
        this.receiver = header;
        this.arg1 = operation;
        this.arg2 = documentBytes;
    }

    /**
     * Generic constructor: object2 lands in arg2 and object3 in arg1. Java picks it only when the
     * third argument's static type is not Serializable. That is why case 22 casts its arguments to
     * Object, so fileStore, connection and keyHex become receiver, arg2 and arg1, exactly what
     * registerNotifyBinding reads.
     */
    public CapturedAction(Object object, Object object2, Object object3, int n) {
        this.label = n;
        this.receiver = object;
        this.arg2 = object2;
        this.arg1 = object3;
    }

    /**
     * Chosen over the generic constructor when the third argument is statically Serializable, such
     * as a String or a byte array. Here object2 goes to arg1 and the Serializable value to arg2,
     * the reverse of the generic form.
     */
    public CapturedAction(Object object, Object object2, Serializable serializable, int n) {
        this.label = n;
        this.receiver = object;
        this.arg1 = object2;
        this.arg2 = serializable;
    }

    /**
     * Builds the label 8 save action created by cases 6 and 7: the label text goes to arg1, the
     * document kind to receiver and the content to arg2.
     */
    public CapturedAction(String clipLabel, DocumentType kind, byte[] byArray) {
        this.label = 8;
        this.arg1 = clipLabel;
        this.receiver = kind;
        this.arg2 = byArray;
    }

    /**
     * Builds the label 18 route opener: the sealed bundle bytes go to arg2, the session to
     * receiver, and the payload that is passed through into the Route goes to arg1.
     */
    public CapturedAction(byte[] byArray, SyncSession2 session, byte[] byArray2) {
        this.label = 18;
        this.arg2 = byArray;
        this.receiver = session;
        this.arg1 = byArray2;
    }

    /**
     * Label 28. Keeps the gifts from the captured list whose name, kind, size and digest match
     * what the vault holds under the gift's key, and returns them in input order. A gift with a
     * retired record is judged only against that record's fingerprint. Otherwise it matches only
     * if a live media object under the same key has the same fingerprint.
     */
    private final Object filterMatchingEntries(Object object) {
        TableController binder = (TableController) this.receiver;
        AppSession session = (AppSession) this.arg2;
        Iterable gifts = (List) this.arg1;
        PrivateVault store = (PrivateVault) object;
        // The whole filter runs only while the controller still treats this session as active;
        // otherwise it fails with Check failed before touching the vault.
        if (binder.isActive(session)) {
            ArrayList matching = new ArrayList<>();
            for (Object element : gifts) {
                GiftEntry gift = (GiftEntry) element;
                GiftMetadata metadata = gift.metadata;
                String giftId = gift.id;
                String name = metadata.name;
                // Maps the metadata kind onto DocumentType by constant name, so a kind without a
                // same-named DocumentType constant makes valueOf throw IllegalArgumentException.
                DocumentType kind = DocumentType.valueOf(metadata.kind.name());
                int size = metadata.size;
                String digest = metadata.digest;
                boolean equals;
                // The vault lock is taken per gift, not around the loop, so the vault may change
                // between two gifts of the same call.
                synchronized (store) {
                    store.checkOpen();
                    // One malformed id aborts the whole filter with StorageException INVALID
                    // instead of just skipping that gift. An invalid name, kind, size or digest
                    // does the same through validate on the next line.
                    if (!ProtocolCodecs.isValidId(giftId)) {
                        throw new StorageException(StorageStatus.INVALID);
                    }
                    ProtocolCodecs.validate(name, kind, size, digest);
                    String key = ProtocolCodecs.keyFor(giftId);
                    String fingerprint = ProtocolCodecs.fingerprint(name, kind, size, digest);
                    // A retired record wins over a live object: when one exists under the key, the
                    // live objects map is not consulted at all.
                    RetiredRecord pending = (RetiredRecord) store.retired.get(key);
                    if (pending != null) {
                        equals = pending.fingerprint.equals(fingerprint);
                    } else {
                        MediaPayload secret;
                        ImageSource2 meta;
                        // Both sides go through the same fingerprint function, so a match means
                        // title, kind, size and sha256 of the stored media all equal the gift's
                        // metadata.
                        if (store.objects.containsKey(key) && (secret = (MediaPayload) store.objects.get(key)) != null
                                && ProtocolCodecs.fingerprint((meta = secret.media).title, meta.kind, meta.size, meta.sha256).equals(fingerprint)) {
                            equals = true;
                        } else {
                            equals = false;
                        }
                    }
                }
                if (equals) {
                    matching.add(element);
                }
            }
            // Only gifts that matched are copied into the returned list. An empty input list gives
            // an empty result, as long as the session is active.
            return ListUtil.toList(matching);
        }
        // Reached only when the session is inactive; the null return after it just ends the method
        // for the compiler.
        ThrowHelpers.throwIllegalState("Check failed.");
        return null;
    }

    /**
     * Label 21. Opens a foreground relay request for the account, checks that the lease still
     * belongs to the same connection and fingerprint the screen showed, reads the owner
     * installation request on the app's executor, then claims ownership through a
     * MembershipClient. Either mismatch aborts with RELAY_UI_CHANGED before anything is claimed.
     */
    private final Object invokeRelayUpdate(Object object) {
        try {
            DraraNexRelaysActivity activity = (DraraNexRelaysActivity) this.receiver;
            AccountEntry entry = (AccountEntry) this.arg1;
            Challenge2 challenge = (Challenge2) this.arg2;
            Task task = (Task) object;
            DraraNexApplication application = activity.getApp();
            // The request is started with the challenge detail and expiry captured when the screen
            // built this action, not with fresh values.
            RelayLeaseScope request = application.startRelayRequest(entry.record.accountId, challenge.detail, challenge.expiresAt, SessionMode.FOREGROUND);
            Throwable requestFailure = null;
            try {
                // awaitLease blocks until the lease is available, so this branch must run off the
                // main thread.
                RelayAccountRuntimeLease lease = request.awaitLease();
                // Guards against the relay list having changed while the lease was pending: the
                // lease must be for the same record id the tapped entry holds.
                if (!lease.getConnection().id.equals(entry.record.id)) {
                    throw new IllegalStateException("RELAY_UI_CHANGED");
                }
                RelaySession2 session = lease.getSession();
                String fingerprint = session != null ? session.fingerprint : null;
                RelaySession expected = entry.expected;
                // The fingerprint check compares the lease session's fingerprint with the expected
                // one, treating a missing session or missing expectation as a null fingerprint.
                if (!Objects2.equal(fingerprint, expected != null ? expected.fingerprint : null)) {
                    throw new IllegalStateException("RELAY_UI_CHANGED");
                }
                // get blocks until the submitted RelayReadFunction completes, and its result is
                // the installation request passed to claimOwnership.
                RelayOwnerInstallationRequest installation = (RelayOwnerInstallationRequest) activity.getApp().submitTask(new RelayReadFunction(challenge, task, 1)).get();
                MembershipClient client = new MembershipClient(lease, challenge.detail, task);
                // Each failure is recorded before rethrow so that closeWith receives it. On
                // success it receives null. The client is closed first, then the request in the
                // outer finally.
                Throwable clientFailure = null;
                try {
                    client.claimOwnership(installation, new TaskDispatcher2(activity, challenge, task, lease, installation, 0));
                } catch (Throwable t) {
                    clientFailure = t;
                    throw t;
                } finally {
                    Objects2.closeWith(client, clientFailure);
                }
            } catch (Throwable t) {
                requestFailure = t;
                throw t;
            } finally {
                Objects2.closeWith(request, requestFailure);
            }
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            // Rethrows the original throwable, including checked ones from get, without wrapping.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Label 24, built by case 22. Makes sure a notify binding exists for the connection's peer,
     * creating and committing a fresh key pair when none exists, then seals a copy of the
     * binding's secret for keyHex and hands it to the channel. If the journal still has pending
     * work for that peer, it also starts the channel's worker.
     */
    private final Object registerNotifyBinding(Object object) {
        InvitationJournal fileStore = (InvitationJournal) this.receiver;
        PeerConnection connection = (PeerConnection) this.arg2;
        String keyHex = (String) this.arg1;
        PeerConnection channel = (PeerConnection) object;
        Peer target = connection.key;
        // The supplier reads notifyAllowed on the connection each time get is called, so
        // permission is checked again at both points below.
        SwitchSupplier allowed = new SwitchSupplier(0, connection, PeerConnection.class, "notifyAllowed", "notifyAllowed()Z", 18);
        byte[] sealed;
        synchronized (fileStore) {
            fileStore.checkOpen();
            // matches requires the whole string to be exactly 64 lowercase hex characters, so
            // uppercase digits or a 63-character key fail the requirement.
            Pattern pattern = Pattern.compile("[0-9a-f]{64}");
            if (!pattern.matcher(keyHex).matches()) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (!(Boolean) allowed.get()) {
                throw new IllegalStateException("Check failed.");
            }
            String entryKey = RelayProtocol2.fingerprintRecord(target);
            // An existing binding for this peer's fingerprint is reused as is; a new key pair is
            // made only when none is stored.
            if (((Map) fileStore.entries).get(entryKey) == null) {
                Collection bindings = ((Map) fileStore.entries).values();
                if (!bindings.isEmpty()) {
                    Iterator iterator = bindings.iterator();
                    while (iterator.hasNext()) {
                        // Any other binding whose key type matches the target blocks creation, so
                        // a stale binding must be retired before a new one can be added.
                        if (((SocialNotifyEntry) iterator.next()).keyType.matches(target)) {
                            throw new IllegalStateException("Retire stale notify binding first");
                        }
                    }
                }
                // Capacity is checked only on the creation path, after the stale check, and fails
                // with LocalHistoryCapacityException.
                if (!fileStore.hasCapacityFor(target)) {
                    throw new LocalHistoryCapacityException();
                }
                ValuePair keyPair = ProtocolUtil.generateKeyPair();
                byte[] privateKey = ((RelayNotifyReceive) keyPair.first).encode();
                byte[] verifyKey = ((RelayNotifySignal) keyPair.second).fingerprint();
                try {
                    Map entries = (Map) fileStore.entries;
                    SocialNotifyEntry binding = new SocialNotifyEntry(target, privateKey, verifyKey, null, false);
                    Map electedMap;
                    // The current entries map is never changed in place. commitSnapshot gets
                    // either a one-entry map or an insertion-ordered copy with the new binding at
                    // the end.
                    if (entries.isEmpty()) {
                        electedMap = Collections.singletonMap(entryKey, binding);
                    } else {
                        LinkedHashMap copy = new LinkedHashMap(entries);
                        electedMap = copy;
                        copy.put(entryKey, binding);
                    }
                    fileStore.commitSnapshot(electedMap, allowed);
                } finally {
                    // The encoded key bytes are zeroed and both key objects closed whether the
                    // commit succeeds or throws.
                    Arrays.fill(privateKey, 0, privateKey.length, (byte) 0);
                    Arrays.fill(verifyKey, 0, verifyKey.length, (byte) 0);
                    ((RelayNotifyReceive) keyPair.first).close();
                    ((RelayNotifySignal) keyPair.second).close();
                }
            }
            // Permission is checked again after any commit, so a peer whose notify permission was
            // withdrawn meanwhile gets no sealed copy.
            if (!(Boolean) allowed.get()) {
                throw new IllegalStateException("Check failed.");
            }
            // The secret is read back from the journal's entries by key, so the same path serves a
            // reused binding and a just-committed one.
            sealed = NotifyCopySealer.seal(1, target, keyHex, ((SocialNotifyEntry) MapUtil.getValue((Map) fileStore.entries, entryKey)).secret);
        }
        try {
            // Handing the copy to the channel happens outside the journal lock, and the sealed
            // bytes are zeroed afterwards even if acceptCopy throws.
            channel.acceptCopy(sealed);
        } finally {
            Arrays.fill(sealed, 0, sealed.length, (byte) 0);
        }
        if (fileStore.hasPending(connection.key)) {
            channel.startWorker(keyHex);
        }
        return Unit.INSTANCE;
    }

    /**
     * Label 25. Marks the ledger row copy:<gift id> as GONE, with the same key and owner and empty
     * contents. A row already GONE is left alone, so retiring twice succeeds without a second
     * write. A missing row or one in any state other than COPY fails as STALE.
     */
    private final Object retireGiftCopy(Object object) {
        GiftEntry gift = (GiftEntry) this.receiver;
        AppSession session = (AppSession) this.arg2;
        GiftRequest request = (GiftRequest) this.arg1;
        GiftStore store = (GiftStore) object;
        // A gift absent from the store skips the metadata check and goes straight to the ledger;
        // only a present gift with different metadata is refused.
        boolean contains = store.giftIds().contains(gift.id);
        Object found = null;
        if (contains && !store.giftInfo(gift.id).metadata.equals(gift.metadata)) {
            ThrowHelpers.throwIllegalState("Gift metadata changed");
            return null;
        }
        String giftId = gift.id;
        // The write condition is a BoundCallback over the captured session and request. It is
        // checked by canWrite first and is also passed to the write callback.
        BoundCallback condition = new BoundCallback(session, request, 5);
        CopyLedger ledger = store.ledger();
        synchronized (ledger) {
            ledger.checkOpen();
            if (!CopyLedger.canWrite(ledger, condition)) {
                throw new AccountOperationException(ProtocolErrorCode.STORAGE);
            }
            Iterator iterator = ledger.table.rows().iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                // Rows are matched by exact key, so gift id 42 looks for copy:42 and stops at the
                // first such row.
                if (Objects2.equal(((StoredRecord) next).key, "copy:" + giftId)) {
                    found = next;
                    break;
                }
            }
            StoredRecord row = (StoredRecord) found;
            if (row == null) {
                throw new AccountOperationException(ProtocolErrorCode.STALE);
            }
            // The row is tracked before its state is inspected, so the ledger follows it on every
            // path that continues, including the already-GONE one.
            ledger.track(row);
            if (!row.state.equals("GONE")) {
                if (!row.state.equals("COPY")) {
                    throw new AccountOperationException(ProtocolErrorCode.STALE);
                }
                EncryptedStore table = ledger.table;
                StoredRecord replacement = new StoredRecord(row.key, "GONE", row.owner, new byte[0]);
                CommitOutcome result;
                try {
                    // The write removes the old key and inserts the replacement in one call. Any
                    // exception from it leaves the outcome unknown, so the ledger is marked
                    // uncertain first.
                    result = table.open(SetFactories.setOf(row.key), ListFactory.listOf(replacement), new LedgerWriteCallback(ledger, condition));
                } catch (Exception e) {
                    ledger.markUncertain();
                    throw new AccountOperationException(ProtocolErrorCode.UNCERTAIN);
                }
                // Outcome ordinals 0 and 1 continue, 2 fails as STORAGE, 3 marks the ledger
                // uncertain and fails as UNCERTAIN, and any other ordinal throws
                // NoWhenBranchMatchedException.
                int ordinal = result.ordinal();
                if (ordinal != 0 && ordinal != 1) {
                    if (ordinal == 2) {
                        throw new AccountOperationException(ProtocolErrorCode.STORAGE);
                    }
                    if (ordinal != 3) {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    ledger.markUncertain();
                    throw new AccountOperationException(ProtocolErrorCode.UNCERTAIN);
                }
                // Even after an accepted write, an uncertain flag set during the write makes the
                // call fail as UNCERTAIN.
                if (ledger.uncertain) {
                    throw new AccountOperationException(ProtocolErrorCode.UNCERTAIN);
                }
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Label 26. Starts an offer for the captured job on the table controller and reports the
     * outcome to the sink through OfferResultCallback. When no clock origin is known or the
     * controller refuses the offer, the callback gets FALSE at once and nothing is launched.
     */
    private final Object sendOffer(Object object) {
        DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.receiver;
        CancelToken offer = (CancelToken) this.arg2;
        ResultSink sink = (ResultSink) this.arg1;
        Action2 callback = (Action2) object;
        TableController binder = activity.getController();
        OfferResultCallback result = new OfferResultCallback(sink, callback);
        // Offers may only be started from the main thread.
        if (Objects2.equal(Looper.myLooper(), Looper.getMainLooper())) {
            // Generation and clock origin are read once and given to both the StaleCheck and the
            // OfferJob, so both judge staleness against the same snapshot.
            long generation = binder.generation.get();
            Long origin = binder.clockOrigin.value();
            if (origin != null && binder.canOffer(offer)) {
                // Each launched offer takes a fresh request id from the counter; refused offers do
                // not use one.
                long requestId = binder.requestCounter.incrementAndGet();
                AppSession session = offer.session;
                // The second argument records whether the job's status is already OFFERED when the
                // request is built.
                OfferRequest request = new OfferRequest(offer, ((AtomicReference) offer.status.ref).get() == JobState.OFFERED, binder.tableId(), generation, origin, requestId, session,
                        session.currentPeer());
                ChainedTask task = new ChainedTask(request, binder, offer, session, 7);
                // Both StaleCheck and OfferJob report through the same result callback.
                TableController.launch(binder, new StaleCheck(binder, generation, origin, result, 8), null, new OfferJob(binder, task, offer, session, generation, origin, result), 2);
            } else {
                result.invoke(Boolean.FALSE);
            }
            return Unit.INSTANCE;
        }
        // Reached only off the main thread; the callback is never invoked in that case.
        ThrowHelpers.throwIllegalState("Check failed.");
        return null;
    }

    /**
     * Label 27. Launches the action's chained task on the controller with a deadline window
     * anchored at the current elapsed realtime and marks the activity busy. If a container exists
     * it animates a small trigger view toward it, and in every case it posts the message task 900
     * ms later.
     */
    private final Object showFrameAnimation(Object object) {
        DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.receiver;
        ActionRef action = (ActionRef) this.arg2;
        String message = (String) this.arg1;
        TableController binder = activity.getController();
        String actionId = action.id;
        LiveTableHandle handle = binder.connection;
        ThrowHelpers onTimeout = new ThrowHelpers(22);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // elapsedRealtime must be non-negative and not above this bound; otherwise requireFailed
        // runs and nothing is launched or shown.
        if (elapsedRealtime >= 0L && elapsedRealtime <= 9223372036854770807L) {
            LocalDeadlineWindow request = new LocalDeadlineWindow(onTimeout, elapsedRealtime);
            TableController.launch(binder, null, null, new ChainedTask(binder, handle, actionId, request, 1), 3);
            activity.setBusy(true);
            DraraNexTavoloActivity frameHost = activity;
            FrameLayout container;
            if (frameHost != null) {
                container = frameHost.container;
            } else {
                container = null;
            }
            // Without a container the animation is skipped, but the busy flag and the delayed
            // message still apply.
            if (container != null) {
                View trigger = new View(activity);
                ViewGroup frame = activity.frame;
                if (frame == null) {
                    // An uninitialized frame is reported by name; the throw null after it ends
                    // that path, so frame is known to be non-null below.
                    Objects2.throwUninitialized("frame");
                    throw null;
                }
                // The trigger view is 10 by 10 dp, with 60 dp left margin and 40 dp bottom margin,
                // all converted to pixels through dp.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.dp(10), activity.dp(10), 8388691);
                params.leftMargin = activity.dp(60);
                params.bottomMargin = activity.dp(40);
                frame.addView(trigger, params);
                ClippedFrameLayout animatedFrame = activity.frame;
                if (animatedFrame == null) {
                    Objects2.throwUninitialized("frame");
                    throw null;
                }
                // The BoundCallback gets both the activity and the trigger view, so whatever it
                // runs can work on the temporary view.
                ViewAnimations.flyTo(animatedFrame, container, trigger, -60.0F, -10.0F, 1000L, 0.2F, 0L, new BoundCallback(activity, trigger, 10), 320);
            }
            // The message is posted on the activity's handler whether or not the animation ran.
            activity.handler.postDelayed(new TavoloMessageTask(activity, message), 900L);
            return Unit.INSTANCE;
        }
        ErrorReporter.requireFailed("Suspend-aware bounded origin required");
        return null;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // Delegates to invoke unchanged; the label is not advanced, so each call runs the same
        // branch again.
        return invoke(object);
    }

    @Override
    public final Object invoke(Object object) {
        // Every branch runs inside this try, so a checked exception thrown by any branch reaches
        // the caller as itself through sneakyThrow.
        try {
            switch (this.label) {
                case 0: {
                    // Label 0, restoring an account from a recovery kit with a PIN. It parses the
                    // kit, checks size and count limits, builds a new identity one epoch above the
                    // kit's highest, saves the restored record and installs the PIN key. The
                    // parsed kit is closed and the snapshot copy wiped on every path.
                    ProtocolErrorCode capacity = ProtocolErrorCode.CAPACITY;
                    RecoveryKitStore store = (RecoveryKitStore) this.receiver;
                    byte[] kit = (byte[]) this.arg2;
                    String name = (String) this.arg1;
                    byte[] pin = (byte[]) object;
                    KeyBlob parsed = store.parseKit(kit, pin);
                    Set relayIds = store.relayIds;
                    byte[] secondaryBlob = parsed.secondaryBlob;
                    byte[] primaryBlob = parsed.primaryBlob;
                    List records = parsed.records;
                    byte[] sealedKey = parsed.sealedKey;
                    Throwable parsedFailure = null;
                    try {
                        byte[] source = parsed.snapshot;
                        // Works on a copy of the snapshot so the finally block below can zero it
                        // without touching the parsed kit's array.
                        byte[] snapshot = Arrays.copyOf(source, source.length);
                        try {
                            // Snapshots larger than 524288 bytes are refused as CAPACITY before
                            // any decoding.
                            if (snapshot.length > 524288) {
                                throw new AccountOperationException(capacity);
                            }
                            LinkedHashMap map = PayloadCodec.decodeMap(PayloadCodec.decode(snapshot, PayloadCodec.DEFAULT_OPTIONS));
                            RecoveryAccountDescriptor descriptor = IdentityRecoveryCodec.parseDescriptor(PayloadCodec.getBytes(map, "descriptor"));
                            long maxEpoch = PayloadCodec.getLong(map, "maxEpoch");
                            // Refusing maxEpoch of 4294967295 or more means newEpoch below is at
                            // most 4294967295. For example, maxEpoch 4294967294 gives newEpoch
                            // 4294967295, while 4294967295 itself is rejected.
                            if (maxEpoch >= 4294967295L) {
                                throw new AccountOperationException(capacity);
                            }
                            List current = ListFactory.listOf(PayloadCodec.getBytes(map, "currentCertificate"));
                            Iterable prepared = PayloadCodec.getList(map, "preparedCertificates");
                            ArrayList preparedCertificates = new ArrayList<>(CollectionUtil.sizeOrDefault(prepared));
                            for (Asn1Item item : (Iterable<Asn1Item>) prepared) {
                                preparedCertificates.add(PayloadCodec.toBytes(item));
                            }
                            // The current certificate comes first, then the prepared ones, so
                            // their signer digests are appended in that order after the revoked
                            // digests.
                            ArrayList certificates = ListUtil.plus(current, preparedCertificates);
                            Iterable revoked = PayloadCodec.getList(map, "revokedIdentityDigests");
                            ArrayList revokedDigests = new ArrayList<>(CollectionUtil.sizeOrDefault(revoked));
                            for (Asn1Item item : (Iterable<Asn1Item>) revoked) {
                                revokedDigests.add(PayloadCodec.toBytes(item));
                            }
                            ArrayList digests = new ArrayList<>(revokedDigests);
                            for (Object certificate : certificates) {
                                digests.add(IdentityRecoveryCodec.parseCertificate((byte[]) certificate, descriptor).signerKey.identityRecord.identityDigest().toByteArray());
                            }
                            // Byte arrays compare by identity, so duplicates are found by hex text
                            // and the first occurrence is kept. Two arrays with the same bytes
                            // count once.
                            HashSet seen = new HashSet<>();
                            ArrayList uniqueDigests = new ArrayList<>();
                            for (Object digest : digests) {
                                if (seen.add(PayloadCodec.hex((byte[]) digest))) {
                                    uniqueDigests.add(digest);
                                }
                            }
                            // More than 256 distinct digests, revoked ones included, fail as
                            // CAPACITY, and nothing has been saved at that point.
                            if (uniqueDigests.size() > 256) {
                                throw new AccountOperationException(capacity);
                            }
                            long newEpoch = maxEpoch + 1L;
                            // The restored identity starts with an empty parent value and reuses
                            // the kit's contacts list.
                            byte[] noParent = new byte[0];
                            byte[] identity = store.buildIdentity(descriptor, newEpoch, noParent, PayloadCodec.getList(map, "contacts"), uniqueDigests);
                            // The epoch key is derived from the new epoch, the kit's sealed key
                            // and the PIN, and it is zeroed in the finally below whether or not
                            // the save succeeds.
                            byte[] epochKey = store.deriveEpochKey(newEpoch, sealedKey, pin);
                            try {
                                String recordId = store.newRecordId();
                                byte[] encodedRecords = PayloadCodec.encodeRecords(records);
                                byte[] pinHash = PinHasher.hash(pin);
                                byte[] primaryCopy = Arrays.copyOf(primaryBlob, primaryBlob.length);
                                byte[] secondaryCopy = Arrays.copyOf(secondaryBlob, secondaryBlob.length);
                                // The restored record needs review when links, records or entries refer to unknown or known relays.
                                boolean needsReview = false;
                                ArrayList links = PayloadCodec.parseLinks(primaryBlob, null, null);
                                for (Object link : links) {
                                    if (((LinkEntry) link).resolvedName == null) {
                                        needsReview = true;
                                        break;
                                    }
                                }
                                // Each later review check runs only when the earlier ones found
                                // nothing, so the secondary entries are decrypted only if links
                                // and records gave no reason.
                                if (!needsReview) {
                                    Iterator iterator = records.iterator();
                                    while (iterator.hasNext()) {
                                        if (relayIds.contains((String) ((RecoveryWriteGrantEntry) iterator.next()).basis().peer.backing)) {
                                            needsReview = true;
                                            break;
                                        }
                                    }
                                }
                                if (!needsReview) {
                                    ArrayList entries = PayloadCodec.decryptEntries(secondaryBlob, store.keyFor(epochKey));
                                    for (Object relayEntry : entries) {
                                        if (relayIds.contains(((AccountInboxCloseKey) relayEntry).relayId)) {
                                            needsReview = true;
                                            break;
                                        }
                                    }
                                }
                                if (!needsReview) {
                                    // With no review reason so far, a kit lacking a sealed key but
                                    // carrying contacts still needs review; an empty sealed key
                                    // with no contacts does not.
                                    needsReview = sealedKey.length == 0 && !PayloadCodec.getList(map, "contacts").isEmpty();
                                }
                                AccountRecord record = new AccountRecord(name, recordId, true, identity, encodedRecords, pinHash, primaryCopy, secondaryCopy, epochKey, needsReview,
                                        74112);
                                store.saveRecord(record, null);
                            } finally {
                                Arrays.fill(epochKey, 0, epochKey.length, (byte) 0);
                            }
                            // The PIN key is installed only after the record is saved, and it is
                            // closed through closeWith with any install failure.
                            RecoveryKey key = RecoveryKeys.fromPin(pin);
                            Throwable keyFailure = null;
                            try {
                                store.installKey(key);
                            } catch (Throwable t) {
                                keyFailure = t;
                                throw t;
                            } finally {
                                Objects2.closeWith(key, keyFailure);
                            }
                        } finally {
                            Arrays.fill(snapshot, 0, snapshot.length, (byte) 0);
                        }
                    } catch (Throwable t) {
                        parsedFailure = t;
                        throw t;
                    } finally {
                        Objects2.closeWith(parsed, parsedFailure);
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    // Label 1. Creates a fresh account for the PIN: an epoch 0 identity with empty
                    // parent and lists, a saved record with no recovery data, then the installed
                    // key. It returns WipeableSecrets built from the passphrase and the unlocked
                    // root.
                    RecoveryKitStore store = (RecoveryKitStore) this.receiver;
                    String name = (String) this.arg1;
                    char[] passphrase = (char[]) this.arg2;
                    byte[] pin = (byte[]) object;
                    RecoveryKey key = RecoveryKeys.fromPin(pin);
                    Throwable failure = null;
                    try {
                        byte[] identity = store.buildIdentity(IdentityRecoveryCodec.descriptorFor(key), 0L, new byte[0], EmptyList.INSTANCE, EmptyList.INSTANCE);
                        String recordId = store.newRecordId();
                        byte[] pinHash = PinHasher.hash(pin);
                        // The record is saved before the key is installed, so a failing installKey
                        // leaves a saved record without an installed key.
                        store.saveRecord(new AccountRecord(name, recordId, false, identity, null, pinHash, null, null, null, false, 129920), null);
                        store.installKey(key);
                        byte[] root = store.unlockRoot(pin);
                        WipeableSecrets connection;
                        try {
                            connection = new WipeableSecrets(passphrase, root);
                        } finally {
                            // The root bytes are zeroed as soon as WipeableSecrets has been built,
                            // or when its constructor throws.
                            Arrays.fill(root, 0, root.length, (byte) 0);
                        }
                        return connection;
                    } catch (Throwable t) {
                        failure = t;
                        throw t;
                    } finally {
                        Objects2.closeWith(key, failure);
                    }
                }
                case 2: {
                    // Label 2. Unlocks an existing account with the PIN and returns the root
                    // bytes, which the caller then owns. On the first unlock the PIN hash is
                    // adopted into the record's padlock; later unlocks must match it.
                    RecoveryKitStore store = (RecoveryKitStore) this.receiver;
                    AccountRecord entry = (AccountRecord) this.arg2;
                    RecoveryOptions options = (RecoveryOptions) this.arg1;
                    byte[] pin = (byte[]) object;
                    RecoveryKey key = RecoveryKeys.fromPin(pin);
                    byte[] root;
                    Throwable failure = null;
                    try {
                        RecoveryKitStore.checkRecord(entry, key);
                        // A record still in the PREPARING phase gets its key installed before
                        // verification; other phases only verify.
                        if (Objects2.equal(entry.phase, "PREPARING")) {
                            store.installKey(key);
                        }
                        store.verifyKey(key);
                        AccountRecord current = store.record;
                        if (current != null) {
                            byte[] pinHash = PinHasher.hash(pin);
                            byte[] keyPadlock = current.keyPadlock;
                            // An empty padlock means no PIN was bound yet: the record is saved
                            // again with the PIN hash in the padlock slot.
                            if (keyPadlock.length == 0) {
                                store.saveRecord(AccountRecord.copy(current, null, null, null, null, null, null, null, pinHash, null, null,
                                        null, null, null, 32511), null);
                            } else if (!MessageDigest.isEqual(keyPadlock, pinHash)) {
                                ThrowHelpers.throwCause(ProtocolErrorCode.PIN_MISMATCH);
                            }
                        } else {
                            ThrowHelpers.throwCause(ProtocolErrorCode.NOT_FOUND);
                        }
                        AccountRecord updated = store.record;
                        // Reads the record again after any padlock save. An empty recovery blob
                        // unlocks the root directly; otherwise the root is rotated and the record
                        // updated.
                        if (updated.recoveryBlob.length == 0) {
                            root = store.unlockRoot(pin);
                        } else {
                            AccountRecord latest = store.record;
                            if (latest == null) {
                                throw new AccountOperationException(ProtocolErrorCode.NOT_FOUND);
                            }
                            root = store.rotateRoot(latest, options);
                            try {
                                // The record keeps the sorted entries as one comma-joined text, its prepared value.
                                store.saveRecord(AccountRecord.copy(latest, null, null, String.join(",", ListUtil.sortedWith(PayloadCodec.splitEntries(root), Comparator.naturalOrder())), null, null, null, null,
                                        null, null, null, null, null, null, 32759), null);
                            } catch (Exception e) {
                                // The rotated root is zeroed only when saving fails. On success it
                                // leaves this branch as the return value.
                                Arrays.fill(root, 0, root.length, (byte) 0);
                                throw e;
                            }
                        }
                    } catch (Throwable t) {
                        failure = t;
                        throw t;
                    } finally {
                        Objects2.closeWith(key, failure);
                    }
                    return root;
                }
                case 3: {
                    // Label 3. Hands the relay task to the vault's executor under the session key
                    // and owner id and returns the future at once, without waiting for it.
                    VaultTable vaultTable = (VaultTable) this.receiver;
                    SessionKey sessionKey = (SessionKey) this.arg2;
                    ArtifactOwner owner = (ArtifactOwner) this.arg1;
                    RelayTask task = (RelayTask) object;
                    return (CompletableFuture) vaultTable.executor.submit(sessionKey, owner.ownerId, task);
                }
                case 4: {
                    // Label 4. A null save time goes straight to recovery. A known time shows a
                    // dialog with the file's save date, where the user must choose another file or
                    // continue, since the dialog cannot be cancelled.
                    DraraNexAccountActivity activity = (DraraNexAccountActivity) this.receiver;
                    ImportSession file = (ImportSession) this.arg2;
                    String lastRecovery = (String) this.arg1;
                    Long savedAt = (Long) object;
                    Unit done = Unit.INSTANCE;
                    if (savedAt == null) {
                        DraraNexAccountActivity.recoverAccount(activity, file, lastRecovery);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        long savedAtMillis = savedAt;
                        // SimpleDateFormat uses the device's default time zone, so the shown hour
                        // follows the local zone of the phone.
                        String date = new SimpleDateFormat("d MMMM yyyy 'alle' HH:mm", Locale.ITALIAN)
                                .format(new Date(savedAtMillis));
                        builder.setTitle("File salvato il ".concat(date))
                                .setMessage("Se hai perso il telefono prima di questa data, usa un file salvato prima.")
                                .setNegativeButton("Scegli un altro file", new RecoveryDialogAction(activity, file, 3))
                                .setPositiveButton("Continua", new ContinueRecoveryAction(activity, file, lastRecovery)).setCancelable(false).show();
                    }
                    return done;
                }
                case 5: {
                    // Label 5. Runs the wrapped action on the vault, then records the account's
                    // relay id and epoch in the holder and returns the action's result. If reading
                    // or recording the status fails, the rollback gets that result before the
                    // error is rethrown; a failure in the action itself triggers no rollback.
                    Action2 action = (Action2) this.receiver;
                    Holder holder = (Holder) this.arg2;
                    Action2 rollback = (Action2) this.arg1;
                    SecureVault host = (SecureVault) object;
                    Object result = action.invoke(host);
                    try {
                        AccountSnapshot account = host.readStatus(null);
                        String relayId = account.relayId;
                        Long epoch = account.epoch;
                        holder.value = new ValuePair(relayId, epoch);
                        return result;
                    } catch (Throwable t) {
                        rollback.invoke(result);
                        throw t;
                    }
                }
                case 6: {
                    DraraNexActivity activity = (DraraNexActivity) this.receiver;
                    EditText text = (EditText) this.arg1;
                    byte[] content = (byte[]) this.arg2;
                    // Taps while the activity is busy are ignored; otherwise the pasted content is
                    // saved through a label 8 action shown with a progress text.
                    if (!activity.busy) {
                        String clipLabel = text.getText().toString();
                        DocumentType kind = activity.pickerMedia;
                        // The content is copied once, and the same copy goes to both the save
                        // action and the release step, so later changes to the original array do not
                        // reach them.
                        byte[] copy = Arrays.copyOf(content, content.length);
                        // CopyWiper gets the same copy as the save action.
                        DraraNexActivity.runIfVisible(activity, new CapturedAction(clipLabel, kind, copy), null, "Salviamo tra le tue cose\u2026",
                                new CopyWiper(copy, 4), new ActivityActionCallback(activity, 14), 2);
                    }
                    return Unit.INSTANCE;
                }
                case 7: {
                    DraraNexActivity activity = (DraraNexActivity) this.receiver;
                    EditText bodyText = (EditText) this.arg2;
                    EditText labelText = (EditText) this.arg1;
                    if (!activity.busy) {
                        // The body text is stored as its UTF-8 bytes.
                        byte[] bytes = bodyText.getText().toString().getBytes(CharsetConstants.UTF_8);
                        String clipLabel = labelText.getText().toString();
                        DocumentType kind = DocumentType.TEXT;
                        // getBytes already returns a new array, so it goes straight to both the
                        // label 8 action and the wiper without another copy.
                        DraraNexActivity.runIfVisible(activity, new CapturedAction(clipLabel, kind, bytes), null, "Salviamo tra le tue cose\u2026",
                                new CopyWiper(bytes, 4), new ActivityActionCallback(activity, 14), 2);
                    }
                    return Unit.INSTANCE;
                }
                case 8: {
                    // Label 8. Stores the content under the label and kind, then returns the
                    // vault's snapshot taken after the put.
                    String clipLabel = (String) this.arg1;
                    DocumentType kind = (DocumentType) this.receiver;
                    byte[] content = (byte[]) this.arg2;
                    PrivateVault store = (PrivateVault) object;
                    store.putObject(clipLabel, kind, content);
                    return store.snapshot();
                }
                case 9: {
                    // Label 9. Opens the entry view only when the activity is not busy; label 12
                    // does the same for the meeting screen without a busy check.
                    DraraNexActivity activity = (DraraNexActivity) this.receiver;
                    EntryRef entry = (EntryRef) this.arg2;
                    StoredRecord record = (StoredRecord) this.arg1;
                    if (!activity.busy) {
                        ListFactory.showEntry(activity, entry, record);
                    }
                    return Unit.INSTANCE;
                }
                case 10: {
                    // Label 10. Submits the account to the relay root upload with a dispatcher
                    // bound to the sealer's sealRelayRoot method, which by its descriptor takes a
                    // String and two byte arrays and returns a byte array.
                    RelayRootUpload transport = (RelayRootUpload) this.receiver;
                    AccountSnapshot account = (AccountSnapshot) this.arg2;
                    RootSealer sealer = (RootSealer) this.arg1;
                    RelayHandle handle = (RelayHandle) object;
                    return transport.submit(account, handle,
                            new ProtocolDispatcher(3, sealer, RelaySealer.class, "sealRelayRoot", "sealRelayRoot(Ljava/lang/String;[B[B)[B", 1));
                }
                case 11: {
                    // Label 11. Holding the vault lock, the account must match the receipt both
                    // before the operation and in the operation's result; either mismatch throws
                    // RECOVERY_DOCUMENT_ACCOUNT_CHANGED. Code that also locks the vault cannot run
                    // between the first check and the operation.
                    ReceiptHeader header = (ReceiptHeader) this.receiver;
                    BinaryOperation operation = (BinaryOperation) this.arg1;
                    byte[] documentBytes = (byte[]) this.arg2;
                    SecureVault host = (SecureVault) object;
                    AccountSnapshot account;
                    synchronized (host) {
                        if (!RecoveryDocumentManager.matchesReceipt(header, host.readStatus(null))) {
                            throw new IllegalStateException("RECOVERY_DOCUMENT_ACCOUNT_CHANGED");
                        }
                        Object result = operation.apply(host, documentBytes);
                        if (!RecoveryDocumentManager.matchesReceipt(header, (AccountSnapshot) result)) {
                            throw new IllegalStateException("RECOVERY_DOCUMENT_ACCOUNT_CHANGED");
                        }
                        account = (AccountSnapshot) result;
                    }
                    return account;
                }
                case 12: {
                    DraraNexMeetingActivity activity = (DraraNexMeetingActivity) this.receiver;
                    EntryRef entry = (EntryRef) this.arg2;
                    StoredRecord record = (StoredRecord) this.arg1;
                    ListFactory.showEntry(activity, entry, record);
                    return Unit.INSTANCE;
                }
                case 13: {
                    // Label 13. Opens the conversation with the pending token as one side and the
                    // person as the other, in that argument order.
                    DraraNexMeetingActivity activity = (DraraNexMeetingActivity) this.receiver;
                    PendingToken token = (PendingToken) this.arg2;
                    PersonContext person = (PersonContext) this.arg1;
                    activity.openConversation(token.name, token.id, person.name, person.id);
                    return Unit.INSTANCE;
                }
                case 14: {
                    // Labels 14 and 15 clear any QR state before applying the relay list, so an
                    // old QR is not shown for the new list.
                    DraraNexMeetingActivity activity = (DraraNexMeetingActivity) this.receiver;
                    RelayList relayList = (RelayList) this.arg2;
                    List relays = (List) this.arg1;
                    activity.clearQrState();
                    activity.getController().applyRelayList(relayList.id, relays);
                    return Unit.INSTANCE;
                }
                case 15: {
                    DraraNexMeetingActivity activity = (DraraNexMeetingActivity) this.receiver;
                    RelayList relayList = (RelayList) this.arg2;
                    ArrayList relays = (ArrayList) this.arg1;
                    activity.clearQrState();
                    activity.getController().applyRelayList(relayList.id, relays);
                    return Unit.INSTANCE;
                }
                case 16: {
                    // Label 16. Displays the QR for qrInput only after every check below passes;
                    // if any check fails, nothing on screen changes.
                    DraraNexMeetingActivity activity = (DraraNexMeetingActivity) this.receiver;
                    String qrPayload = (String) this.arg1;
                    ValuePair notice = (ValuePair) this.arg2;
                    String qrInput = (String) object;
                    Unit done = Unit.INSTANCE;
                    // Only show the QR while the meeting is still waiting for this relay and account.
                    if (activity.resumed && !activity.isDestroyed() && !activity.isFinishing()) {
                        MeetingPage state = activity.meetingState;
                        if (!state.isMuted) {
                            MeetingSnapshot relay = state.relay;
                            if (Objects2.equal(relay != null ? relay.meetingId : null, qrPayload)) {
                                MeetingPage currentState = activity.meetingState;
                                MeetingSnapshot currentRelay = currentState.relay;
                                // The relay must still be waiting for a peer and the account ready
                                // without needing a kit, and the relay id and epoch pair must
                                // equal the notice captured when this action was built.
                                if ((currentRelay != null ? currentRelay.state : null) == PeerState.WAITING_PEER) {
                                    AccountSnapshot account = currentState.account;
                                    if ((account != null ? account.state : null) == KitState.READY && account != null && !account.needsKit) {
                                        String relayId = account.relayId;
                                        Long epoch = account.epoch;
                                        if (new ValuePair(relayId, epoch).equals(notice)) {
                                            activity.clearQrState();
                                            try {
                                                QrLayout layout = activity.computeQrLayout();
                                                // The QR side is the layout width minus twice the
                                                // padding and twice the margin, capped at 2048. For
                                                // example, width 1080, padding 24, margin 16 gives
                                                // 1080 - 48 - 32 = 1000.
                                                int size = layout.width - layout.padding * 2 - layout.margin * 2;
                                                activity.qrBitmap = Objects2.fromText(size > 2048 ? 2048 : size, qrInput);
                                                activity.qrCaption = qrPayload;
                                                activity.sessionPair = notice;
                                            } catch (Exception e) {
                                                activity.clearQrState();
                                                activity.loadingTitle = "Il QR non \u00e8 disponibile. Puoi riprovare o inviare il link dell\u2019invito.";
                                            }
                                            // After success or failure the pending id is cleared
                                            // and the controls are enabled unless the meeting is
                                            // connecting.
                                            activity.pendingId = null;
                                            activity.showRetiredAttempts();
                                            LinearLayout rootLayout = activity.rootLayout;
                                            if (rootLayout == null) {
                                                Objects2.throwUninitialized("root");
                                                throw null;
                                            }
                                            DraraNexMeetingActivity.setEnabledRecursive(rootLayout, !activity.meetingState.connecting);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return done;
                }
                case 17: {
                    // Label 17. Opens a conversation from the source person to the target summary,
                    // in the same argument order as label 13.
                    DraraNexMeetingActivity activity = (DraraNexMeetingActivity) this.receiver;
                    PersonContext source = (PersonContext) this.arg2;
                    PersonSummary target = (PersonSummary) this.arg1;
                    activity.openConversation(source.name, source.id, target.name, target.id);
                    return Unit.INSTANCE;
                }
                case 18: {
                    // Label 18. Opens the sealed bundle with the session's offer key, the
                    // transport key paired with the handle's peer, the handle payload and the
                    // session clock's current time. It returns a Route of the sender identity, the
                    // route id and the payload captured at construction, not data from the bundle.
                    byte[] bundleBytes = (byte[]) this.arg2;
                    SyncSession2 session = (SyncSession2) this.receiver;
                    byte[] payload = (byte[]) this.arg1;
                    SessionHandle2 handle = (SessionHandle2) object;
                    SealedBundle bundle = CodecUtils.decodeBundle(bundleBytes);
                    OfferKey offerKey = session.offerState.key;
                    TransportKey transportKey = session.transportState.channel.key;
                    PeerAddress peer = handle.peer;
                    OpenedBundle opened = CodecUtils.open(bundle, offerKey, new PeerTransportKey(transportKey, peer), handle.payload, session.clock.now()).bundle;
                    IdentityRecord identity = opened.sender.identity;
                    String routeId = opened.routeId;
                    return new Route(identity, routeId, payload);
                }
                case 19: {
                    // Label 19. Turns a stack frame into text of the form frame:class.method:line,
                    // or returns null. For class a.B, method run and line -2 the text is
                    // frame:a.B.run:0. It is returned only when the filter accepts it and the
                    // method name is declared by that class as loaded by the given loader.
                    Holder filter = (Holder) this.receiver;
                    LinkedHashMap cache = (LinkedHashMap) this.arg2;
                    ClassLoader classLoader = (ClassLoader) this.arg1;
                    StackTraceElement frame = (StackTraceElement) object;
                    Object result = null;
                    // Class and method names longer than 140 characters are dropped, and so is a
                    // built text over 160 characters.
                    if (frame.getClassName().length() <= 140 && frame.getMethodName().length() <= 140) {
                        String className = frame.getClassName();
                        String methodName = frame.getMethodName();
                        int lineNumber = frame.getLineNumber();
                        int line = lineNumber < 0 ? 0 : lineNumber;
                        String location = StringBuilders.of("frame:", className, ".", methodName, ":").append(line).toString();
                        if (location.length() <= 160 && filter.accept(location)) {
                            String frameClass = frame.getClassName();
                            Object names = EmptyNames.INSTANCE;
                            // The cache keys on class name, so each class is loaded and inspected
                            // at most once per cache. A class that fails to load, or comes from
                            // another loader, is cached with the empty name set.
                            Object cached = cache.get(frameClass);
                            if (cached == null) {
                                if (classLoader != null) {
                                    // Only trust method names of classes defined by the given loader.
                                    try {
                                        // Passing false to forName loads the class without running
                                        // its static initializers.
                                        Class<?> type = Class.forName(frameClass, false, classLoader);
                                        if (type.getClassLoader() == classLoader) {
                                            // getDeclaredMethods lists no constructors or static
                                            // initializers, so frames in those never match.
                                            Method[] declaredMethods = type.getDeclaredMethods();
                                            Collection methodNames = new LinkedHashSet<>();
                                            for (int i = 0; i < declaredMethods.length; i++) {
                                                methodNames.add(declaredMethods[i].getName());
                                            }
                                            names = methodNames;
                                        }
                                    } catch (ClassNotFoundException | LinkageError | SecurityException e) {}
                                }
                                cache.put(frameClass, names);
                                cached = names;
                            }
                            if (((Set) cached).contains(frame.getMethodName())) {
                                result = location;
                            }
                        }
                    }
                    return result;
                }
                case 20: {
                    // Label 20. Opens the relay screen only for an account that needs no kit, is
                    // READY or DORMANT, and has both a relay id and an epoch. Every other case
                    // reports an unexpected state and returns null.
                    DraraNexRelaysActivity activity = (DraraNexRelaysActivity) this.receiver;
                    AccountEntry entry = (AccountEntry) this.arg2;
                    AccountEntryHolder holder = (AccountEntryHolder) this.arg1;
                    AccountSnapshot account = holder.snapshot;
                    if (!account.needsKit && ByteArrays.toSet(new KitState[]{KitState.READY, KitState.DORMANT}).contains(account.state)) {
                        String relayId = account.relayId;
                        if (relayId != null) {
                            Long epoch = account.epoch;
                            if (epoch != null) {
                                long epochValue = epoch;
                                activity.openRelay(entry, new Challenge2(epochValue, relayId));
                                return Unit.INSTANCE;
                            }
                        }
                        ErrorReporter.unexpected();
                    } else {
                        ErrorReporter.unexpected();
                    }
                    return null;
                }
                case 21:
                    return invokeRelayUpdate(object);
                case 22: {
                    // Label 22. Runs the label 24 binding step for this connection and key through
                    // the session's peer runner.
                    AppSession session = (AppSession) this.receiver;
                    PeerConnection connection = (PeerConnection) this.arg2;
                    InvitationJournal fileStore = (InvitationJournal) this.arg1;
                    String keyHex = (String) object;
                    // The Object casts select the generic constructor, which places fileStore,
                    // connection and keyHex in receiver, arg2 and arg1, the slots
                    // registerNotifyBinding reads.
                    session.runWithPeer(connection, keyHex, null, new CapturedAction((Object) fileStore, (Object) connection, (Object) keyHex, 24));
                    return Unit.INSTANCE;
                }
                case 23: {
                    // Label 23. Sends the text to the claim owner only through the live table of
                    // the same circle as the captured table, and only when its resources are a
                    // ControlSocialLiveBackend with an open channel. Otherwise it returns without
                    // sending.
                    AppSession session = (AppSession) this.receiver;
                    ClaimedState claimed = (ClaimedState) this.arg2;
                    TableRef table = (TableRef) this.arg1;
                    String text = (String) object;
                    LiveTableHandle liveTable = session.liveTable;
                    ResourceSource backend;
                    if (liveTable != null) {
                        if (!Objects2.equal(liveTable.backend.header.circle, table.id)) {
                            liveTable = null;
                        }
                        if (liveTable != null) {
                            backend = liveTable.resources;
                        } else {
                            backend = null;
                        }
                    } else {
                        backend = null;
                    }
                    if (backend instanceof ControlSocialLiveBackend) {
                        LiveChannel channel = ((ControlSocialLiveBackend) backend).channel;
                        if (channel != null) {
                            channel.send(claimed.claim.owner.id, text);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 24:
                    return registerNotifyBinding(object);
                case 25:
                    return retireGiftCopy(object);
                case 26:
                    return sendOffer(object);
                case 27:
                    return showFrameAnimation(object);
                case 28:
                    return filterMatchingEntries(object);
                default: {
                    // Any label other than 0 to 28 lands here: the guard must still report true,
                    // then the trimmed label text is saved as a TEXT object and the put's result
                    // returned.
                    Supplier guard = (Supplier) this.receiver;
                    String clipLabel = (String) this.arg1;
                    byte[] content = (byte[]) this.arg2;
                    PrivateVault store = (PrivateVault) object;
                    Object result = null;
                    if ((Boolean) guard.get()) {
                        result = store.putObject(TextUtil.trim(clipLabel).toString(), DocumentType.TEXT, content);
                    } else {
                        ThrowHelpers.throwIllegalState("Table entry ended before the private save");
                    }
                    return result;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Throws the given throwable as is, checked or not, without declaring it; the cast to T is
     * unchecked, so nothing is wrapped. It never returns normally, and its return type lets
     * callers write throw sneakyThrow(...) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
