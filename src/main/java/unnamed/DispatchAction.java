/*
 * A single Action2 whose dispatch runs one of fifteen behaviours chosen by kind. Each behaviour
 * reads first, second and third as its captured values and the dispatch argument as its input. The
 * branches cover page updates, image encoding, dialog dismissal, byte mapping with wiping, guarded
 * transport writes, recovery inbox handling, sealed capsule exchange, relay lease and channel
 * bookkeeping, and a one-shot completion callback. Each branch casts the captured values to the
 * types it expects, so a kind must be built with matching arguments. Several branches end in
 * Errors.failWith followed by throw null instead of returning a value.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatchAction implements Action2 {
    /**
     * Selects the branch in dispatch: 0 to 13 each pick their own case, and any other value takes
     * the default completion callback.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The argument order differs from the field order: the selector comes last.
     */
    public DispatchAction(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final Object dispatch(Object input) {
        // Stays null unless a branch assigns it, so cases 0 and 6 return null on their no-match
        // and unresolved-service paths.
        Object obj = null;
        ConnectionErrorCode errorCode6 = ConnectionErrorCode.REVOKED;
        UnitType unit = UnitType.a;
        Object obj3 = this.third;
        Object obj2 = this.second;
        Object obj4 = this.first;
        switch (this.kind) {
            // Input is a page. The branch returns a copy with the session's entry set in extras,
            // or null when the title differs from the handle's circle or no present person matches
            // the session name.
            case 0: {
                LiveTableHandle liveTableHandle = (LiveTableHandle) obj4;
                SessionRecord sessionRecord = (SessionRecord) obj2;
                ArrayList arrayList = (ArrayList) obj3;
                TavoloPage tavoloPage = (TavoloPage) input;
                tavoloPage.getClass();
                String str = (String) liveTableHandle.backend.header.circle;
                String str2 = sessionRecord.name;
                str2.getClass();
                if (Objects2.safeEquals(tavoloPage.title, str)) {
                    List list = tavoloPage.actions;
                    if (list == null || !list.isEmpty()) {
                        Iterator it = list.iterator();
                        TavoloPerson tavoloPerson;
                        // Scans actions until it finds a person whose id is the session name and
                        // who is present; running out of people returns null and leaves the page
                        // unchanged.
                        do {
                            if (!it.hasNext()) {
                                return obj;
                            }
                            tavoloPerson = (TavoloPerson) it.next();
                        } while (!tavoloPerson.personId.equals(str2) || !tavoloPerson.present);
                        Map map = tavoloPage.extras;
                        map.getClass();
                        Map singletonMap;
                        // An empty extras map becomes a one-entry singleton map. Otherwise a
                        // LinkedHashMap copy keeps the existing order and put replaces any earlier
                        // list under the same name, e.g. extras {a, b} plus name b gives {a, b}
                        // with b's list replaced.
                        if (map.isEmpty()) {
                            singletonMap = Collections.singletonMap(str2, arrayList);
                            singletonMap.getClass();
                        } else {
                            AbstractMap linkedMap = new LinkedHashMap(map);
                            linkedMap.put(str2, arrayList);
                            singletonMap = linkedMap;
                        }
                        obj = TavoloPage.copy(tavoloPage, null, null, null, null, null, null, null, singletonMap, null, false, null, null, null, null, null, 130815);
                    }
                }
                return obj;
            }
            // Classifies the image and stores the kind in slot so the caller can see it. A photo
            // first tries encodeScaled; any other kind, or a photo whose scaled encoding returns
            // null, falls back to encodePng with the stored kind and its own numeric argument.
            case 1:
                Slot slot = (Slot) obj4;
                ImageSource imageSource = (ImageSource) obj2;
                MultiModeCodec multiModeCodec = (MultiModeCodec) obj3;
                BufferHandle image = (BufferHandle) input;
                image.getClass();
                ScanPhotoKind scanPhotoKind = Utils.binarizeBitmap(imageSource, image, null, (TaskSupplier) multiModeCodec.primary);
                slot.value = scanPhotoKind;
                if (scanPhotoKind.photo) {
                    byte[] encodeScaled = multiModeCodec.encodeScaled(imageSource, 49152);
                    if (encodeScaled != null) {
                        return encodeScaled;
                    }
                }
                Object obj6 = slot.value;
                if (obj6 == null) {
                    Objects2.throwNullParameter("kind");
                    throw null;
                }
                return multiModeCodec.encodePng(image, (ScanPhotoKind) obj6, 65536);
            // Click handler whose input view is only null-checked. A dead activity skips
            // everything. dismissed is set before the supplier runs, so a second click, even one
            // made from inside the supplier, does nothing. themeSettings is stored as the callback
            // before the supplier is invoked.
            case 2:
                DialogController dialogController = (DialogController) obj4;
                ThemeSettings themeSettings = (ThemeSettings) obj2;
                KotlinFunction0 supplier = (KotlinFunction0) obj3;
                ((View) input).getClass();
                if (!dialogController.dismissed && dialogController.isActivityAlive()) {
                    dialogController.dismissed = true;
                    dialogController.callback = themeSettings;
                    supplier.a();
                }
                return unit;
            // Fetches bytes from byteSource for the input, maps them with byteMapper, and both
            // records the result in slot2 and returns it.
            case 3:
                Action2 byteSource = (Action2) obj4;
                BinaryOperation byteMapper = (BinaryOperation) obj2;
                Slot slot2 = (Slot) obj3;
                byte[] bArr = (byte[]) byteSource.invoke(input);
                try {
                    byte[] bArr2 = (byte[]) byteMapper.apply(input, bArr);
                    slot2.value = bArr2;
                    return bArr2;
                } finally {
                    // The intermediate bytes are wiped in finally whether the mapper succeeds or
                    // throws; the returned bytes are not wiped here because they leave the branch.
                    ByteArrays.wipe(bArr);
                }
            // Sends bArr3 over the transport's connection only when the transport is active and
            // supplier2 yields true; otherwise the branch fails with REVOKED.
            case 4: {
                Disposable transport2 = (Disposable) obj4;
                Task supplier2 = (Task) obj2;
                byte[] bArr3 = (byte[]) obj3;
                CompletableFuture completableFuture = (CompletableFuture) input;
                completableFuture.getClass();
                boolean alive = transport2.isActive();
                StreamConnection session = transport2.connection;
                if (alive) {
                    Object outcome;
                    // A throwing supplier is wrapped in FailedResult, which the check below reads
                    // as false, so the exception becomes the REVOKED failure instead of escaping.
                    try {
                        outcome = supplier2.a();
                    } catch (Throwable th) {
                        outcome = new FailedResult(th);
                    }
                    Boolean bool = Boolean.FALSE;
                    if ((Boolean) (outcome instanceof FailedResult ? bool : outcome)) {
                        session.keyring.getClass();
                        WireBuffer buffer;
                        // Zero-length input uses the shared EMPTY buffer instead of allocating a
                        // heap buffer.
                        if (bArr3.length == 0) {
                            buffer = WireBuffers.EMPTY;
                        } else {
                            WireAllocator allocator = WireBuffers.ALLOCATOR;
                            buffer = new HeapWireBuffer(WireBuffers.ALLOCATOR, bArr3, bArr3.length);
                        }
                        Channel3 channel3 = session.connection.writer;
                        Callback3 callback3NewPromise = channel3.newPromise();
                        channel3.write(buffer, true, callback3NewPromise);
                        ((CallbackPromise) callback3NewPromise).addListener(new ValidationCallback(bArr3, transport2, completableFuture, supplier2));
                        return unit;
                    }
                }
                Errors.failWith(errorCode6);
                throw null;
            }
            // Forwards the captured set and list, together with the input supplier, to
            // requestOpener.open.
            case 5:
                RequestOpener requestOpener = (RequestOpener) obj4;
                Set set = (Set) obj2;
                ArrayList arrayList2 = (ArrayList) obj3;
                KotlinFunction0 supplier3 = (KotlinFunction0) input;
                supplier3.getClass();
                return requestOpener.open(set, arrayList2, supplier3);
            // Input is received record bytes. The branch returns Boolean true or false, or null
            // when the proposal's service origin cannot be resolved.
            case 6: {
                InboxSweeper recordStore = (InboxSweeper) obj4;
                String str3 = (String) obj2;
                RecoveryWriteGrantEntry recoveryWriteGrantEntry = (RecoveryWriteGrantEntry) obj3;
                byte[] bArr4 = (byte[]) input;
                bArr4.getClass();
                boolean result = false;
                // findBy, given a PairAction over the bytes and grant entry, looks for a matching
                // proposal; a null result sends the bytes to open exchanges instead.
                RecoveryReturnProposal parsedRecord = recordStore.findBy(new PairAction(bArr4, recoveryWriteGrantEntry, 11));
                if (parsedRecord == null) {
                    Iterable values = recordStore.records.values();
                    values.getClass();
                    ArrayList arrayList3 = new ArrayList();
                    // Only non-private contexts whose label equals the inbox name are candidates.
                    for (Object value : values) {
                        ExchangeContext exchangeContext = (ExchangeContext) value;
                        if (!exchangeContext.isPrivate && exchangeContext.label.equals(str3)) {
                            arrayList3.add(value);
                        }
                    }
                    if (!arrayList3.isEmpty()) {
                        int size = arrayList3.size();
                        int index = 0;
                        ExchangeContext exchangeContext2;
                        // Candidates are tried in list order, and the first successful tryInsert
                        // ends the loop with true. If all of them refuse, or none matched, the
                        // result stays false.
                        do {
                            if (index >= size) {
                                return result;
                            }
                            exchangeContext2 = (ExchangeContext) arrayList3.get(index);
                            index++;
                            exchangeContext2.getClass();
                        } while (!recordStore.tryInsert(exchangeContext2, bArr4));
                        result = true;
                    }
                } else {
                    InboxGrantBasis basis = recordStore.basis;
                    InboxSweeper recordStore2 = (InboxSweeper) basis.tertiary.target;
                    DualHolder dualHolder = (DualHolder) basis.secondary.invoke();
                    RecoveryInboxRecord recoveryInboxRecordLoadInbox = basis.loadInbox(str3);
                    RecoveryWriteGrantEntry recoveryWriteGrantEntryLoadGrant;
                    // The inbox record is passed to closeSuppressed on both paths: with the thrown
                    // failure when loadGrant throws, and with null after success.
                    try {
                        recoveryWriteGrantEntryLoadGrant = basis.loadGrant(str3, recoveryInboxRecordLoadInbox, dualHolder);
                    } catch (Throwable th6) {
                        try {
                            throw th6;
                        } finally {
                            Objects2.closeSuppressed(recoveryInboxRecordLoadInbox, th6);
                        }
                    }
                    Objects2.closeSuppressed(recoveryInboxRecordLoadInbox, null);
                    SessionKeyHolder sessionKeyHolder = new SessionKeyHolder(recoveryWriteGrantEntryLoadGrant, parsedRecord);
                    RecoveryReturnProposal parsedRecord2 = (RecoveryReturnProposal) sessionKeyHolder.target;
                    RecoveryServiceOrigin recoveryServiceOriginResolveMeta = Clamp.resolveMeta(dualHolder, parsedRecord2.header.getMeeting().serviceId);
                    // An unresolvable meeting service is logged as a SERVICE error, and the branch
                    // returns null.
                    if (recoveryServiceOriginResolveMeta == null) {
                        Diagnostics.error(SyncStatus.SERVICE);
                        return obj;
                    }
                    RecoveryServiceOrigin recoveryServiceOriginResolveMeta2 = Clamp.resolveMeta(dualHolder, parsedRecord2.quinary.serviceId);
                    // The origin is kept only when the proposal's second service id resolves to
                    // the same service id. Otherwise it is nulled, and the whole write block below
                    // is skipped while the branch still returns true.
                    if (recoveryServiceOriginResolveMeta2 == null || !Objects2.safeEquals(recoveryServiceOriginResolveMeta.serviceId, recoveryServiceOriginResolveMeta2.serviceId)) {
                        recoveryServiceOriginResolveMeta = null;
                    }
                    // Leaves the block early when a matching connection is already recorded.
                    checkExisting: {
                        if (recoveryServiceOriginResolveMeta != null) {
                            String str4 = recoveryServiceOriginResolveMeta.serviceId;
                            if (((Basis) dualHolder.second).isAllowedKey(str4) && !recordStore2.isConsumed(sessionKeyHolder, false)) {
                                // A 32-character prefix of the signature's hex string keys the
                                // done-marker check, the records map and the "received-" entry
                                // name.
                                String strPrefixHex = StringUtils.take(32, ExceptionUtil.hexOf(sessionKeyHolder.getSignature()));
                                // Proposals already marked done or already recorded are skipped,
                                // so a repeated delivery does not write the entry twice.
                                if (!basis.hasDoneMarker(strPrefixHex) && !recordStore2.records.containsKey(strPrefixHex)) {
                                    String strHexOf = ExceptionUtil.hexOf(((RecoveryAccountDescriptor) parsedRecord2.secondary.second).keyOne.digest());
                                    Context context = recordStore2.config;
                                    SecureVault vault = recordStore2.lockedViews;
                                    Basis basis2 = (Basis) recordStore2.keyring.current().second;
                                    // Connections are read through a temporary IndexHost, which is
                                    // closed on both paths, as the inbox record is above.
                                    IndexHost indexHost = new IndexHost(context, vault, null);
                                    ArrayList arrayListCollectConnections;
                                    try {
                                        arrayListCollectConnections = indexHost.collectConnections(basis2);
                                    } catch (Throwable th4) {
                                        try {
                                            throw th4;
                                        } finally {
                                            Objects2.closeSuppressed(indexHost, th4);
                                        }
                                    }
                                    Objects2.closeSuppressed(indexHost, null);
                                    if (!arrayListCollectConnections.isEmpty()) {
                                        int size = arrayListCollectConnections.size();
                                        int index = 0;
                                        while (index < size) {
                                            MeetingConnection meetingConnection = (MeetingConnection) arrayListCollectConnections.get(index);
                                            index++;
                                            // A match needs all three of these: a session id equal
                                            // to the hex digest of keyOne, a note equal to the
                                            // service id, and an end time equal to the proposal's
                                            // primary value. One match is enough to skip the
                                            // write.
                                            if (meetingConnection.sessionId.equals(strHexOf) && Objects2.safeEquals(meetingConnection.note, str4) && meetingConnection.endTime == parsedRecord2.primary.value) {
                                                break checkExisting;
                                            }
                                        }
                                    }
                                    // The entry payload is a CBOR map holding the inbox name as
                                    // text and the raw proposal payload as a byte string.
                                    ValuePair[] fields = new ValuePair[2];
                                    fields[0] = new ValuePair("inbox", new CborText(str3));
                                    byte[] payload = parsedRecord.getPayload();
                                    fields[1] = new ValuePair("proposal", new CborByteString(payload));
                                    byte[] bArrEncodeCbor = TableProtocol.encodeCbor(ExceptionUtil.toCborMap(fields), ExceptionUtil.encodeOptions);
                                    try {
                                        basis.primary.writeEntry("received-" + strPrefixHex, bArrEncodeCbor, new Setter(8));
                                    } finally {
                                        // The encoded entry is zeroed after writeEntry whether it
                                        // succeeds or throws; handleGrantReturn runs only after a
                                        // successful write.
                                        Arrays.fill(bArrEncodeCbor, 0, bArrEncodeCbor.length, (byte) 0);
                                    }
                                    basis.handleGrantReturn(strPrefixHex, str3, sessionKeyHolder);
                                }
                            }
                        }
                    }
                    // Reached both after a write and when a check inside the block skipped it, so
                    // true here does not by itself mean an entry was written.
                    result = true;
                }
                obj = result;
                return obj;
            }
            // Seals bArr5 and the input into a reciprocal exchange capsule and parses it with
            // ReciprocalProof.parseResponse. RecoveryWireException propagates; any other exception
            // is reported as a SCHEMA rejection and yields null.
            case 7:
                byte[] bArr5 = (byte[]) obj4;
                ExchangeContext exchangeContext3 = (ExchangeContext) obj2;
                RecoveryExchangeHandle sessionHandle = (RecoveryExchangeHandle) obj3;
                byte[] bArr6 = (byte[]) input;
                bArr6.getClass();
                byte[] capsulePrefix = ExchangeCapsule.PREFIX;
                SessionKeyHolder sessionKeyHolder2 = exchangeContext3.session;
                byte[] bArrBytes = sessionHandle.challenge.owner.source.bytes();
                try {
                    // The owner's key bytes are applied to a copy of the session holder using a
                    // copy of those bytes, so exchangeContext3.session itself is never passed to
                    // applyKeyBytes.
                    SessionKeyHolder sessionKeyHolderCopy = sessionKeyHolder2.copy();
                    byte[] bArrCopyOf = Arrays.copyOf(bArrBytes, bArrBytes.length);
                    Objects2.applyKeyBytes(sessionKeyHolderCopy, bArrCopyOf);
                    RecoveryAccountDescriptor key2 = (RecoveryAccountDescriptor) ((RecoveryReturnProposal) sessionKeyHolderCopy.target).secondary.second;
                    byte[] bArr7 = ExchangeCapsule.PREFIX;
                    // The same PREFIX serves as the sealing prefix and as a derivation input; the
                    // string constants are the labels given to key derivation and to sealing.
                    byte[] bArrBuildSealedMessage = Objects2.sealCapsule(bArr5, bArr6, key2, bArr7, Objects2.deriveKey(bArr7, "RECIPROCAL_POP_RESPONSE", key2, sessionKeyHolderCopy), "INPERSON-RECOVERY-RECIPROCAL-EXCHANGE/1", 1, "RECOVERY_RECIPROCAL_EXCHANGE_CAPSULE");
                    try {
                        RecoveryReciprocalResponse parseResponse = ReciprocalProof.parseResponse(sessionKeyHolderCopy, bArrCopyOf, bArrBuildSealedMessage);
                        // The sealed message is zeroed whether parsing succeeds or fails; a parse
                        // failure then reaches the outer catch blocks.
                        Arrays.fill(bArrBuildSealedMessage, 0, bArrBuildSealedMessage.length, (byte) 0);
                        return parseResponse;
                    } catch (Throwable th8) {
                        Arrays.fill(bArrBuildSealedMessage, 0, bArrBuildSealedMessage.length, (byte) 0);
                        throw th8;
                    }
                } catch (RecoveryWireException e) {
                    throw e;
                } catch (Exception unused) {
                    ErrorReporter.report(RejectReason.SCHEMA);
                    return null;
                }
            // The version is read before the locked registry lookup, and the lease carries that
            // earlier value.
            case 8:
                RelayAccountBridge relayAccountBridge = (RelayAccountBridge) obj4;
                String str5 = (String) obj2;
                String str6 = (String) obj3;
                TrustStore trustStore = (TrustStore) input;
                trustStore.getClass();
                long j = relayAccountBridge.version.get();
                RelayServiceOwner relayServiceOwner = relayAccountBridge.relay;
                str6.getClass();
                return new RelayAccountRuntimeLease(relayAccountBridge, (Registry) relayServiceOwner.runLocked(new SwitchLambda(relayServiceOwner, trustStore, str5, str6, 13)), j);
            // Removes the finished handle from pendingHandles. The shared AtomicBoolean lets only
            // the first caller schedule the SlotRemovalTask; later handles only remove themselves.
            case 9:
                RelayClient relayClient = (RelayClient) obj4;
                AtomicBoolean atomicBoolean = (AtomicBoolean) obj2;
                FutureSlot futureSlot = (FutureSlot) obj3;
                Disposable transport22 = (Disposable) input;
                transport22.getClass();
                relayClient.pendingHandles.remove(transport22);
                if (atomicBoolean.compareAndSet(false, true)) {
                    RelayClient.runSafely(relayClient, new SlotRemovalTask(relayClient, futureSlot));
                }
                return unit;
            // Passes the input list to reconcile with the captured trust store and string.
            case 10:
                RelayServiceOwner relayServiceOwner2 = (RelayServiceOwner) obj4;
                TrustStore trustStore2 = (TrustStore) obj2;
                String str7 = (String) obj3;
                List list2 = (List) input;
                list2.getClass();
                relayServiceOwner2.reconcile(trustStore2, str7, list2);
                return unit;
            // Runs the supplier only while the registry is open and releaseIfExpired returns true
            // for its entry; otherwise the branch fails with REVOKED.
            case 11:
                Registry registry = (Registry) obj4;
                RelayServiceOwner relayServiceOwner3 = (RelayServiceOwner) obj2;
                KotlinFunction0 supplier4 = (KotlinFunction0) obj3;
                List list3 = (List) input;
                list3.getClass();
                if (!registry.closed && relayServiceOwner3.releaseIfExpired(registry.entry, list3)) {
                    return supplier4.a();
                }
                Errors.failWith(errorCode6);
                throw null;
            // Registers the closeable with the lease. A closed registry or a false
            // releaseIfExpired fails with REVOKED, and a lease already holding 128 channels fails
            // with CONFIG. In both failure cases the closeable is first added to the input list.
            case 12:
                Registry registry2 = (Registry) obj4;
                RelayServiceOwner relayServiceOwner4 = (RelayServiceOwner) obj2;
                Closeable1 closeable1 = (Closeable1) obj3;
                List list4 = (List) input;
                list4.getClass();
                boolean z2 = registry2.closed;
                RelayLease peerRecord = registry2.entry;
                AbstractCollection channels = peerRecord.channels;
                if (z2 || !relayServiceOwner4.releaseIfExpired(peerRecord, list4)) {
                    list4.add(closeable1);
                    Errors.failWith(errorCode6);
                    throw null;
                }
                // The check is >= 128, so with 127 channels the next one is accepted as the 128th
                // and the one after it fails.
                if (channels.size() >= 128) {
                    list4.add(closeable1);
                    Errors.failWith(ConnectionErrorCode.CONFIG);
                    throw null;
                }
                channels.add(closeable1);
                // On success the closeable goes into both the lease's channels and the registry's
                // pending collection, and the result of the pending add is returned.
                return registry2.pending.add(closeable1);
            // Click handler: clears the slot and sets the flag before running the supplier.
            case 13:
                Slot slot3 = (Slot) obj4;
                BooleanHolder booleanHolder = (BooleanHolder) obj2;
                KotlinFunction0 supplier5 = (KotlinFunction0) obj3;
                ((View) input).getClass();
                slot3.value = null;
                booleanHolder.flag = true;
                supplier5.a();
                return unit;
            // Completion callback in which the AtomicBoolean lets only the first completion act. A
            // null throwable marks the tracker running and schedules it. Otherwise, if root
            // accepts the throwable, it is kept as the first failure; failing that, it is
            // submitted as a DispatchTask when the publicKey supplier allows it and the roster
            // contains str8.
            default:
                AtomicBoolean atomicBoolean2 = (AtomicBoolean) obj4;
                SlhDsaSigner taskTracker = (SlhDsaSigner) obj2;
                String str8 = (String) obj3;
                Throwable th9 = (Throwable) input;
                if (atomicBoolean2.compareAndSet(false, true)) {
                    if (th9 == null) {
                        ((AtomicBoolean) taskTracker.running).set(true);
                        taskTracker.scheduleTask();
                    } else if (((Boolean) ((TaskMapper) taskTracker.root).apply(th9)).booleanValue()) {
                        AtomicReference atomicReference = (AtomicReference) taskTracker.options;
                        // Stores the throwable only if no failure is recorded yet, and stops as
                        // soon as another thread's failure is present.
                        do {
                            if (atomicReference.compareAndSet(null, th9)) {
                                break;
                            }
                        } while (atomicReference.get() == null);
                    } else if (((Boolean) ((SwitchSupplier) taskTracker.publicKey).get()).booleanValue() && ((RosterIndex) taskTracker.context).contains(str8)) {
                        // A rejected submission is dropped without being reported.
                        try {
                            ((TaskMapper) taskTracker.buffer).apply(new DispatchTask(taskTracker, str8, th9, 18));
                        } catch (RejectedExecutionException unused2) {
                        }
                    }
                }
                return unit;
        }
    }
}
