/*
 * Packs one of several deferred operations into a single Task. Each constructor stores up to four
 * objects and a long in shared slots and fixes a case index, and call() casts the slots back by
 * that index and runs the matching branch. The branches enrol a recovery certificate into a
 * contact pin, add or replace a write grant in the recovery kit, apply a table change to a
 * session, seal a relation between two routes, start an image import, submit a table note action,
 * and run a timeout check. Several branches first re-check that captured state (generation,
 * foreground token, revision or connection identity) still holds, and stop through a Failures
 * helper when it does not. Case 2 builds a case 1 task and runs it under the store's lock, so the
 * kit is read, checked and written in one exclusive section.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexTavoloActivity;

/**
 * The four Object slots have no fixed type. Which class sits in first, second, third and fourth
 * depends on caseIndex, and call() must cast them in the order the matching constructor stored
 * them.
 */
public final class TrustStoreUpdateTask implements Task {
    public final Object first;
    /**
     * Long captured at construction. Depending on the branch it is the expected foreground token,
     * a required pin generation, a timestamp, an expected revision or a timeout generation.
     */
    public final long epoch;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Selects the branch in call(). Values 0, 3 and 7 come only from the six-argument constructor;
     * 8, or any value without a case label, runs the code after the switch.
     */
    public final int caseIndex;

    /**
     * Timeout-check form (index 8). In call() the future is tested first, and the counter is read
     * then, not here.
     */
    public TrustStoreUpdateTask(CompletableFuture completableFuture, long j, ReflectiveAction targetMethod, Task task, AtomicLong atomicLong) {
        this.caseIndex = 8;
        this.first = completableFuture;
        this.epoch = j;
        this.third = targetMethod;
        this.second = task;
        this.fourth = atomicLong;
    }

    /**
     * Index 2: a vault plus route and grant bytes. call() turns these into an index 1 task on the
     * vault's store.
     */
    public TrustStoreUpdateTask(SecureVault secureVault, byte[] bArr, byte[] bArr2, RecoveryNotificationHint recoveryNotificationHint, long j) {
        this.caseIndex = 2;
        this.first = secureVault;
        this.second = bArr;
        this.third = bArr2;
        this.fourth = recoveryNotificationHint;
        this.epoch = j;
    }

    /**
     * Index 6: the long is the foreground token that must still be current when the table change
     * is applied.
     */
    public TrustStoreUpdateTask(TableController tableController, long j, AppSession appSession, String str, SocialTableSnapshot socialTableSnapshot) {
        this.caseIndex = 6;
        this.first = tableController;
        this.epoch = j;
        this.second = appSession;
        this.third = str;
        this.fourth = socialTableSnapshot;
    }

    /**
     * Index 4: route goes to second and the profile source to third, the reverse of the parameter
     * order; call() reads them back the same way.
     */
    public TrustStoreUpdateTask(RelationAttempt relationAttempt, ProfileSource profileSource, Route route, SyncSession2 syncSession2, long j) {
        this.caseIndex = 4;
        this.first = relationAttempt;
        this.third = profileSource;
        this.second = route;
        this.fourth = syncSession2;
        this.epoch = j;
    }

    /**
     * Generic form for indexes 0, 3 and 7. obj lands in third and obj2 in second, so arguments
     * must follow the order the chosen branch casts them. For index 0 that means the account
     * reference string as obj, certificate bytes as obj2 and a Task as obj3.
     */
    public TrustStoreUpdateTask(AutoCloseable autoCloseable, Object obj, long j, Object obj2, Object obj3, int value) {
        this.caseIndex = value;
        this.first = autoCloseable;
        this.third = obj;
        this.epoch = j;
        this.second = obj2;
        this.fourth = obj3;
    }

    /**
     * Index 1: the long is the required pin generation. The hint may be null, and call() then
     * treats it as no new hint.
     */
    public TrustStoreUpdateTask(RecoveryKitStore recoveryKitStore, byte[] bArr, byte[] bArr2, long j, RecoveryNotificationHint recoveryNotificationHint) {
        this.caseIndex = 1;
        this.first = recoveryKitStore;
        this.second = bArr;
        this.third = bArr2;
        this.epoch = j;
        this.fourth = recoveryNotificationHint;
    }

    /**
     * Index 5: the cancel token goes to third and the uri to second. The long is passed unchanged
     * to the background import task.
     */
    public TrustStoreUpdateTask(DraraNexTavoloActivity activity, MediaImportTarget cancelToken, Uri uri, long j, RegexPattern regexPattern) {
        this.caseIndex = 5;
        this.first = activity;
        this.third = cancelToken;
        this.second = uri;
        this.epoch = j;
        this.fourth = regexPattern;
    }

    @Override
    public final Object call() {
        int switchLabel = this.caseIndex;
        switch (switchLabel) {
            case 6: {
                TableController tableController = (TableController) this.first;
                long epoch = this.epoch;
                AppSession appSession = (AppSession) this.second;
                String expectedAccountRef = (String) this.third;
                SocialTableSnapshot event = (SocialTableSnapshot) this.fourth;
                // All three conditions must still hold: the controller is active, its foreground
                // token equals the captured epoch, and it uses the same session object. Any
                // mismatch ends at the check failure further down.
                if (tableController.active && tableController.foregroundToken.get() == epoch && tableController.session == appSession) {
                    AccountSnapshot snapshot = tableController.state.session;
                    // The signed-in account must still be the one the task was built for. A
                    // missing session snapshot is compared as a null account reference.
                    if (Objects2.equal(snapshot != null ? snapshot.accountRef : null, expectedAccountRef)) {
                        // Only cached changes for the event's table take part in the
                        // newest-version scan.
                        ArrayList tableChanges = appSession.cachedTickets.toList();
                        ArrayList arrayList = new ArrayList();
                        for (Object obj : tableChanges) {
                            if (((SocialTableSnapshot) obj).tableId.equals(event.tableId)) {
                                arrayList.add(obj);
                            }
                        }
                        // Pick the newest change for this table.
                        Iterator iterator = arrayList.iterator();
                        Object valueIssued;
                        if (!iterator.hasNext()) {
                            valueIssued = null;
                        } else {
                            // The strict less-than keeps the first of equal versions: versions 3,
                            // 5, 5 pick the first entry with version 5. An empty filtered list
                            // leaves valueIssued null.
                            Object next = iterator.next();
                            if (iterator.hasNext()) {
                                long version = ((SocialTableSnapshot) next).version;
                                do {
                                    Object next2 = iterator.next();
                                    long version2 = ((SocialTableSnapshot) next2).version;
                                    if (version < version2) {
                                        next = next2;
                                        version = version2;
                                    }
                                } while (iterator.hasNext());
                            }
                            valueIssued = next;
                        }
                        // The change is applied only if the event is itself the newest cached
                        // change for its table. An older or already superseded event fails the
                        // check.
                        if (Objects2.equal((SocialTableSnapshot) valueIssued, event)) {
                            // The revision is bumped before anything else, so a case 7 task
                            // captured with the old revision fails its revision check.
                            tableController.revision.incrementAndGet();
                            LiveTableHandle currentHandle = tableController.connection;
                            // If the live connection is on this table, its caches are reset, the
                            // dispatcher's resources released and the connection dropped, so
                            // nothing keeps using the old connection.
                            if (Objects2.equal(currentHandle != null ? (String) currentHandle.backend.header.circle : null, event.tableId)) {
                                tableController.resetCaches();
                                LiveTableHandle liveTableHandle = tableController.connection;
                                if (liveTableHandle != null) {
                                    Dispatcher dispatcher = liveTableHandle.resources.getSource();
                                    if (dispatcher != null) {
                                        dispatcher.releaseResources();
                                    }
                                }
                                tableController.connection = null;
                            }
                            // The flag passed to applyChange is true only when the event's
                            // administrator is the expected account. handleDeliveries runs whether
                            // or not applyChange throws, and the throwable is rethrown after it.
                            try {
                                if (event.administratorAccountId.equals(expectedAccountRef)) {
                                    appSession.applyChange(event.tableId, event.version, true);
                                } else {
                                    appSession.applyChange(event.tableId, event.version, false);
                                }
                            } catch (Throwable th) {
                                tableController.handleDeliveries();
                                throw th;
                            }
                            tableController.handleDeliveries();
                            // The tables screen reads its tables again, the closed or left one ended.
                            tableController.refreshInvites(epoch);
                            return Unit.INSTANCE;
                        }
                        // Reached when the event is not the newest cached change for its table.
                        Failures.checkFailed("Check failed.");
                        return null;
                    }
                }
                Failures.checkFailed("Check failed.");
                return null;
            }
            case 0: {
                // STALE is the default result. It is returned unchanged, without persisting, for
                // an older epoch, a blank display name or an expired epoch.
                EnrollmentResult result = EnrollmentResult.STALE;
                RecoveryKitStore store = (RecoveryKitStore) this.first;
                String accountRef = (String) this.third;
                long requiredEpoch = this.epoch;
                byte[] ciphertext = (byte[]) this.second;
                Task commitHook = (Task) this.fourth;
                AccountRecord recoveryKit = store.recoveryKit;
                if (recoveryKit != null) {
                    // A kit counts only if its status is COMPLETE and its token is non-empty.
                    // Otherwise the branch ends with KIT_REQUIRED.
                    if (!Objects2.equal(recoveryKit.status, "COMPLETE") || recoveryKit.token.length() <= 0) {
                        recoveryKit = null;
                    }
                    if (recoveryKit != null) {
                        byte[] payload = recoveryKit.body;
                        AccountContactPin target = RecoveryKitStore.findContactPin(store, accountRef);
                        if (target == null) {
                            Failures.fail(ProtocolErrorCode.NOT_FOUND);
                            return null;
                        }
                        long maxEpoch = target.maxEpoch;
                        // The pin's generation must equal the one captured at construction, so a
                        // task built before the pin changed fails with STALE.
                        if (target.generation != requiredEpoch) {
                            Failures.fail(ProtocolErrorCode.STALE);
                            return null;
                        }
                        RecoveryAccountDescriptor accountDescriptor = IdentityRecoveryCodec.parseDescriptor(target.getDescriptor());
                        RecoveryDeviceEpochCertificate certificate = IdentityRecoveryCodec.parseCertificate(ciphertext, accountDescriptor);
                        BootstrapIdentity changedContact = certificate.contact;
                        long epoch = certificate.epoch;
                        ArrayList<byte[]> ciphertexts = target.getCiphertexts();
                        ArrayList<RecoveryDeviceEpochCertificate> knownCertificates = new ArrayList<>(CollectionUtil.capacityFor(ciphertexts));
                        for (byte[] bytes : ciphertexts) {
                            knownCertificates.add(IdentityRecoveryCodec.parseCertificate(bytes, accountDescriptor));
                        }
                        // MessageDigest.isEqual compares the full encodings. An exact
                        // re-submission returns DUPLICATE before any epoch or expiry check.
                        for (RecoveryDeviceEpochCertificate existing : knownCertificates) {
                            if (MessageDigest.isEqual(existing.encoded(), certificate.encoded())) {
                                return EnrollmentResult.DUPLICATE;
                            }
                        }
                        // compare is reused later. Negative returns STALE here; positive later
                        // yields UPDATED and zero CONFLICT, unless the capacity lock overrides
                        // both.
                        int compare = Long.compare(epoch, maxEpoch);
                        if (compare < 0) {
                            return result;
                        }
                        IdentityRecord changedDevice = changedContact.device;
                        // Expiry is judged against the store clock's value at call time.
                        if (ListFactory.isBlank(changedContact.displayName) || Curve25519Field.isExpired(epoch, ((Number) store.clock.now()).longValue())) {
                            return result;
                        }
                        Iterable contacts = PayloadCodec.getList(PayloadCodec.decodeMap(payload), "contacts");
                        // plannedCertificates is the known list with the new certificate appended.
                        // nextEpoch is the larger of the pin's max epoch and the new epoch.
                        ArrayList<RecoveryDeviceEpochCertificate> plannedCertificates = ListUtil.append(knownCertificates, certificate);
                        long nextEpoch = Math.max(maxEpoch, epoch);
                        int tiedCount = 0;
                        for (RecoveryDeviceEpochCertificate planned : plannedCertificates) {
                            // Counts planned certificates at nextEpoch. The negative-count test
                            // stops the counter from silently wrapping past Integer.MAX_VALUE.
                            if (planned.epoch == nextEpoch && ++tiedCount < 0) {
                                Lists.throwOverflow();
                                throw null;
                            }
                        }
                        // With several certificates at the newest epoch, none of them is kept.
                        boolean tiedAtMax = tiedCount > 1;
                        ArrayList storedRevokedDigests = target.getRevokedDigests();
                        ArrayList<RecoveryDeviceEpochCertificate> superseded = new ArrayList<>();
                        for (RecoveryDeviceEpochCertificate planned : plannedCertificates) {
                            // Example: known epochs 3 and 5 with a new 5 give nextEpoch 5 and two
                            // ties, so all three are superseded. Known 3 with a new 5 gives one
                            // tie, and only the epoch-3 certificate is superseded.
                            if (planned.epoch < nextEpoch || tiedAtMax) {
                                superseded.add(planned);
                            }
                        }
                        ArrayList<byte[]> supersededKeys = new ArrayList<>(CollectionUtil.capacityFor(superseded));
                        for (RecoveryDeviceEpochCertificate recoveryDeviceEpochCertificate : superseded) {
                            // Each superseded certificate adds its device's signing key digest to
                            // the revocation list.
                            supersededKeys.add(recoveryDeviceEpochCertificate.contact.device.signingKeyDigest().bytes());
                        }
                        ArrayList revokedDigests = ListUtil.concat(storedRevokedDigests, supersededKeys);
                        List changedDigestList = EmptyList.INSTANCE;
                        // If any known certificate's device shares the primary or secondary handle
                        // of the new device, the new device's own digest is revoked too. The first
                        // match is enough.
                        for (RecoveryDeviceEpochCertificate known : knownCertificates) {
                            IdentityRecord deviceRecord = known.contact.device;
                            if (Objects2.equal(deviceRecord.primaryHandle, changedDevice.primaryHandle) || Objects2.equal(deviceRecord.secondaryHandle, changedDevice.secondaryHandle)) {
                                changedDigestList = ListFactory.singletonList(changedDevice.signingKeyDigest().bytes());
                                break;
                            }
                        }
                        ArrayList allDigests = ListUtil.concat(revokedDigests, changedDigestList);
                        ArrayList<byte[]> filtered = new ArrayList<>();
                        HashSet<Object> seenDigests = new HashSet<>();
                        // Duplicates are removed by their string encoding, because byte arrays in
                        // a HashSet compare by identity. The first occurrence keeps its place, so
                        // stored digests stay ahead of new ones.
                        for (Object obj2 : allDigests) {
                            if (seenDigests.add(PayloadCodec.encodeToString((byte[]) obj2))) {
                                filtered.add((byte[]) obj2);
                            }
                        }
                        // More than 32 planned certificates, or more than 256 distinct revoked
                        // digests, lock the contact instead of updating it. CAPACITY_LOCKED takes
                        // precedence over UPDATED and CONFLICT.
                        boolean capacityLocked = plannedCertificates.size() > 32 || filtered.size() > 256;
                        if (capacityLocked) {
                            result = EnrollmentResult.CAPACITY_LOCKED;
                        } else if (compare > 0) {
                            result = EnrollmentResult.UPDATED;
                        } else {
                            result = EnrollmentResult.CONFLICT;
                        }
                        ArrayList updatedContacts = new ArrayList<>(CollectionUtil.capacityFor(contacts));
                        for (CborValue value : (Iterable<CborValue>) contacts) {
                            CborMap contact = (CborMap) value;
                            // Only the contact whose descriptor bytes equal the pin's descriptor
                            // is rewritten. Every other contact is copied through as it was.
                            if (MessageDigest.isEqual(PayloadCodec.bytesField(PayloadCodec.toLinkedMap(contact), "descriptor"), target.getDescriptor())) {
                                Iterable entries = contact.entries;
                                ArrayList<CborMapEntry> entryList = new ArrayList<>(CollectionUtil.capacityFor(entries));
                                // Only keys already in the map are replaced; none are added. When
                                // locked, only blocked becomes true. Otherwise maxEpoch,
                                // knownCertificates and revokedIdentityDigests take the planned
                                // values, and blocked keeps its old value.
                                for (CborMapEntry entry : (Iterable<CborMapEntry>) entries) {
                                    if (capacityLocked && Objects2.equal(entry.key.text, "blocked")) {
                                        CborText cborText = entry.key;
                                        entry = new CborMapEntry(cborText, new CborBoolean(true));
                                    } else if (!capacityLocked && Objects2.equal(entry.key.text, "maxEpoch")) {
                                        CborText cborText2 = entry.key;
                                        entry = new CborMapEntry(cborText2, new CborInteger(nextEpoch));
                                    } else if (!capacityLocked && Objects2.equal(entry.key.text, "knownCertificates")) {
                                        CborText cborText3 = entry.key;
                                        ArrayList<CborBytes> encodedCertificates = new ArrayList<>(CollectionUtil.capacityFor(plannedCertificates));
                                        for (RecoveryDeviceEpochCertificate planned : plannedCertificates) {
                                            byte[] encoded = IdentityRecoveryCodec.encodeCertificate(planned);
                                            encodedCertificates.add(new CborBytes(encoded));
                                        }
                                        CborArray cborArray = new CborArray(encodedCertificates);
                                        entry = new CborMapEntry(cborText3, cborArray);
                                    } else if (!capacityLocked && Objects2.equal(entry.key.text, "revokedIdentityDigests")) {
                                        CborText cborText4 = entry.key;
                                        ArrayList<CborBytes> encodedDigests = new ArrayList<>(CollectionUtil.capacityFor(filtered));
                                        for (byte[] bytes : filtered) {
                                            encodedDigests.add(new CborBytes(bytes));
                                        }
                                        CborArray cborArray2 = new CborArray(encodedDigests);
                                        entry = new CborMapEntry(cborText4, cborArray2);
                                    }
                                    entryList.add(entry);
                                }
                                contact = new CborMap(entryList);
                            }
                            updatedContacts.add(contact);
                        }
                        byte[] grants = recoveryKit.grants;
                        // On lock, every grant whose route account key, rendered as text with
                        // ByteFormat(1), equals accountRef is dropped from the kit.
                        if (capacityLocked) {
                            ArrayList decodedGrants = PayloadCodec.decodeGrants(grants);
                            ArrayList remainingGrants = new ArrayList();
                            for (Object grantEntry : decodedGrants) {
                                byte[] raw = ((RecoveryWriteGrantEntry) grantEntry).route.descriptor.accountKey.bytes();
                                if (!ByteArrays.toText(raw, new ByteFormat(1)).equals(accountRef)) {
                                    remainingGrants.add(grantEntry);
                                }
                            }
                            grants = PayloadCodec.encodeGrants(remainingGrants);
                        }
                        // The hook runs only after every check and rewrite above has
                        // succeeded. It runs before the consent generation change and the persist.
                        commitHook.invoke();
                        // After the hook, a locked contact also gets its consent generation set to
                        // the pin generation with the string SECURITY.
                        if (capacityLocked) {
                            ArrayList visibleContacts = new ArrayList<>(CollectionUtil.capacityFor(updatedContacts));
                            for (Object obj6 : updatedContacts) {
                                CborMap contact = (CborMap) obj6;
                                if (MessageDigest.isEqual(PayloadCodec.bytesField(PayloadCodec.toLinkedMap(contact), "descriptor"), target.getDescriptor())) {
                                    contact = PayloadCodec.withConsentGeneration(contact, target.generation, "SECURITY");
                                }
                                visibleContacts.add(contact);
                            }
                            updatedContacts = visibleContacts;
                        }
                        // One persist writes the new contacts array and the grants together. If
                        // persisting fails, the hook has already run.
                        store.persist(AccountRecord.copyWith(recoveryKit, null, PayloadCodec.replaceField(payload, "contacts", new CborArray(updatedContacts)), null, null, null, null, grants, null, null, null, null, null, new byte[0], 16251), null);
                        return result;
                    }
                }
                // Reached when there is no kit, or the kit is not COMPLETE with a token.
                Failures.fail(ProtocolErrorCode.KIT_REQUIRED);
                return null;
            }
            case 1: {
                RecoveryKitStore recoveryKitStore = (RecoveryKitStore) this.first;
                byte[] routeBytes = (byte[]) this.second;
                byte[] grantBytes = (byte[]) this.third;
                long requiredEpoch2 = this.epoch;
                RecoveryNotificationHint notificationHint = (RecoveryNotificationHint) this.fourth;
                AccountRecord kitMeta = recoveryKitStore.recoveryKit;
                if (kitMeta != null) {
                    if (!Objects2.equal(kitMeta.status, "COMPLETE") || kitMeta.token.length() <= 0) {
                        kitMeta = null;
                    }
                    if (kitMeta != null) {
                        // Parsing the route yields the initiator's certificate, the account
                        // descriptor and the keys used in the checks below. The grant is parsed
                        // against that same context.
                        RecoveryRouteContext routeContext = CborFields.parseContext(routeBytes);
                        RecoveryDeviceEpochCertificate initiatorCertificate = routeContext.certificate;
                        RecoveryAccountDescriptor accountDescriptor2 = routeContext.descriptor;
                        RecoveryRouteGrant grant = RecordParsers.parseGrant(grantBytes, routeContext);
                        // The kit's unpacked state must hold the same account and pin keys as the
                        // route, or the branch fails with PIN_MISMATCH.
                        UnpackedState state = RecoveryKitStore.unpackState(kitMeta, recoveryKitStore.keyring.load(RecoveryKitStore.accountIdOf(kitMeta)));
                        if (!MessageDigest.isEqual(state.accountKey.bytes(), routeContext.accountKey.bytes()) || !MessageDigest.isEqual(state.pinKey.bytes(), routeContext.pinKey.bytes())) {
                            Failures.fail(ProtocolErrorCode.PIN_MISMATCH);
                            return null;
                        }
                        // The pin is looked up by the descriptor's account key in the same
                        // ByteFormat(1) text form that case 0 uses for grant filtering.
                        AccountContactPin pin = RecoveryKitStore.findContactPin(recoveryKitStore, ByteArrays.toText(accountDescriptor2.accountKey.bytes(), new ByteFormat(1)));
                        if (pin == null) {
                            Failures.fail(ProtocolErrorCode.NOT_FOUND);
                            return null;
                        }
                        long pinMaxEpoch = pin.maxEpoch;
                        // Failures come in a fixed order: a missing pin gives NOT_FOUND, a blocked
                        // pin BLOCKED, and a changed generation STALE, all before any certificate
                        // is parsed.
                        if (pin.blocked) {
                            Failures.fail(ProtocolErrorCode.BLOCKED);
                            return null;
                        }
                        if (pin.generation != requiredEpoch2) {
                            Failures.fail(ProtocolErrorCode.STALE);
                            return null;
                        }
                        ArrayList<byte[]> certificateList = pin.getCiphertexts();
                        ArrayList<RecoveryDeviceEpochCertificate> certificates = new ArrayList<>(CollectionUtil.capacityFor(certificateList));
                        for (byte[] certBytes : certificateList) {
                            certificates.add(IdentityRecoveryCodec.parseCertificate(certBytes, accountDescriptor2));
                        }
                        // The initiator must carry the pin's current descriptor digest and sit at
                        // the pin's max epoch. Exactly one known certificate may be at that epoch;
                        // any other count falls through to CONFLICT.
                        if (MessageDigest.isEqual(pin.getDescriptor(), IdentityRecoveryCodec.descriptorDigest(accountDescriptor2)) && initiatorCertificate.epoch == pinMaxEpoch) {
                            int count = 0;
                            for (RecoveryDeviceEpochCertificate known : certificates) {
                                if (known.epoch == pinMaxEpoch && ++count < 0) {
                                    Lists.throwOverflow();
                                    throw null;
                                }
                            }
                            if (count == 1 && !certificates.isEmpty()) {
                                boolean initiatorKnown = false;
                                // The initiator certificate must match one of the known
                                // certificates by exact encoding.
                                for (RecoveryDeviceEpochCertificate certificate2 : certificates) {
                                    if (MessageDigest.isEqual(certificate2.encoded(), initiatorCertificate.encoded())) {
                                        initiatorKnown = true;
                                        break;
                                    }
                                }
                                if (!initiatorKnown) {
                                    Failures.fail(ProtocolErrorCode.CONFLICT);
                                    return null;
                                }
                                ArrayList revokedDigests = pin.getRevokedDigests();
                                // A known initiator is still refused if its device signing key
                                // digest has been revoked.
                                for (Object revoked : revokedDigests) {
                                    if (MessageDigest.isEqual((byte[]) revoked, initiatorCertificate.contact.device.signingKeyDigest().bytes())) {
                                        Failures.fail(ProtocolErrorCode.CONFLICT);
                                        return null;
                                    }
                                }
                                ArrayList allowedKeys = pin.getAllowedKeys();
                                // An empty allowed-key list also ends in CONFLICT, because the
                                // rest of the branch runs only when the route's device key is
                                // listed.
                                if (!allowedKeys.isEmpty()) {
                                    boolean deviceAllowed = false;
                                    for (Object allowedKey : allowedKeys) {
                                        if (MessageDigest.isEqual((byte[]) allowedKey, routeContext.deviceKey.bytes())) {
                                            deviceAllowed = true;
                                            break;
                                        }
                                    }
                                    if (!deviceAllowed) {
                                        Failures.fail(ProtocolErrorCode.CONFLICT);
                                        return null;
                                    }
                                    ValueTriple storeState = grant.owner;
                                    // The grant owner's route is registered before the grant list
                                    // is examined, so this also happens on the no-change return
                                    // below.
                                    recoveryKitStore.registerRoute((String) storeState.second, ((ImmutableBytes) storeState.third).bytes(), recoveryKitStore.resolveRoute(kitMeta.routeInfo));
                                    ArrayList decodedEntries = PayloadCodec.decodeGrants(kitMeta.grants);
                                    ArrayList grants = new ArrayList(decodedEntries);
                                    long generation = pin.generation;
                                    // The new entry carries the pin's current generation and the
                                    // given hint.
                                    RecoveryWriteGrantEntry plannedEntry = new RecoveryWriteGrantEntry(routeContext, grant, notificationHint, generation);
                                    int index = -1;
                                    int position = 0;
                                    // Linear search for an entry with the same key(). index stays
                                    // -1 when none matches, and the new entry is then appended.
                                    Iterator grantIterator = grants.iterator();
                                    while (grantIterator.hasNext()) {
                                        Object next = grantIterator.next();
                                        if (((RecoveryWriteGrantEntry) next).key().equals(plannedEntry.key())) {
                                            index = position;
                                            break;
                                        }
                                        position++;
                                    }
                                    if (index >= 0) {
                                        RecoveryWriteGrantEntry existingGrant = (RecoveryWriteGrantEntry) grants.get(index);
                                        // With an equal grant digest, the hints decide. A null new
                                        // hint, or one byte-equal to the stored hint, returns the
                                        // snapshot without persisting; a differing new hint falls
                                        // through and replaces the entry.
                                        if (MessageDigest.isEqual(existingGrant.grant().digest(), grant.digest())) {
                                            byte[] existingHint = existingGrant.hint != null ? existingGrant.hint.copyBytes() : null;
                                            byte[] newHint = notificationHint != null ? notificationHint.copyBytes() : null;
                                            try {
                                                // Same grant and no new hint: nothing to store.
                                                if (newHint == null || (existingHint != null && MessageDigest.isEqual(existingHint, newHint))) {
                                                    return recoveryKitStore.snapshot(null);
                                                }
                                            } finally {
                                                if (existingHint != null) {
                                                    Arrays.fill(existingHint, 0, existingHint.length, (byte) 0);
                                                }
                                                if (newHint != null) {
                                                    Arrays.fill(newHint, 0, newHint.length, (byte) 0);
                                                }
                                            }
                                        }
                                        // A different grant digest for the same key, or a changed
                                        // hint, replaces the entry in place and keeps its
                                        // position.
                                        grants.set(index, plannedEntry);
                                    } else {
                                        grants.add(plannedEntry);
                                    }
                                    // Only the grants field is rewritten, and the returned
                                    // snapshot is taken after the persist.
                                    recoveryKitStore.persist(AccountRecord.copyWith(kitMeta, null, null, null, null, null, null, PayloadCodec.encodeGrants(grants), null, null, null, null, null, null, 32639), null);
                                    return recoveryKitStore.snapshot(null);
                                }
                            }
                        }
                        Failures.fail(ProtocolErrorCode.CONFLICT);
                        return null;
                    }
                }
                Failures.fail(ProtocolErrorCode.KIT_REQUIRED);
                return null;
            }
            case 2: {
                SecureVault vault = (SecureVault) this.first;
                byte[] routeBytes = (byte[]) this.second;
                byte[] grantBytes = (byte[]) this.third;
                RecoveryNotificationHint recoveryNotificationHint = (RecoveryNotificationHint) this.fourth;
                long timestamp = this.epoch;
                RecoveryKitStore recoveryKitStore2 = vault.store;
                AccountSnapshot accountSnapshot;
                // Locking the store and then calling runExclusive keeps the case 1 read, check and
                // write in one exclusive section. The captured long becomes the inner task's
                // required generation.
                synchronized (recoveryKitStore2) {
                    TrustStoreUpdateTask callable = new TrustStoreUpdateTask(recoveryKitStore2, routeBytes, grantBytes, timestamp, recoveryNotificationHint);
                    accountSnapshot = (AccountSnapshot) recoveryKitStore2.runExclusive(null, callable);
                }
                return accountSnapshot;
            }
            case 3: {
                SecureVault secureVault = (SecureVault) this.first;
                String accountId = (String) this.third;
                long timestamp2 = this.epoch;
                byte[] remoteAppCert = (byte[]) this.second;
                byte[] remoteFramework = (byte[]) this.fourth;
                RecoveryKitStore recoveryKitStore3 = secureVault.store;
                // Pending state is reset and the account marked under the store's lock. The remote
                // certificates are applied after the lock is released.
                synchronized (recoveryKitStore3) {
                    recoveryKitStore3.resetPending(null);
                    recoveryKitStore3.markAccount(timestamp2, accountId);
                }
                secureVault.applyRemoteCertificates(remoteAppCert, remoteFramework, null);
                return Unit.INSTANCE;
            }
            case 4: {
                RelationAttempt relationAttempt = (RelationAttempt) this.first;
                ProfileSource profileSource = (ProfileSource) this.third;
                Route route = (Route) this.second;
                SyncSession2 session = (SyncSession2) this.fourth;
                long timestamp3 = this.epoch;
                // Each endpoint is described by stable id hash, signing key digest and name. The
                // local side comes from the session's local route and the remote side from the
                // given route, and both are sealed with the profile's identity key pair at the
                // captured time.
                IdentityKeyPair local = profileSource.identity;
                IdentityRecord peerDevice = route.device;
                Route localRoute = session.localRoute;
                IdentityRecord localDevice = localRoute.device;
                HexDigest localStableIdHash = localDevice.stableIdHash;
                HexDigest localSigningKeyDigest = localDevice.signingKeyDigest();
                String localName = localRoute.name;
                IdentityRecord remoteDevice = route.device;
                HexDigest remoteStableIdHash = remoteDevice.stableIdHash;
                HexDigest remoteSigningKeyDigest = remoteDevice.signingKeyDigest();
                String remoteName = route.name;
                return RelationSealer.seal(relationAttempt, local, peerDevice, new RelationEndpoints(localStableIdHash, localSigningKeyDigest, localName, remoteStableIdHash, remoteSigningKeyDigest, remoteName), timestamp3);
            }
            case 5: {
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.first;
                MediaImportTarget cancelToken = (MediaImportTarget) this.third;
                Uri imageUri = (Uri) this.second;
                long timestamp4 = this.epoch;
                RegexPattern scanApiBridge = (RegexPattern) this.fourth;
                ScanRequest flow = (ScanRequest) scanApiBridge.pattern;
                // The scan flow must already be set. A null flow raises an uninitialized error
                // that names flow.
                if (flow == null) {
                    Objects2.throwUninitialized("flow");
                    throw null;
                }
                Context app = activity.getApplicationContext();
                // The slot is stored on the activity before the task is queued, so the activity
                // and the background task share it.
                ImageSlot2 slot = new ImageSlot2(2);
                activity.cardStore = slot;
                DraraNexApplication diApplication = activity.getDraraNexApplication();
                BackgroundTask backgroundTask = new BackgroundTask(activity, slot, app, imageUri, timestamp4, cancelToken, flow);
                try {
                    diApplication.relayExecutor.execute(backgroundTask);
                } catch (RejectedExecutionException unused) {
                    slot.release();
                    activity.cardStore = null;
                    activity.imageLoaded = false;
                    activity.currentQuery = "Stiamo aprendo un\u2019altra cosa. Annulla e riprova tra un momento.";
                    if (flow.status == ReaderState.READING) {
                        flow.status = ReaderState.ENDED;
                    }
                    activity.renderScreen(null);
                }
                return Unit.INSTANCE;
            }
            case 7: {
                LiveTableHandle target2 = (LiveTableHandle) this.first;
                TableController tableController2 = (TableController) this.third;
                long timestamp5 = this.epoch;
                NoteSelection model = (NoteSelection) this.second;
                TaggedCallback callback2 = (TaggedCallback) this.fourth;
                // Proceeds only if the captured handle is still the controller's connection, the
                // revision equals the captured value (case 6 increments it), and the session's
                // active connection is that same handle.
                if (target2 != null && tableController2.connection == target2 && tableController2.revision.get() == timestamp5) {
                    AppSession activeSession = tableController2.session;
                    if ((activeSession != null ? activeSession.activeConnection() : null) == target2) {
                        // The action is submitted only when the handle's source has no session for
                        // the note's filter id yet.
                        if (target2.resources.getSource().findSession(model.filter.id) == null) {
                            AppSession current = tableController2.requireSession();
                            String noteName = model.name;
                            SocialNoteOutbox pendingNote = current.conditionHost.findOutbox(noteName);
                            // The note id of a pending outbox entry with the same name, or null if
                            // there is none, goes to the completion task.
                            Object noteId = pendingNote != null ? pendingNote.noteId : null;
                            tableController2.submitTableAction(model.name, new SwitchTask2(callback2, noteId, 27), new Condition(tableController2, model, 15));
                            return Unit.INSTANCE;
                        }
                        Failures.checkFailed("Check failed.");
                        return null;
                    }
                }
                Failures.checkFailed("Check failed.");
                return null;
            }
        }
        // Index 8, and any index without a case label, ends up here.
        CompletableFuture completableFuture = (CompletableFuture) this.first;
        long generation = this.epoch;
        ReflectiveAction action = (ReflectiveAction) this.third;
        Task period = (Task) this.second;
        AtomicLong counter = (AtomicLong) this.fourth;
        // A completed future stops the check by throwing a shared stackless exception, so the
        // timeout logic never runs after completion.
        if (completableFuture.isDone()) {
            throw StacklessException.SHARED_INSTANCE;
        }
        // The counter is read now, at call time, not when the task was built.
        ProtocolFrames.checkTimeout(generation, action, period, counter.get());
        return Unit.INSTANCE;
    }
}
