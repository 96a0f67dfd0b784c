/*
 * Runs one account-vault operation per call, picked by classId, against the SecureVault in
 * acquireHandle and its shared RecoveryKitStore. Branches 0 to 13 are explicit, and the default
 * branch serves every other id. Most branches lock the store, refresh it with loadRecord or
 * loadDeviceState, and then read its current AccountRecord. Several of them return a fallback such
 * as EmptyListType.S when that record is missing or abandoned. Branches that hand out readers or
 * leases first prune and count the vault's openCursors (limit 8) or openHandles (limit 2), and
 * every Throwable leaves call() unchanged through rethrow.
 */
package unnamed;

import android.content.Context;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class holds only a branch selector and a vault, so the same instance can be called again and
 * each call re-reads the store.
 */
public final class AccountCallable implements Task {
    /**
     * Values 0 to 13 pick explicit operations, and any other value runs the default branch that
     * decodes the record's replacements map.
     */
    public final int classId;
    /**
     * The vault whose identityStore, openCursors, openHandles, operationCount and closed flag the
     * branches read or modify.
     */
    public final SecureVault acquireHandle;

    public AccountCallable(SecureVault secureVault, int i) {
        this.classId = i;
        this.acquireHandle = secureVault;
    }

    @Override
    public final Object call() {
        // Wrapping the whole switch lets checked exceptions from store, codec and context calls
        // pass through rethrow without being declared or wrapped.
        try {
            switch (this.classId) {
                case 0: {
                    SecureVault vault = this.acquireHandle;
                    RecoveryKitStore contactGraph = vault.identityStore;
                    RegexMatcher pattern = RecoveryKitStore.hexDigestPattern;
                    // The loaded device state is not used here, but any failure to load it
                    // propagates before a cursor is counted or added.
                    contactGraph.loadDeviceState(null);
                    ArrayList cursors = vault.openCursors;
                    // Entries matched by MultiFunction2(0) are removed first, so only the rest
                    // count toward the limit. For example, 8 entries with 2 removed leave 6, and a
                    // new reader is admitted.
                    ListFilters.removeMatching(cursors, new MultiFunction2(0), true);
                    // At 8 or more remaining cursors the capacity error is raised and null is
                    // returned, so this branch does not grow the list past 8.
                    if (cursors.size() >= 8) {
                        Failures.raise(ProtocolErrorCode.CAPACITY);
                        return null;
                    }
                    RecoveryGuard accountRecoveryReader = new RecoveryGuard();
                    // The same guard object is registered in the vault's cursor list and returned,
                    // so it counts toward the limit while it stays in that list.
                    cursors.add(accountRecoveryReader);
                    return accountRecoveryReader;
                }
                case 1: {
                    RecoveryKitStore contactGraph = this.acquireHandle.identityStore;
                    AccountRecoveryCoverageSnapshot coverageSnapshot;
                    // Holding the store's monitor keeps loadRecord, the read of
                    // contactGraph.record and all decoding working on one record, for every thread
                    // that also locks the store.
                    synchronized (contactGraph) {
                        RegexMatcher pattern = RecoveryKitStore.hexDigestPattern;
                        contactGraph.loadRecord(null);
                        AccountRecord accountRecord = contactGraph.record;
                        // Only a record in phase "COMPLETE" with a non-empty verified value is
                        // used. Any other record is treated as absent, and the snapshot then
                        // carries EmptyListType.S instead of a match list.
                        if (accountRecord == null || !Objects2.valuesEqual(accountRecord.phase, "COMPLETE") || accountRecord.verified.length() <= 0) {
                            accountRecord = null;
                        }
                        // grants is null whenever the record was rejected above, so buildStatus
                        // then receives a null count; otherwise it receives the number of decoded
                        // grants.
                        ArrayList grants = accountRecord != null ? PayloadCodec.decodeGrants(accountRecord.writeGrants) : null;
                        AccountSnapshot accountSnapshot = contactGraph.buildStatus(grants != null ? Integer.valueOf(grants.size()) : null);
                        if (accountRecord == null) {
                            coverageSnapshot = new AccountRecoveryCoverageSnapshot(accountSnapshot, EmptyListType.S);
                        } else {
                            LinkedHashMap decodeMap = PayloadCodec.decodeMap(accountRecord.body);
                            CborOptions cborLimits2 = IdentityRecoveryCodec.descriptorLimits;
                            // The record body supplies a descriptor and a current certificate,
                            // parsed against that descriptor. Every grant's writer identity and
                            // certificate must equal these.
                            RecoveryAccountDescriptor parseAccountDescriptor = IdentityRecoveryCodec.parseAccountDescriptor(PayloadCodec.bytesField(decodeMap, "descriptor"));
                            RecoveryDeviceEpochCertificate parseDeviceEpochCertificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(PayloadCodec.bytesField(decodeMap, "currentCertificate"), parseAccountDescriptor);
                            ArrayList listContacts = RecoveryKitStore.listContacts(accountRecord);
                            // The initial map capacity comes from the contact count, with a floor
                            // of 16.
                            int mapCapacity = Capacity.mapCapacity(CollectionUtil.sizeOf(listContacts));
                            if (mapCapacity < 16) {
                                mapCapacity = 16;
                            }
                            LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity);
                            for (Object obj : listContacts) {
                                // Pins are keyed by account name, and if two pins share a name the
                                // later one replaces the earlier.
                                linkedHashMap.put(((AccountContactPin) obj).accountName, obj);
                            }
                            if (grants == null) {
                                // This point is reached only with an accepted record, so the check
                                // covers decodeGrants itself returning null.
                                throw new IllegalStateException("Required value was null.");
                            }
                            ArrayList matches = new ArrayList();
                            for (Object grant : grants) {
                                RecoveryWriteGrantEntry recoveryWriteGrantEntry = (RecoveryWriteGrantEntry) grant;
                                RecoveryRouteContext context = recoveryWriteGrantEntry.context;
                                // The owner's account key bytes are turned into a string with
                                // SwitchFunction(1) so they can be looked up by pin account name.
                                // A grant with no pin under that name produces no match.
                                String mapToString = ByteArrays.mapToString(context.ownerIdentity.accountKey.getBytes(), new SwitchFunction(1));
                                AccountContactPin accountContactPin = (AccountContactPin) linkedHashMap.get(mapToString);
                                Object objectToMatch = null;
                                if (accountContactPin != null) {
                                    ArrayList ciphertexts = accountContactPin.getCiphertexts();
                                    ArrayList certificates = new ArrayList(CollectionUtil.sizeOf(ciphertexts));
                                    for (Object ciphertext : ciphertexts) {
                                        CborOptions limits = IdentityRecoveryCodec.descriptorLimits;
                                        // Each stored ciphertext of the pin is parsed as a device
                                        // epoch certificate bound to the grant's owner identity.
                                        certificates.add(IdentityRecoveryCodec.parseDeviceEpochCertificate((byte[]) ciphertext, context.ownerIdentity));
                                    }
                                    // A grant needs all of these: the pin is not blocked, the
                                    // writer descriptor and certificate equal the record's own,
                                    // the pin salt equals the serialized owner descriptor, and the
                                    // pin epoch equals the owner certificate version. The byte
                                    // comparisons use MessageDigest.isEqual on serialized forms.
                                    if (!accountContactPin.blocked
                                            && MessageDigest.isEqual(IdentityRecoveryCodec.serializeAccountDescriptor(parseAccountDescriptor), IdentityRecoveryCodec.serializeAccountDescriptor(context.writerIdentity))
                                            && MessageDigest.isEqual(IdentityRecoveryCodec.serializeDeviceEpochCertificate(parseDeviceEpochCertificate), IdentityRecoveryCodec.serializeDeviceEpochCertificate(context.writerCertificate))
                                            && MessageDigest.isEqual(accountContactPin.getSalt(), IdentityRecoveryCodec.serializeAccountDescriptor(context.ownerIdentity))
                                            && accountContactPin.epoch == context.ownerCertificate.version) {
                                        // Exactly one parsed certificate may carry the pin's
                                        // epoch. For example, versions 3, 3, 5 with epoch 3 give a
                                        // count of 2, and the grant is skipped. A negative count
                                        // can only come from int overflow, which is reported
                                        // instead of wrapping.
                                        int count = 0;
                                        for (Object certificate : certificates) {
                                            if (((RecoveryDeviceEpochCertificate) certificate).version == accountContactPin.epoch) {
                                                count++;
                                                if (count < 0) {
                                                    kotlin.collections.CollectionsKt.throwCountOverflow();
                                                    throw null;
                                                }
                                            }
                                        }
                                        if (count == 1 && !certificates.isEmpty()) {
                                            // Only the first certificate matching the owner's one is considered
                                            search:
                                            for (Object certificate : certificates) {
                                                RecoveryDeviceEpochCertificate recoveryDeviceEpochCertificate = (RecoveryDeviceEpochCertificate) certificate;
                                                recoveryDeviceEpochCertificate.getClass();
                                                if (MessageDigest.isEqual(IdentityRecoveryCodec.serializeDeviceEpochCertificate(recoveryDeviceEpochCertificate), IdentityRecoveryCodec.serializeDeviceEpochCertificate(context.ownerCertificate))) {
                                                    // If any revoked identity digest is the owner's,
                                                    // the whole search ends without producing a match.
                                                    for (Object sealedKey : accountContactPin.getSealedKeys()) {
                                                        if (MessageDigest.isEqual((byte[]) sealedKey, context.ownerCertificate.content.keys.identityDigest().toByteArray())) {
                                                            break search;
                                                        }
                                                    }
                                                    // At the first public key equal to the relation id
                                                    // bytes, a RecoveryMatch is built and the key loop
                                                    // stops. It holds the writer and owner certificate
                                                    // versions, the owner key string, the relation id
                                                    // string, and the peer's backing and state values.
                                                    for (Object publicKey : accountContactPin.getPublicKeys()) {
                                                        if (MessageDigest.isEqual((byte[]) publicKey, context.relationId.getBytes())) {
                                                            RecoveryStore2 kind = recoveryWriteGrantEntry.basis().peer;
                                                            String relationHex = ByteArrays.mapToString(context.relationId.getBytes(), new SwitchFunction(1));
                                                            String backing = (String) kind.backing;
                                                            String stateHex = ByteArrays.mapToString(((ImmutableBytes) kind.stateV).getBytes(), new SwitchFunction(1));
                                                            objectToMatch = new RecoveryMatch(context.writerCertificate.version, context.ownerCertificate.version, mapToString, relationHex, backing, stateHex);
                                                            break;
                                                        }
                                                    }
                                                    // Once the certificate equal to the owner's has been
                                                    // examined, the search ends whether or not a public
                                                    // key matched.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Grants that fail any check are left out, so matches can be
                                // shorter than the count passed to buildStatus. For example, 3
                                // grants with one match give a list of 1 beside a count of 3.
                                if (objectToMatch != null) {
                                    matches.add(objectToMatch);
                                }
                            }
                            coverageSnapshot = new AccountRecoveryCoverageSnapshot(accountSnapshot, matches);
                        }
                    }
                    return coverageSnapshot;
                }
                case 2: {
                    SecureVault vault = this.acquireHandle;
                    RecoveryKitStore contactGraph = vault.identityStore;
                    RegexMatcher pattern = RecoveryKitStore.hexDigestPattern;
                    EnrollmentDraft loadDeviceState = contactGraph.loadDeviceState(null);
                    Context context = vault.getContext();
                    String accountId = loadDeviceState.accountId;
                    RecoveryAccountDescriptor recoveryAccountDescriptor = loadDeviceState.descriptor;
                    byte[] certificateBytes = IdentityRecoveryCodec.serializeDeviceEpochCertificate(loadDeviceState.certificate);
                    context.getClass();
                    accountId.getClass();
                    // The account id must satisfy the pattern of letters, digits, dot, underscore
                    // and hyphen up to 40 characters, and the serialized certificate must be 1 to
                    // 2048 bytes. A 2049-byte certificate, for example, is reported as an
                    // unavailable enrollment.
                    if (!HashUtil.matchesRegex("[A-Za-z0-9._-]{1,40}", accountId) || certificateBytes.length < 1 || certificateBytes.length >= 2049) {
                        throw new ContextStateException("EXISTING_ACCOUNT_UNAVAILABLE", "Existing local recovery enrollment is unavailable or does not match the device", null);
                    }
                    byte[] descriptorBytes = IdentityRecoveryCodec.serializeAccountDescriptor(recoveryAccountDescriptor);
                    ExistingAccount existingAccount = new ExistingAccount(accountId, descriptorBytes, certificateBytes);
                    // The account is opened once with the app context. The tertiary bytes of the
                    // returned keyring are zeroed immediately, and only the ExistingAccount is
                    // returned.
                    byte[] keyring = existingAccount.openAccount(context).tertiary;
                    Arrays.fill(keyring, 0, keyring.length, (byte) 0);
                    // The journal is flushed only after the open succeeded, so any earlier
                    // exception skips it.
                    contactGraph.flushJournal();
                    return existingAccount;
                }
                case 3: {
                    SecureVault vault = this.acquireHandle;
                    // This uses the same pruning and limit of 8 as branch 0, but with
                    // SwitchFunction(29) as the filter, and the check happens before the store is
                    // locked.
                    ListFilters.removeMatching(vault.openCursors, new SwitchFunction(29), true);
                    if (vault.openCursors.size() >= 8) {
                        Failures.raise(ProtocolErrorCode.CAPACITY);
                        return null;
                    }
                    RecoveryKitStore contactGraph = vault.identityStore;
                    SecretBundle secretBundle;
                    synchronized (contactGraph) {
                        RegexMatcher pattern = RecoveryKitStore.hexDigestPattern;
                        EnrollmentDraft loadDeviceState = contactGraph.loadDeviceState(null);
                        byte[] descriptorBytes = IdentityRecoveryCodec.serializeAccountDescriptor(loadDeviceState.descriptor);
                        byte[] certificateBytes = IdentityRecoveryCodec.serializeDeviceEpochCertificate(loadDeviceState.certificate);
                        // The finally block zeroes the serialized descriptor and certificate on
                        // every exit path, including a missing record or a failing loadRecord.
                        try {
                            AccountRecord accountRecord = contactGraph.record;
                            if (accountRecord == null) {
                                throw new IllegalStateException("Required value was null.");
                            }
                            secretBundle = new SecretBundle(descriptorBytes, certificateBytes, RecoveryKitStore.listContacts(accountRecord));
                            // If loadRecord fails after the bundle exists, the bundle is closed
                            // before the error propagates.
                            try {
                                contactGraph.loadRecord(null);
                            } catch (Throwable th) {
                                secretBundle.close();
                                throw th;
                            }
                        } finally {
                            Arrays.fill(descriptorBytes, 0, descriptorBytes.length, (byte) 0);
                            Arrays.fill(certificateBytes, 0, certificateBytes.length, (byte) 0);
                        }
                    }
                    RecoveryGuard accountRecoveryReader = new RecoveryGuard();
                    // If registering the guard or building the reader fails, both the guard and
                    // the bundle are closed. On success, the DeferredAction2 built from the vault
                    // and the guard goes to the reader as its release action.
                    try {
                        vault.openCursors.add(accountRecoveryReader);
                        DeferredAction2 releaseAction = new DeferredAction2(vault, accountRecoveryReader);
                        return new AccountRecoveryReader(accountRecoveryReader, secretBundle, releaseAction);
                    } catch (Throwable th) {
                        accountRecoveryReader.close();
                        secretBundle.close();
                        throw th;
                    }
                }
                case 4: {
                    SecureVault vault = this.acquireHandle;
                    RecoveryKitStore contactGraph = vault.identityStore;
                    RegexMatcher pattern = RecoveryKitStore.hexDigestPattern;
                    // The key pair is opened from the loaded device state before the store is
                    // locked. Only runExclusive, with a MultiTask wrapping DispatchingFunction(4,
                    // key pair), runs under the lock, and its result is returned as bytes.
                    IdentityKeyPair openWithPin = vault.openWithPin(contactGraph.loadDeviceState(null));
                    RecoveryKitStore lockedGraph = vault.identityStore;
                    DispatchingFunction dispatchingFunction = new DispatchingFunction(4, openWithPin);
                    byte[] result;
                    synchronized (lockedGraph) {
                        result = (byte[]) lockedGraph.runExclusive(null, new MultiTask(lockedGraph, dispatchingFunction, 4));
                    }
                    return result;
                }
                case 5: {
                    RecoveryKitStore contactGraph = this.acquireHandle.identityStore;
                    Object grants;
                    synchronized (contactGraph) {
                        RegexMatcher pattern = RecoveryKitStore.hexDigestPattern;
                        contactGraph.loadRecord(null);
                        AccountRecord accountRecord = contactGraph.record;
                        // With no record this falls back to EmptyListType.S, not null.
                        grants = accountRecord != null ? PayloadCodec.decodeGrants(accountRecord.writeGrants) : EmptyListType.S;
                    }
                    return grants;
                }
                case 6: {
                    RecoveryKitStore contactGraph = this.acquireHandle.identityStore;
                    byte[] body;
                    synchronized (contactGraph) {
                        RegexMatcher pattern = RecoveryKitStore.hexDigestPattern;
                        // Unlike the record-reading branches, this one refreshes with
                        // loadDeviceState, and a missing record is an error rather than an empty
                        // result.
                        contactGraph.loadDeviceState(null);
                        AccountRecord accountRecord = contactGraph.record;
                        if (accountRecord == null) {
                            ProtocolErrorCode errorCode = ProtocolErrorCode.NOT_FOUND;
                            throw new AccountOperationException(errorCode);
                        }
                        byte[] recordBody = accountRecord.body;
                        // A copy is returned, so callers cannot change the stored record body
                        // through it.
                        body = Arrays.copyOf(recordBody, recordBody.length);
                    }
                    return body;
                }
                case 7: {
                    SecureVault vault = this.acquireHandle;
                    ArrayList handles = vault.openHandles;
                    RecoveryKitStore contactGraph = vault.identityStore;
                    // Live leases are limited to 2 after pruning the entries matched by
                    // MultiFunction2(1). For example, 2 remaining leases cause the capacity error.
                    ListFilters.removeMatching(handles, new MultiFunction2(1), true);
                    if (handles.size() >= 2) {
                        Failures.raise(ProtocolErrorCode.CAPACITY);
                        return null;
                    }
                    RegexMatcher pattern = RecoveryKitStore.hexDigestPattern;
                    EnrollmentDraft loadDeviceState = contactGraph.loadDeviceState(null);
                    Object installationLock = InstallationStore.LOCK;
                    Context context = vault.getContext();
                    String accountId = loadDeviceState.accountId;
                    RecoveryDeviceEpochCertificate certificate = loadDeviceState.certificate;
                    // The installation identity for this account supplies the device id that keys
                    // the identity-vault lookup, and the vault alias is derived from the account
                    // id.
                    InstallationIdentity installationIdentity = new InstallationStore(context, accountId).loadIdentity();
                    Object vaultLock = IdentityVault.LOCK;
                    Context vaultContext = vault.getContext();
                    String deviceId = installationIdentity.deviceId;
                    RegexMatcher namePattern = SecureWireSession.DISPLAY_NAME_PATTERN;
                    String alias = Curve25519Field.namespaceSecret(accountId);
                    IdentityKeyPair identityKeyPair = new IdentityVault(vaultContext, deviceId, alias, accountId).loadIdentity();
                    // The enrolled certificate must name this installation's device id and carry
                    // the loaded key pair's identity digest as its device name. Otherwise
                    // PIN_MISMATCH is raised and no lease is added.
                    if (!certificate.identity.equals(installationIdentity.deviceId) || !certificate.deviceName.equals(identityKeyPair.identity.identityDigest().value)) {
                        Failures.raise(ProtocolErrorCode.PIN_MISMATCH);
                        return null;
                    }
                    // The journal is flushed before the lease is created, so a flush failure
                    // leaves handles unchanged.
                    contactGraph.flushJournal();
                    AccountLiveLease accountLiveLease = new AccountLiveLease(identityKeyPair);
                    handles.add(accountLiveLease);
                    return accountLiveLease;
                }
                case 8: {
                    RecoveryKitStore contactGraph = this.acquireHandle.identityStore;
                    AccountSnapshot accountSnapshot;
                    synchronized (contactGraph) {
                        ContactGraphTask task = new ContactGraphTask(0, contactGraph);
                        RegexMatcher pattern = RecoveryKitStore.hexDigestPattern;
                        // ContactGraphTask(0) runs through runExclusive while the store's monitor
                        // is held, and its result is cast to AccountSnapshot.
                        accountSnapshot = (AccountSnapshot) contactGraph.runExclusive(null, task);
                    }
                    return accountSnapshot;
                }
                case 9:
                    // Reads the vault's closed flag without locking the store.
                    return this.acquireHandle.closed;
                case 10: {
                    RecoveryKitStore contactGraph = this.acquireHandle.identityStore;
                    Object routes;
                    synchronized (contactGraph) {
                        RegexMatcher pattern = RecoveryKitStore.hexDigestPattern;
                        contactGraph.loadRecord(null);
                        AccountRecord accountRecord = contactGraph.record;
                        // A missing record or one in phase "ABANDONED" yields EmptyListType.S instead of
                        // routes.
                        if (accountRecord != null && !Objects2.valuesEqual(accountRecord.phase, "ABANDONED")) {
                            // Routes come from the record's close keys and relay configuration,
                            // applied through the store.
                            routes = contactGraph.applyRoutes(accountRecord.closeKeys, accountRecord.relayConfiguration);
                        } else {
                            routes = EmptyListType.S;
                        }
                    }
                    return routes;
                }
                case 11:
                    this.acquireHandle.identityStore.flushJournal();
                    // UnitType.a is returned as the empty result.
                    return UnitType.a;
                case 12: {
                    ProtocolErrorCode stale = ProtocolErrorCode.STALE;
                    SecureVault vault = this.acquireHandle;
                    // The counter is sampled before and after the pending deliveries are fetched,
                    // in the manner of a sequence lock.
                    long count = vault.operationCount.get();
                    // An odd count means an update is in progress
                    if ((1L & count) != 0L) {
                        Failures.raise(stale);
                        return null;
                    }
                    List deliveries = vault.identityStore.getPendingDeliveries();
                    // A changed counter means an update ran during the read, so STALE is raised.
                    // For example, 4 before and 6 after fails, while 4 and 4 yield a snapshot
                    // tagged with 4.
                    if (vault.operationCount.get() != count) {
                        Failures.raise(stale);
                        return null;
                    }
                    return new AccountRosterSnapshot(count, deliveries);
                }
                case 13: {
                    RecoveryKitStore contactGraph = this.acquireHandle.identityStore;
                    Object contacts;
                    synchronized (contactGraph) {
                        RegexMatcher pattern = RecoveryKitStore.hexDigestPattern;
                        contactGraph.loadRecord(null);
                        AccountRecord accountRecord = contactGraph.record;
                        // A missing record or one in phase "ABANDONED" yields EmptyListType.S instead of
                        // contacts.
                        if (accountRecord != null && !Objects2.valuesEqual(accountRecord.phase, "ABANDONED")) {
                            contacts = RecoveryKitStore.listContacts(accountRecord);
                        } else {
                            contacts = EmptyListType.S;
                        }
                    }
                    return contacts;
                }
                // Every other classId decodes the record's replacements into a string map, and a
                // missing or abandoned record gives Empty2.INSTANCE.
                default: {
                    RecoveryKitStore contactGraph = this.acquireHandle.identityStore;
                    Map map;
                    synchronized (contactGraph) {
                        RegexMatcher pattern = RecoveryKitStore.hexDigestPattern;
                        contactGraph.loadRecord(null);
                        AccountRecord accountRecord = contactGraph.record;
                        if (accountRecord != null && !Objects2.valuesEqual(accountRecord.phase, "ABANDONED")) {
                            map = PayloadCodec.decodeStringMap(accountRecord.replacements);
                        } else {
                            map = Empty2.INSTANCE;
                        }
                    }
                    return map;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original Throwable unchanged. The throw keyword is there only because
            // rethrow never returns normally.
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so a checked Throwable is thrown without
     * being declared or wrapped. The RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
