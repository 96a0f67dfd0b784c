/*
 * Bundles many small callbacks into one class. The kind chosen at construction picks the branch
 * that dispatch runs, target and payload hold that branch's two captured values, and the dispatch
 * argument supplies the third. Every interface entry point forwards to dispatch, so one object can
 * be handed out as a Transform or as an Action2. Branches cover recovery-kit parsing and export,
 * vault reads and retirement under the vault's monitor, trust-map and relay-request setup, inbox
 * polling, and view callbacks for the account, meeting, relay and table screens. Casts are
 * unchecked, so a target or payload of the wrong type for its kind fails with ClassCastException
 * only when dispatch runs.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexRelaysActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class SwitchTask2 implements Transform, Action2 {
    /**
     * Selects the dispatch branch; any value not matched by a case, such as a negative one, falls
     * to the default branch, which starts a foreground relay request.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * The parameter order differs from the field names: ops becomes target and data becomes
     * payload, both stored uncast.
     */
    public SwitchTask2(Object ops, Object data, int kind) {
        this.kind = kind;
        this.target = ops;
        this.payload = data;
    }

    /**
     * Returns a fresh MediaPayload for id from the vault passed as obj. The check task must return
     * true first. Otherwise this fails with an illegal state and the vault's monitor is never
     * taken.
     */
    private final Object readObjectCopy(Object obj) {
        Task check = (Task) this.target;
        String id = (String) this.payload;
        PrivateVault privateVault = (PrivateVault) obj;
        privateVault.getClass();
        // The check runs before the vault's monitor is taken; its result is unboxed, so a null
        // return fails with NullPointerException.
        boolean allowed = (Boolean) check.run();
        MediaPayload found = null;
        if (allowed) {
            synchronized (privateVault) {
                id.getClass();
                privateVault.requireReadable();
                // Validation comes after requireReadable; an invalid id ends with status INVALID
                // before any lookup.
                if (!ProtocolCodecs.isValidId(id)) {
                    throw new PrivateTableOperationException(StorageStatus.INVALID);
                }
                MediaPayload stored = (MediaPayload) privateVault.objects.get(id);
                if (stored != null) {
                    // A stored object whose id is listed as withdrawn is treated like a missing
                    // one: found stays null and the NOT_FOUND throw below is reached.
                    if (!privateVault.withdrawn.contains(id)) {
                        found = stored;
                    }
                    if (found != null) {
                        byte[] bytes = found.bytes;
                        byte[] copy = Arrays.copyOf(bytes, bytes.length);
                        try {
                            return new MediaPayload(found.media, copy);
                        } finally {
                            // The local copy is zero-filled once the MediaPayload constructor has
                            // returned or thrown.
                            Arrays.fill(copy, 0, copy.length, (byte) 0);
                        }
                    }
                }
                throw new PrivateTableOperationException(StorageStatus.NOT_FOUND);
            }
        }
        // Reached only when the check returned false.
        ThrowHelpers.throwIllegalState("Check failed.");
        return null;
    }

    // Kinds 5 and 6 are button actions (Action2); the names both interfaces define all lead to dispatch.
    @Override public final Object invoke(Object v) { return dispatch(v); }
    @Override public final Object apply(Object v) { return dispatch(v); }
    @Override public final Object accept(Object v) { return dispatch(v); }
    @Override public final Object deliver(Object v) { return dispatch(v); }
    @Override public final Object handle(Object v) { return dispatch(v); }
    @Override public final Object transform(Object v) { return dispatch(v); }

    @Override // unnamed.Transform
    public final Object dispatch(Object obj) {
        Object runLocked;
        // z starts true and is cleared only by kinds 13 and 27, each using it as a local flag.
        boolean z = true;
        switch (this.kind) {
            case 0:
                RecoveryKitStore recoveryKitStore = (RecoveryKitStore) this.target;
                byte[] kit = (byte[]) this.payload;
                byte[] kitPassphrase = (byte[]) obj;
                kitPassphrase.getClass();
                // The parsed kit is closed on every path: with null after sequence is read, or
                // with the throwable before it is rethrown, so the returned sequence is read
                // before the close.
                KeyBlob parseKit = recoveryKitStore.parseKit(kit, kitPassphrase);
                Long sequence;
                try {
                    sequence = parseKit.sequence;
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        Objects2.closeFinally(parseKit, e);
                    }
                }
                Objects2.closeFinally(parseKit, null);
                return sequence;
            case 1:
                LivePacketHandler livePacketHandler = (LivePacketHandler) this.target;
                Envelope envelope = (Envelope) this.payload;
                Map.Entry receipt = (Map.Entry) obj;
                receipt.getClass();
                // True only when the receipt envelope's sender header equals the handler's
                // keyHolder and its session header matches the captured envelope's session header.
                return Objects2.areEqual(((Envelope) receipt.getValue()).headers.get("sender"), (String) livePacketHandler.keyHolder) && Objects2.areEqual(((Envelope) receipt.getValue()).headers.get("session"), envelope.headers.get("session"));
            case 2:
                RelayTask relayTask = (RelayTask) this.target;
                ControlSocialLiveBackend controlSocialLiveBackend = (ControlSocialLiveBackend) this.payload;
                ManagedSession managedSession = (ManagedSession) obj;
                managedSession.getClass();
                return relayTask.dispatch(controlSocialLiveBackend, managedSession);
            case 3:
                ImportSession importSession = (ImportSession) this.target;
                String str2 = (String) this.payload;
                SecureVault secureVault = (SecureVault) obj;
                int i2 = DraraNexAccountActivity.INITIAL_FLAGS;
                secureVault.getClass();
                // The import step runs while holding the vault's monitor, so it cannot interleave
                // with other code synchronized on the same vault; StepDispatcher kind 4 carries
                // the vault and the captured string.
                synchronized (secureVault) {
                    runLocked = importSession.execute(new StepDispatcher(secureVault, str2, 4));
                }
                return runLocked;
            case 4:
                RecoveryDocumentManager recoveryDocumentManager = (RecoveryDocumentManager) this.target;
                RecoveryToken recoveryToken = (RecoveryToken) this.payload;
                SecureVault secureVault2 = (SecureVault) obj;
                int i3 = DraraNexAccountActivity.INITIAL_FLAGS;
                secureVault2.getClass();
                try {
                    // The recovery file for the default store must be current, or
                    // IllegalStateException RECOVERY_FILE_NOT_CURRENT is thrown; the outer finally
                    // closes the token on every path, including a failing openDefaultStore.
                    if (recoveryDocumentManager.buildUiState(secureVault2.openDefaultStore(null)).fileCurrent) {
                        synchronized (secureVault2) {
                            try {
                                runLocked = secureVault2.runLocked(new ActionTask(secureVault2, recoveryToken, 7));
                            } finally {
                                recoveryToken.close();
                            }
                        }
                        return runLocked;
                    }
                    throw new IllegalStateException("RECOVERY_FILE_NOT_CURRENT");
                } finally {
                    recoveryToken.close();
                }
            case 5:
                DraraNexAccountActivity draraNexAccountActivity = (DraraNexAccountActivity) this.target;
                ArrayList options = (ArrayList) this.payload;
                View view = (View) obj;
                int i4 = DraraNexAccountActivity.INITIAL_FLAGS;
                view.getClass();
                // The view is only checked for null; the word cards are animated with the captured
                // options list.
                DraraNexAccountActivity.animateWordCards(draraNexAccountActivity, options);
                return Unit.INSTANCE;
            case 6:
                DraraNexAccountActivity draraNexAccountActivity2 = (DraraNexAccountActivity) this.target;
                Task rebuild = (Task) this.payload;
                View view2 = (View) obj;
                int i5 = DraraNexAccountActivity.INITIAL_FLAGS;
                view2.getClass();
                // A tap while the activity is busy is ignored, but the click still returns Unit.
                if (!draraNexAccountActivity2.busy) {
                    rebuild.run();
                }
                return Unit.INSTANCE;
            case 7:
                char[] passphrase = (char[]) this.target;
                byte[] passphraseBytes = (byte[]) this.payload;
                SecureVault secureVault3 = (SecureVault) obj;
                int i6 = DraraNexAccountActivity.INITIAL_FLAGS;
                secureVault3.getClass();
                // Inserts the captured passphrase chars and bytes as a vault record and returns
                // the vault's result.
                return secureVault3.insertRecord(passphrase, passphraseBytes);
            case 8:
                String id = (String) this.target;
                DraraNexActivity this_runWithLoading = (DraraNexActivity) this.payload;
                PrivateVault privateVault = (PrivateVault) obj;
                Set<String> set = DraraNexActivity.PAGE_NAMES;
                privateVault.getClass();
                // Retirement runs under the vault's monitor; the cache clearing after the block
                // runs outside it.
                synchronized (privateVault) {
                    id.getClass();
                    privateVault.checkNotClosing();
                    if (!ProtocolCodecs.isValidId(id)) {
                        throw new PrivateTableOperationException(StorageStatus.INVALID);
                    }
                    // An id that is already retired skips all vault changes, so a repeated call
                    // goes straight to cache clearing and the snapshot.
                    if (!privateVault.retired.containsKey(id)) {
                        if (!privateVault.objects.containsKey(id)) {
                            throw new PrivateTableOperationException(StorageStatus.NOT_FOUND);
                        }
                        // A withdrawn id is only flushed here, not fingerprinted or removed from
                        // the stored records.
                        if (privateVault.withdrawn.contains(id)) {
                            privateVault.flush();
                        } else {
                            // The old media's kind, title, size and sha256 are fingerprinted and
                            // stored with its order in a new retired map. The encoded state
                            // becomes the head of the batch, and every live record whose id field
                            // differs follows it, so the committed batch leaves out the retired
                            // object's record.
                            LinkedHashMap new_retired = privateVault.buildStateMap();
                            ImageSource2 old = ((MediaPayload) MapUtils.getValue(privateVault.objects, id)).media;
                            String computeFingerprint = ProtocolCodecs.computeFingerprint(old.kind, old.title, old.size, old.sha256);
                            long j = old.order;
                            new_retired.put(id, new RetiredRecord(j, computeFingerprint));
                            List fields = ListFactory.wrapList(PrivateVault.encodeState(privateVault.nextOrder, new_retired));
                            ArrayList<StoredRecord> liveObjects = privateVault.liveObjects();
                            ArrayList arrayList = new ArrayList();
                            for (StoredRecord oldRecord : liveObjects) {
                                if (!Objects2.areEqual(oldRecord.fields.get("id"), id)) {
                                    arrayList.add(oldRecord);
                                }
                            }
                            privateVault.commitBatch(ListUtil.plus(fields, arrayList));
                            // Compaction applies the new retired map only after the batch is
                            // committed.
                            privateVault.applyCompaction(new_retired);
                        }
                    }
                }
                Application application = this_runWithLoading.getApplication();
                application.getClass();
                TableController controller = ((DraraNexApplication) application).getCacheService();
                controller.generation.incrementAndGet();
                // Drop every cached "gift:" entry and close it.
                ConcurrentHashMap giftCache = controller.buffers;
                ArrayList giftEntries = new ArrayList();
                for (Object cached : giftCache.entrySet()) {
                    Object key = ((Map.Entry) cached).getKey();
                    if (((String) key).startsWith("gift:")) {
                        giftEntries.add(cached);
                    }
                }
                for (Object cached : giftEntries) {
                    Map.Entry giftEntry = (Map.Entry) cached;
                    String giftKey = (String) giftEntry.getKey();
                    SecureBuffer giftValue = (SecureBuffer) giftEntry.getValue();
                    // remove(key, value) drops the entry only if it still maps to the same buffer;
                    // the buffer is closed either way.
                    giftCache.remove(giftKey, giftValue);
                    giftValue.close();
                }
                controller.refreshState();
                // The snapshot is taken after the retirement and the cache refresh.
                return privateVault.snapshot();
            case 9:
                DraraNexActivity draraNexActivity = (DraraNexActivity) this.target;
                DocumentType documentType = (DocumentType) this.payload;
                ValuePair valuePair = (ValuePair) obj;
                Set<String> set2 = DraraNexActivity.PAGE_NAMES;
                valuePair.getClass();
                // The previous document bytes are zeroed before the pair's first element replaces
                // them; the pair's second element becomes the pending bitmap, and the screen is
                // rebuilt on the compose page.
                byte[] bArr = draraNexActivity.docBytes;
                if (bArr != null) {
                    Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                }
                draraNexActivity.docBytes = (byte[]) valuePair.first;
                draraNexActivity.pickerMedia = documentType;
                draraNexActivity.pendingBitmap = (Bitmap) valuePair.second;
                draraNexActivity.page = "compose";
                draraNexActivity.rebuildScreen();
                return Unit.INSTANCE;
            case 10:
                Task rebuild2 = (Task) this.target;
                DraraNexActivity this_navigate = (DraraNexActivity) this.payload;
                View view3 = (View) obj;
                Set<String> set3 = DraraNexActivity.PAGE_NAMES;
                view3.getClass();
                // The rebuild task runs before navigation to the about page.
                rebuild2.run();
                this_navigate.navigate("about");
                return Unit.INSTANCE;
            case 11:
                String str3 = (String) this.target;
                TextView status = (TextView) this.payload;
                String message = (String) obj;
                Set<String> set4 = DraraNexActivity.PAGE_NAMES;
                message.getClass();
                // The message is shown only when the captured string is null; otherwise the status
                // text is left as it is.
                if (str3 == null) {
                    status.setText(message);
                }
                return Unit.INSTANCE;
            case 12:
                DraraNexApplication this_startDefaultRelayRequest = (DraraNexApplication) this.target;
                ActionHandler action = (ActionHandler) this.payload;
                SecureVault secureVault4 = (SecureVault) obj;
                int i7 = DraraNexApplication.DEFAULT_FLAGS;
                secureVault4.getClass();
                AccountSnapshot accountSnapshot = secureVault4.openDefaultStore(null);
                // Same readiness rule as route attempts: no kit needed and status READY or
                // DORMANT. A failure is reported and null is returned rather than thrown.
                if (accountSnapshot.needsKit || !ByteArrays.asList(new KitState[]{KitState.READY, KitState.DORMANT}).contains(accountSnapshot.status)) {
                    ErrorReporter.report();
                    return null;
                }
                final String str4 = accountSnapshot.label;
                final Long l = accountSnapshot.expiresAt;
                if (str4 == null || l == null) {
                    ErrorReporter.report();
                    return null;
                }
                final long longValue = l.longValue();
                RelayRequest relayRequest = new RelayRequest(secureVault4, str4, longValue);
                // The request is submitted under label and expiry joined by a colon, so label abc
                // with expiry 1000 gives abc:1000. The trust-store action wraps the caller's
                // action with the snapshot and the request.
                return this_startDefaultRelayRequest.lifecycleGuard.submit(relayRequest, str4 + ":" + longValue, new TrustStoreAction(action, accountSnapshot, relayRequest));
            case 13:
                DraraNexApplication application2 = (DraraNexApplication) this.target;
                String str5 = (String) this.payload;
                TrustStore trustStore = (TrustStore) obj;
                int i8 = DraraNexApplication.DEFAULT_FLAGS;
                trustStore.getClass();
                List entries = trustStore.listEntries();
                TrustStateHolder trustStateHolder = application2.sessionLock;
                trustStateHolder.getClass();
                // The trust map is built from the listed entries before the holder's monitor is
                // taken.
                UnsavedWithdrawalCache trustMap = TrustStateHolder.buildTrustMap(entries);
                DualHolder lockHolder;
                synchronized (trustStateHolder) {
                    // An empty captured string clears z and fails with IllegalArgumentException
                    // Failed requirement while the holder is locked but before it is updated.
                    if (str5.length() <= 0) {
                        z = false;
                    }
                    if (z) {
                        trustStateHolder.update(trustMap, str5);
                        // After the update, each entry of the holder state's second map is copied,
                        // keeping only its lock, into an insertion-ordered map sized for that many
                        // entries; the listing pairs the original entries with a holder of this
                        // copy.
                        Map trustStates = (Map) ((DualHolder) trustStateHolder.state).second;
                        Map destination = new LinkedHashMap(Capacity.initialCapacity(trustStates.size()));
                        Iterator it = trustStates.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry next = (Map.Entry) it.next();
                            destination.put(next.getKey(), ((LockedRef) next.getValue()).lock);
                        }
                        lockHolder = new DualHolder(trustStateHolder, destination);
                    } else {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
                return new TrustListing(entries, lockHolder);
            case 14:
                DraraNexMeetingActivity draraNexMeetingActivity = (DraraNexMeetingActivity) this.target;
                EditText editText = (EditText) this.payload;
                View view4 = (View) obj;
                int i9 = DraraNexMeetingActivity.ZERO;
                view4.getClass();
                // The paste runs through runWithLoading under the tag meeting-open-paste, with
                // ActionTask kind 15 carrying the edit text and the activity.
                draraNexMeetingActivity.runWithLoading("meeting-open-paste", new ActionTask(editText, draraNexMeetingActivity, 15));
                return Unit.INSTANCE;
            case 15:
                InboxSession inboxSession = (InboxSession) this.target;
                RecoveryCoordinator readyChecker = (RecoveryCoordinator) this.payload;
                List accountRelayKeys = (List) obj;
                accountRelayKeys.getClass();
                ServiceSession peerChecker = inboxSession.peerChecker;
                inboxSession.usable();
                List<AccountInboxCloseKey> listClosePriorityRelays = inboxSession.listRecords();
                ArrayList arrayList2 = new ArrayList(CollectionUtil.sizeOrDefault(listClosePriorityRelays));
                for (AccountInboxCloseKey relayKey : listClosePriorityRelays) {
                    arrayList2.add(relayKey.toKeyString());
                }
                // Keys of relays already in the inbox's close records are collected as strings so
                // candidates can be skipped by key.
                Set keySet = ListUtil.toSet(arrayList2);
                List finished = new ArrayList();
                List list = new ArrayList();
                // A candidate is kept only if its key string is not yet recorded and the peer
                // checker holds an entry for its account id and a copy of its first salt.
                for (Object priorityRelay : accountRelayKeys) {
                    AccountInboxCloseKey priorityRelay2 = (AccountInboxCloseKey) priorityRelay;
                    if (!keySet.contains(priorityRelay2.toKeyString())) {
                        String str6 = priorityRelay2.accountId;
                        byte[] bArr3 = priorityRelay2.saltOne;
                        byte[] copyOf = Arrays.copyOf(bArr3, bArr3.length);
                        if (peerChecker.containsEntry(str6, copyOf)) {
                            list.add(priorityRelay);
                        }
                    }
                }
                List selectPollBatch;
                if (list.isEmpty()) {
                    selectPollBatch = EmptyList.INSTANCE;
                } else {
                    // Poll at most two candidates, rotating through them across calls.
                    int batchSize = Math.min(2, list.size());
                    ArrayList batch = new ArrayList(batchSize);
                    for (int pick = 0; pick < batchSize; pick++) {
                        // pollCursor advances once per pick and is taken modulo the candidate
                        // count. With three candidates and cursor 4, the picks are indexes 1 and 2
                        // and the cursor ends at 6; with one candidate only one pick is made.
                        batch.add((AccountInboxCloseKey) list.get((int) (inboxSession.pollCursor++ % list.size())));
                    }
                    selectPollBatch = batch;
                }
                for (AccountInboxCloseKey relayKey2 : (List<AccountInboxCloseKey>) selectPollBatch) {
                    try {
                        String str7 = relayKey2.accountId;
                        byte[] bArr4 = relayKey2.saltOne;
                        byte[] copyOf2 = Arrays.copyOf(bArr4, bArr4.length);
                        byte[] bArr5 = relayKey2.saltTwo;
                        byte[] copyOf3 = Arrays.copyOf(bArr5, bArr5.length);
                        byte[] bArr6 = relayKey2.keyMaterial;
                        byte[] copyOf4 = Arrays.copyOf(bArr6, bArr6.length);
                        // Each read is given fresh copies of both salts and the key material
                        // rather than the key's own arrays.
                        runLocked = peerChecker.invokeSerialized(str7, new ReadRequest(0, copyOf2, copyOf3, copyOf4), inboxSession.notifier);
                    } catch (Throwable th) {
                        // Any throwable from a read becomes a Failure and then null, so one
                        // failing relay does not stop the others from being polled.
                        runLocked = new Failure(th);
                    }
                    if (runLocked instanceof Failure) {
                        runLocked = null;
                    }
                    // A relay counts as finished when it answers with a NamedByteArray or is
                    // denied with DENIED or GONE; other denials and null results leave it for a
                    // later poll.
                    if (((RecoveryRelayResponse) runLocked) instanceof NamedByteArray) {
                        finished.add(relayKey2);
                    } else if (((RecoveryRelayResponse) runLocked) instanceof DeniedResponse && ByteArrays.asList(new RemoteErrorCode[]{RemoteErrorCode.DENIED, RemoteErrorCode.GONE}).contains(((DeniedResponse) runLocked).code)) {
                        finished.add(relayKey2);
                    }
                }
                if (!finished.isEmpty()) {
                    // Any finished relay resets the coordinator's retry delay to zero.
                    readyChecker.retryDelay = 0L;
                }
                return finished;
            case 16:
                DraraNexRelayClient this_connect = (DraraNexRelayClient) this.target;
                RelayConnection connection = (RelayConnection) this.payload;
                Unit it2 = (Unit) obj;
                // When the client is no longer available, the new connection is closed before
                // failWith reports REVOKED.
                if (this_connect.isAvailable()) {
                    return connection;
                }
                connection.close();
                RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
                throw null;
            case 17:
                DraraNexRelaysActivity activity = (DraraNexRelaysActivity) this.target;
                String list2 = (String) this.payload;
                ViewState relay = (ViewState) obj;
                int i10 = DraraNexRelaysActivity.defaultFlags;
                relay.getClass();
                AccountSnapshot snapshot = relay.account;
                activity.relayState = relay;
                // The three pending requests are each read and cleared before handling, so none is
                // replayed on a later update. Only the first non-null one, in the order import,
                // meeting link, retry, is acted on.
                PickedAccount pickedAccount = activity.pendingImport;
                activity.pendingImport = null;
                ScanResult scanResult = activity.pendingMeetingLink;
                activity.pendingMeetingLink = null;
                Challenge2 challenge = activity.pendingRetry;
                activity.pendingRetry = null;
                if (pickedAccount != null || scanResult != null || challenge != null) {
                    try {
                        if (pickedAccount != null) {
                            Challenge2 challenge2 = pickedAccount.account;
                            challenge2.bind(snapshot);
                            // Imports verify with false and meeting links with true, and each
                            // passes its own follow-up task.
                            activity.verifyRelay(challenge2, false, new ActionTask(activity, pickedAccount, 21));
                        } else if (scanResult != null) {
                            Challenge2 challenge3 = scanResult.account;
                            challenge3.bind(snapshot);
                            RelayLink parseRelayOwnerUrl = RelayProtocol2.parseRelayOwnerUrl(scanResult.link);
                            activity.verifyRelay(challenge3, true, new DispatchTask6(13, parseRelayOwnerUrl));
                        } else if (challenge != null) {
                            challenge.bind(snapshot);
                            activity.renderList(null);
                            activity.openDocumentPicker();
                        }
                    } catch (RelaySetupChangedException setupChanged) {
                        activity.renderList(null);
                        activity.showError(new RelaySetupChangedException());
                    } catch (Exception failure) {
                        activity.renderList(null);
                        activity.showError(failure);
                    }
                    return Unit.INSTANCE;
                }
                // With nothing pending, the list is rendered with the captured string, and import
                // mode is cleared before the owner QR flow starts, so that flow starts once.
                activity.renderList(list2);
                if (activity.importMode) {
                    activity.importMode = false;
                    activity.startOwnerQr();
                }
                return Unit.INSTANCE;
            case 18:
                ConnectionRegistry registry = (ConnectionRegistry) this.target;
                ConnectionOwner owner = (ConnectionOwner) this.payload;
                String relayId = (String) obj;
                relayId.getClass();
                ConnectionEntry registered = (ConnectionEntry) registry.connections.get(relayId);
                // The connection is stopped only when the registered entry still belongs to the
                // captured owner, so another owner's connection for the same relay id keeps
                // running.
                if (registered != null && registered.owner == owner) {
                    registered.handle().stop();
                }
                return Unit.INSTANCE;
            case 19:
                NoteWaitGroup conditionHost = (NoteWaitGroup) this.target;
                NoteClient client = (NoteClient) this.payload;
                NoteSession waiter = (NoteSession) obj;
                waiter.getClass();
                // The waiter and the client are removed before the lock is released.
                conditionHost.waiters.remove(waiter);
                conditionHost.handlers.remove(client);
                conditionHost.lock.release();
                return Unit.INSTANCE;
            case 20:
                LinearLayout view5 = (LinearLayout) this.target;
                DraraNexTavoloActivity this_hideScaleAway = (DraraNexTavoloActivity) this.payload;
                float animatedValue = ((Float) obj).floatValue();
                int i11 = DraraNexTavoloActivity.DEFAULT_ZERO;
                // Progress is remapped so that 0.84 gives 0 and 0.98 gives 1, clamped outside that
                // range, then smoothed with 3a*a minus 2a*a*a. For a value of 0.91, a is 0.5 and
                // the eased value is 0.5, which gives alpha 0.5, a downward offset of half of
                // dp(6) and a scale of 0.99.
                float alpha = FieldElement.clamp((animatedValue - 0.84f) / 0.14f, 0.0f, 1.0f);
                float f = alpha * alpha * (3.0f - (2.0f * alpha));
                view5.setAlpha(f);
                view5.setTranslationY((1.0f - f) * this_hideScaleAway.dp(6));
                view5.setScaleX((f * 0.02f) + 0.98f);
                // scaleY copies scaleX so the view scales evenly.
                view5.setScaleY(view5.getScaleX());
                return Unit.INSTANCE;
            case 21:
                DraraNexTavoloActivity draraNexTavoloActivity = (DraraNexTavoloActivity) this.target;
                ArrayList arrayList3 = (ArrayList) this.payload;
                Participant participant = (Participant) obj;
                int i12 = DraraNexTavoloActivity.DEFAULT_ZERO;
                participant.getClass();
                // Any previous card binder is closed and replaced before the new one is checked; a
                // binder that is not ready is closed at once.
                Session3 session3 = draraNexTavoloActivity.cardBinder;
                if (session3 != null) {
                    session3.close();
                }
                Session3 session32 = new Session3(draraNexTavoloActivity);
                draraNexTavoloActivity.cardBinder = session32;
                if (session32.isReady()) {
                    session32.start(CborCodec.bindCallbacks(draraNexTavoloActivity, new CaseTask(draraNexTavoloActivity, participant, arrayList3, session32, 2)));
                } else {
                    session32.close();
                }
                return Unit.INSTANCE;
            case 22:
                Session3 session = (Session3) this.target;
                ImageSource2 currentRecord = (ImageSource2) this.payload;
                PrivateVault it3 = (PrivateVault) obj;
                int i13 = DraraNexTavoloActivity.DEFAULT_ZERO;
                it3.getClass();
                // Object bytes are read only while the session is open; otherwise it fails with an
                // illegal state, Check failed.
                if (session.isOpen()) {
                    runLocked = it3.readObjectBytes(currentRecord);
                } else {
                    ThrowHelpers.throwIllegalState("Check failed.");
                    runLocked = null;
                }
                return runLocked;
            case 23:
                ControlAuth controlAuth = (ControlAuth) this.target;
                Transform transform = (Transform) this.payload;
                Boolean it4 = (Boolean) obj;
                it4.getClass();
                int i14 = DraraNexTavoloActivity.DEFAULT_ZERO;
                // The boolean is forwarded only when the auth check allows it; the isAllowed
                // result is cast to Boolean.
                if (((Boolean) controlAuth.isAllowed()).booleanValue()) {
                    transform.dispatch(it4);
                }
                return Unit.INSTANCE;
            case 24:
                Task rebuild3 = (Task) this.target;
                DraraNexTavoloActivity this_hideScaleAway2 = (DraraNexTavoloActivity) this.payload;
                View view6 = (View) obj;
                int i15 = DraraNexTavoloActivity.DEFAULT_ZERO;
                view6.getClass();
                rebuild3.run();
                // The table event runs after 360 ms when animators are enabled, or with no delay
                // when system animations are off.
                this_hideScaleAway2.mainHandler.postDelayed(new TableEventTask(this_hideScaleAway2, 0), ValueAnimator.areAnimatorsEnabled() ? 360L : 0L);
                return Unit.INSTANCE;
            case 25:
                DraraNexTavoloActivity this_removeCardLocally = (DraraNexTavoloActivity) this.target;
                CardRemovalInfo card = (CardRemovalInfo) this.payload;
                View view7 = (View) obj;
                int i16 = DraraNexTavoloActivity.DEFAULT_ZERO;
                view7.getClass();
                // The card id is marked as seen, the expanded view is dismissed with true, and a
                // message is shown.
                this_removeCardLocally.seenCards.add(card.cardId);
                this_removeCardLocally.dismissExpanded(true);
                this_removeCardLocally.showMessage("Resta sul tavolo ancora per poco: puoi ripensarci");
                return Unit.INSTANCE;
            case 26:
                String str8 = (String) this.target;
                SocialTableSnapshot snapshot2 = (SocialTableSnapshot) this.payload;
                Entry writer = (Entry) obj;
                int i17 = DraraNexTavoloActivity.DEFAULT_ZERO;
                writer.getClass();
                String str9 = writer.id;
                // A writer id equal to the captured id is shown as tu; any other id gets its alias
                // from the snapshot.
                return str9.equals(str8) ? "tu" : snapshot2.aliasFor(str9);
            case 27:
                TaggedCallback taggedCallback = (TaggedCallback) this.target;
                String str10 = (String) this.payload;
                SocialNoteOutbox socialNoteOutbox = (SocialNoteOutbox) obj;
                // z stays true for a null outbox or for one whose note id matches the captured id,
                // so the mutation's flag is true only for a non-null outbox with a different note.
                if (socialNoteOutbox != null && !socialNoteOutbox.noteId.equals(str10)) {
                    z = false;
                }
                taggedCallback.invoke(new NoteMutation(socialNoteOutbox, !z));
                return Unit.INSTANCE;
            case 28:
                return readObjectCopy(obj);
            case 30:
                // A received body's handler (target) reads it against the ready peer's (obj) control session.
                return ((Action2) this.target).invoke(((PeerConnection) obj).session);
            case 29:
                // The recovery kit of the store (target), sealed with the seed (obj) of the words given.
                return ((RecoveryKitStore) this.target).exportKit((byte[]) obj);
            default:
                TableController this_launchRelayRequest = (TableController) this.target;
                AccountSnapshot snapshot3 = (AccountSnapshot) this.payload;
                String connId = (String) obj;
                connId.getClass();
                DraraNexApplication draraNexApplication = this_launchRelayRequest.app;
                String str11 = snapshot3.label;
                // Label and expiry are both required, and a null in either fails with Required
                // value was null; the relay request then starts in foreground mode for the given
                // connection id.
                if (str11 != null) {
                    Number number = snapshot3.expiresAt;
                    if (number != null) {
                        long relayExpiry = number.longValue();
                        int i18 = DraraNexApplication.DEFAULT_FLAGS;
                        return draraNexApplication.startRelayRequest(connId, str11, relayExpiry, SessionMode.FOREGROUND);
                    }
                }
                ThrowHelpers.throwIllegalState("Required value was null.");
                return null;
        }
    }
}
