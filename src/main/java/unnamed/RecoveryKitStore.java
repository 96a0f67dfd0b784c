package unnamed;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The local account store behind the vault: it holds the current AccountRecord, written as its
 * encoding to one file in the no-backup directory and replaced atomically on every commit. Each
 * commit advances the generation, so a caller holding an older generation is told STALE. Callers
 * read the record as state, record, currentRecord and recoveryKit; all of them follow commits.
 */
public final class RecoveryKitStore implements AutoCloseable {
    /** 64 lowercase hex digits, the form of record, kit and account digests. */
    public static final RegexMatcher hexDigestPattern = new RegexMatcher("[0-9a-f]{64}");
    public static final RegexPattern PATTERN = hexDigestPattern;
    public static final String FILE_NAME = "draranex-account-v6.cbor";
    public static final int MAX_RECORD_BYTES = 4259840;

    public final Context context;
    public final Set relayIds;
    public final SecureRandom random = new SecureRandom();
    public AccountRecord state;
    public AccountRecord record;
    public AccountRecord currentRecord;
    public AccountRecord recoveryKit;
    public String kitId;
    public long generation;
    public boolean loaded;
    public boolean closed;
    public boolean unlocked;
    public boolean kitPresent;
    public boolean recovering;
    public LabeledValue pendingSession;
    public Key2 callbacks;
    public Object lastError;
    /** The recovery continuation approval that may be used now, if any. */
    public LeaseSlot activeLease;
    /** The kit secrets by account, as the grant checks read them: see load. */
    public final RecoveryKitStore keyring = this;
    /** The routes registered from accepted write grants: relay id to its seed and relay close keys. */
    public final java.util.concurrent.ConcurrentHashMap routes = new java.util.concurrent.ConcurrentHashMap();

    /** The kit secrets given to this store, found by a record's padlock. */
    public final KitSecrets keyStore = new KitSecrets();

    public RecoveryKitStore(Context context, Set activeRelays) {
        this.context = context;
        this.relayIds = activeRelays;
    }

    public final File file() {
        return new File(context.getNoBackupFilesDir(), FILE_NAME);
    }

    private void setState(AccountRecord next) {
        this.state = this.record = this.currentRecord = this.recoveryKit = next;
        this.kitId = next != null && "COMPLETE".equals(next.phase) && next.verified.length() > 0 ? next.verified : null;
        this.kitPresent = this.kitId != null;
    }

    /** Reads the stored record once; a closed store fails with CLOSED. */
    public final synchronized void ensureLoaded(Object unused) {
        if (closed) {
            throw new AccountOperationException(ProtocolErrorCode.CLOSED);
        }
        if (!loaded) {
            refresh(null);
        }
    }

    /** Like ensureLoaded; kept for the callers that check freshness before a read. */
    public final synchronized void checkFresh(Object unused) {
        ensureLoaded(null);
    }

    /** Reads the stored record again; an unreadable file fails with STORAGE. */
    public final synchronized void refresh(Object unused) {
        if (closed) {
            throw new AccountOperationException(ProtocolErrorCode.CLOSED);
        }
        File file = file();
        AccountRecord read = null;
        if (file.isFile()) {
            byte[] bytes = null;
            try {
                if (file.length() > MAX_RECORD_BYTES) {
                    throw new IOException("record too large");
                }
                bytes = Files.readAllBytes(file.toPath());
                read = decode(bytes);
            } catch (IOException | RuntimeException e) {
                if (e instanceof AccountOperationException) {
                    throw (AccountOperationException) e;
                }
                throw new AccountOperationException(ProtocolErrorCode.STORAGE);
            } finally {
                if (bytes != null) {
                    Arrays.fill(bytes, (byte) 0);
                }
            }
        }
        setState(read);
        loaded = true;
    }

    /** The stored record, provided it is still the one of {@code expectedGeneration} for {@code accountId}. */
    public final synchronized AccountRecord findStateAt(long expectedGeneration, String accountId) {
        ensureLoaded(null);
        AccountRecord current = state;
        if (current == null || expectedGeneration != generation || !accountIdOf(current).equals(accountId)) {
            throw new AccountOperationException(ProtocolErrorCode.STALE);
        }
        return current;
    }

    /** Marks accountId at generation as the account in hand: STALE unless its record is still the current one. */
    public final synchronized void markAccount(long generation, String accountId) {
        findStateAt(generation, accountId);
    }

    /** The kit secret of accountId's record, or null when this process was not given it. */
    public final synchronized byte[] load(String accountId) {
        AccountRecord current = state;
        return current != null && accountIdOf(current).equals(accountId) ? keyStore.lookup(current.kitPadlock) : null;
    }

    /** The id an account goes by: the account key of the descriptor in the record body, in hex. */
    public static String accountIdOf(AccountRecord record) {
        Map<String, CborValue> body = PayloadCodec.decodeMap(record.body);
        return PayloadCodec.hex(IdentityRecoveryCodec.parseAccountDescriptor(PayloadCodec.bytesField(body, "descriptor")).accountKey.getBytes());
    }

    /**
     * Opens the record's kit with secret (PIN_MISMATCH unless it is the padlock's secret) and
     * gives the account key and second key of the descriptor the kit holds.
     */
    public static UnpackedState unpackState(AccountRecord record, byte[] secret) {
        DecodedKit kit = decodeKit(record, secret);
        RecoveryAccountDescriptor descriptor = IdentityRecoveryCodec.parseAccountDescriptor(
                PayloadCodec.bytesField(PayloadCodec.decodeMap(kit.payload), "descriptor"));
        return new UnpackedState(descriptor.accountKey, descriptor.keyTwo);
    }

    /** The relay close keys of the current record for relayConfiguration, as applyRoutes reads them. */
    public final synchronized java.util.ArrayList resolveRoute(byte[] relayConfiguration) {
        AccountRecord current = state;
        return applyRoutes(current != null ? current.closeKeys : null, relayConfiguration);
    }

    /** Registers the route of relayId with its seed and the relay close keys it is reached by. */
    public final void registerRoute(String relayId, byte[] seed, java.util.List relays) {
        routes.put(relayId, new ValuePair(new ImmutableBytes(seed), relays));
    }

    /** The stored record of generation for accountId, as findStateAt finds it. */
    public final AccountRecord loadRecord(long generation, String accountId) {
        return findStateAt(generation, accountId);
    }

    /**
     * Opens the record's kit with its secret: the secret must be the one of the record's padlock,
     * else PIN_MISMATCH; the kit's payload is the record body.
     */
    public static DecodedKit decodeKit(AccountRecord record, byte[] secret) {
        if (secret == null) {
            throw new AccountOperationException(ProtocolErrorCode.PIN_MISMATCH);
        }
        requirePadlock(record, secret);
        return new DecodedKit(record.body);
    }

    /**
     * The credentials of a finished kit: its secret must be the kit padlock's (PIN_MISMATCH, also
     * without one), and gives the account's root seed as the recovery words do. The secret is wiped.
     */
    public static RecoveryCredentials toCredentials(AccountRecord kit, byte[] secret) {
        try {
            decodeKit(kit, secret);
            try (RecoveryKey key = RecoveryKeys.fromPin(secret)) {
                return new RecoveryCredentials(key.rootSeed());
            }
        } finally {
            if (secret != null) {
                Arrays.fill(secret, (byte) 0);
            }
        }
    }

    /** Fails with PIN_MISMATCH unless record's padlock is the one of secret. */
    private static void requirePadlock(AccountRecord record, byte[] secret) {
        if (!MessageDigest.isEqual(PinHasher.hash(secret), record.kitPadlock)) {
            throw new AccountOperationException(ProtocolErrorCode.PIN_MISMATCH);
        }
    }

    /** Writes {@code next} in place of the stored record and makes it current. */
    public final synchronized void commitState(AccountRecord next, Object unused) {
        if (closed) {
            throw new AccountOperationException(ProtocolErrorCode.CLOSED);
        }
        byte[] encoded = next.encode();
        try {
            writeAtomically(encoded);
        } finally {
            Arrays.fill(encoded, (byte) 0);
        }
        generation++;
        setState(next);
        loaded = true;
    }

    public final void persist(AccountRecord next, Object unused) {
        commitState(next, null);
    }

    public final void saveRecord(AccountRecord next, Object unused) {
        commitState(next, null);
    }

    /** Writes the current record again, for instance after its arrays were updated in place. */
    public final synchronized void persist() {
        ensureLoaded(null);
        if (state != null) {
            commitState(state, null);
        }
    }

    public final void commit() {
        persist();
    }

    /** Writes the current record and returns the resulting status. */
    public final synchronized AccountSnapshot commit(Object unused) {
        persist();
        return getStatus(null);
    }

    public final synchronized AccountSnapshot complete(Object unused) {
        return commit(null);
    }

    private void writeAtomically(byte[] encoded) {
        File target = file();
        File temp = new File(target.getParentFile(), "." + FILE_NAME + ".tmp");
        try {
            try (FileOutputStream out = new FileOutputStream(temp)) {
                out.write(encoded);
                out.getFD().sync();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("rename failed");
            }
        } catch (IOException e) {
            temp.delete();
            throw new AccountOperationException(ProtocolErrorCode.STORAGE);
        }
    }

    /** The account's status as the screens show it; no record, or an abandoned setup, gives ABSENT. */
    public final synchronized AccountSnapshot getStatus(Object callbacks) {
        ensureLoaded(null);
        AccountRecord current = state;
        if (current == null || "ABANDONED".equals(current.phase)) {
            return new AccountSnapshot(KitState.ABSENT, null, null, null, true, 0, false, false, 0, false, false);
        }
        // An account restored from its file (imported, with the old links still to be confirmed)
        // stays DORMANT until the recovery is continued; any other is READY once a recovery file
        // of it is checked.
        boolean complete = "COMPLETE".equals(current.phase);
        boolean kitChecked = complete && current.verified.length() > 0;
        // The account is named by its account key in hex, at the epoch of this device's certificate.
        String accountId = accountIdOf(current);
        Long epoch = Long.valueOf(PayloadCodec.getLong(PayloadCodec.decodeMap(current.body), "maxEpoch"));
        KitState status = complete && current.imported ? KitState.DORMANT : kitChecked ? KitState.READY : KitState.PENDING_KIT;
        return new AccountSnapshot(status, current.displayName, accountId, epoch, !kitChecked, 0,
                current.verified.length() > 0, current.prepared.length() > 0, 0, false, false);
    }

    /** Loads the stored record, as ensureLoaded does. */
    public final void loadRecord(Object unused) {
        ensureLoaded(null);
    }

    /** The status with {@code contactCount} as its contact count (0 when null). */
    public final synchronized AccountSnapshot buildStatus(Integer contactCount) {
        AccountSnapshot status = getStatus(null);
        return new AccountSnapshot(status.status, status.label, status.detail, status.expiresAt, status.needsKit,
                contactCount != null ? contactCount.intValue() : 0, status.verified, status.prepared, status.level,
                status.pinned, status.hidden);
    }

    /**
     * The device's enrollment read from the completed record: its account id, and the descriptor
     * and current certificate kept in the record body. Without a completed record this fails with
     * KIT_REQUIRED.
     */
    public final synchronized EnrollmentDraft loadDeviceState(Object unused) {
        ensureLoaded(null);
        AccountRecord current = state;
        if (current == null || !"COMPLETE".equals(current.phase) || current.verified.length() <= 0) {
            throw new AccountOperationException(ProtocolErrorCode.KIT_REQUIRED);
        }
        Map body = PayloadCodec.decodeMap(current.body);
        RecoveryAccountDescriptor descriptor = IdentityRecoveryCodec.parseAccountDescriptor(PayloadCodec.bytesField(body, "descriptor"));
        RecoveryDeviceEpochCertificate certificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(
                PayloadCodec.bytesField(body, "currentCertificate"), descriptor);
        return new EnrollmentDraft(current.namespace, descriptor, certificate);
    }

    /** Writes the current record, journal included. */
    public final void flushJournal() {
        persist();
    }

    public final AccountSnapshot snapshot(Object unused) {
        return getStatus(null);
    }

    /** Runs {@code action} under the store lock with the record loaded. */
    public final synchronized Object runExclusive(Object callbacks, Task action) {
        ensureLoaded(null);
        return action.invoke();
    }

    public final synchronized Object runLocked(Object callbacks, Task action) {
        return runExclusive(callbacks, action);
    }

    public final synchronized void attachCallbacks(Key2 callbacks) {
        this.callbacks = callbacks;
    }

    public final synchronized void setLastError(Object error) {
        this.lastError = error;
    }

    public final synchronized void resetPending(Object unused) {
        this.pendingSession = null;
    }

    /** A fresh random record id: 32 lowercase hex digits. */
    public final String newRecordId() {
        byte[] id = new byte[16];
        random.nextBytes(id);
        StringBuilder out = new StringBuilder(32);
        for (byte b : id) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }

    /** The table entries the account record keeps (each with the message still to deliver); none without a record. */
    public final synchronized List getPendingDeliveries() {
        loadRecord(null);
        AccountRecord current = this.record;
        if (current == null || current.tables == null) {
            return new java.util.ArrayList();
        }
        return PayloadCodec.decodeTables(current.tables, null, null);
    }

    public final synchronized List readAll() {
        ensureLoaded(null);
        return state == null ? Collections.emptyList() : Collections.singletonList(state);
    }

    /**
     * The contact-renewal journal kept in the record (a CBOR map with the pending binding), or null
     * while none is kept.
     */
    public static LinkedHashMap parseJournalMap(AccountRecord record) {
        byte[] journal = record.contactRenewal;
        if (journal == null || journal.length == 0 || Arrays.equals(journal, PayloadCodec.EMPTY_ENCODING)) {
            return null;
        }
        return PayloadCodec.decodeMap(journal);
    }

    /**
     * Where the contact-renewal journal stands for {@code binding}: ABSENT without a journal or
     * when the journal holds another binding, else the state the journal records (PREPARED,
     * STAGED or COMMITTED).
     */
    public static CommitState checkCommitState(RecoveryKitStore store, ContactRenewalBinding binding, AccountContactPin contact, int defaults) {
        AccountRecord current = store.state;
        LinkedHashMap journal = current != null ? parseJournalMap(current) : null;
        if (journal == null || !MessageDigest.isEqual(PayloadCodec.bytesField(journal, "binding"), binding.encode())) {
            return CommitState.ABSENT;
        }
        try {
            return CommitState.valueOf(PayloadCodec.getString(journal, "state"));
        } catch (IllegalArgumentException e) {
            throw new AccountOperationException(ProtocolErrorCode.STORAGE);
        }
    }

    public static byte[] copyBounded(byte[] input) {
        if (input.length < 1 || input.length > MAX_RECORD_BYTES) {
            throw new AccountOperationException(ProtocolErrorCode.STORAGE);
        }
        return Arrays.copyOf(input, input.length);
    }

    public static byte[] copyKit(byte[] kit) {
        return Arrays.copyOf(kit, kit.length);
    }

    public static byte[] copySecret(byte[] secret) {
        return Arrays.copyOf(secret, secret.length);
    }

    /** Decodes a record written by AccountRecord.encode; anything else fails with STORAGE. */
    public static AccountRecord decode(byte[] encoded) {
        Map fields = PayloadCodec.toLinkedMap(PayloadCodec.decodeVerified(encoded, PayloadCodec.DEFAULT_CONFIG));
        if (!"DRARANEX_LOCAL_ACCOUNT_V6".equals(PayloadCodec.getString(fields, "format"))) {
            throw new AccountOperationException(ProtocolErrorCode.STORAGE);
        }
        byte[] body = PayloadCodec.bytesField(fields, "body");
        if (!Arrays.equals(PayloadCodec.sha256(body), PayloadCodec.bytesField(fields, "bodyDigest"))) {
            throw new AccountOperationException(ProtocolErrorCode.STORAGE);
        }
        byte[] replacements = fields.containsKey("replacements")
                ? PayloadCodec.bytesField(fields, "replacements")
                : Arrays.copyOf(PayloadCodec.EMPTY_ENCODING, PayloadCodec.EMPTY_ENCODING.length);
        return new AccountRecord(
                PayloadCodec.getString(fields, "displayName"),
                PayloadCodec.getString(fields, "namespace"),
                booleanField(fields, "imported"),
                PayloadCodec.getString(fields, "phase"),
                body,
                PayloadCodec.getString(fields, "prepared"),
                PayloadCodec.getString(fields, "verified"),
                PayloadCodec.getString(fields, "verifiedBody"),
                PayloadCodec.bytesField(fields, "inboxPrivateKey"),
                PayloadCodec.bytesField(fields, "writeGrants"),
                PayloadCodec.bytesField(fields, "kitPadlock"),
                PayloadCodec.bytesField(fields, "tables"),
                PayloadCodec.bytesField(fields, "closeKeys"),
                replacements,
                PayloadCodec.bytesField(fields, "relayConfiguration"),
                booleanField(fields, "legacyInstalledOrigin"),
                PayloadCodec.bytesField(fields, "contactRenewal"));
    }

    private static boolean booleanField(Map fields, String key) {
        Object value = fields.get(key);
        if (!(value instanceof CborBoolean)) {
            throw new AccountOperationException(ProtocolErrorCode.STORAGE);
        }
        return ((CborBoolean) value).value;
    }

    /** Clears the record from memory; the store takes no more calls. */
    @Override
    public final synchronized void close() {
        if (state != null) {
            state.wipeSecrets();
        }
        closed = true;
        setState(null);
        pendingSession = null;
    }

    @Override
    public final String toString() {
        return "RecoveryKitStore(REDACTED)";
    }

    // ---------------------------------------------------------------------------------------
    // Contacts, kit summary and clock, as the vault and its tasks read them.

    /** The store's clock, in epoch milliseconds. */
    public final EpochClock clock = new NoopSupplier(30);

    /**
     * The contacts pinned in the record's body, in stored order. Each pin is named by its account
     * key in hex and carries the contact's descriptor, its highest epoch, whether it is blocked,
     * its known certificates, relation ids and revoked identity digests, and its consent
     * generation.
     */
    public static java.util.ArrayList listContacts(AccountRecord record) {
        java.util.ArrayList pins = new java.util.ArrayList();
        if (record.body.length == 0) {
            return pins;
        }
        Map body = PayloadCodec.decodeMap(record.body);
        if (!body.containsKey("contacts")) {
            return pins;
        }
        for (Object item : PayloadCodec.getList(body, "contacts")) {
            if (!(item instanceof CborMap)) {
                throw new AccountOperationException(ProtocolErrorCode.STORAGE);
            }
            LinkedHashMap contact = PayloadCodec.toLinkedMap((CborMap) item);
            byte[] descriptor = PayloadCodec.bytesField(contact, "descriptor");
            RecoveryAccountDescriptor parsed = IdentityRecoveryCodec.parseAccountDescriptor(descriptor);
            Object blocked = contact.get("blocked");
            AccountContactPin pin = new AccountContactPin(
                    PayloadCodec.encodeToString(parsed.accountKey.getBytes()),
                    PayloadCodec.getLong(contact, "maxEpoch"),
                    blocked instanceof CborBoolean && ((CborBoolean) blocked).value,
                    descriptor,
                    bytesList(contact, "knownCertificates"),
                    bytesList(contact, "relationIds"),
                    bytesList(contact, "revokedIdentityDigests"));
            if (contact.containsKey("consentGeneration")) {
                pin.generation = pin.registration = PayloadCodec.getLong(contact, "consentGeneration");
            }
            pins.add(pin);
        }
        return pins;
    }

    private static java.util.ArrayList bytesList(Map contact, String key) {
        java.util.ArrayList out = new java.util.ArrayList();
        for (Object value : PayloadCodec.getList(contact, key)) {
            out.add(PayloadCodec.bytesOf((CborValue) value));
        }
        return out;
    }

    /** The pinned contact named accountName (the account key in hex), or null. */
    public final synchronized AccountContactPin findContact(String accountName) {
        ensureLoaded(null);
        AccountRecord current = state;
        if (current == null) {
            return null;
        }
        for (Object pin : listContacts(current)) {
            if (((AccountContactPin) pin).accountName.equals(accountName)) {
                return (AccountContactPin) pin;
            }
        }
        return null;
    }

    public static AccountContactPin findContactLocked(RecoveryKitStore store, String accountName) {
        return store.findContact(accountName);
    }

    public static AccountContactPin findContactPin(RecoveryKitStore store, String accountName) {
        return store.findContact(accountName);
    }

    public final synchronized AccountContactPin lookupContact(String accountName, Key2 callbacks) {
        return findContact(accountName);
    }

    /**
     * The encoded certificate of the contact's highest epoch, the one a renewal pins; a contact
     * that is not pinned fails with NOT_FOUND.
     */
    public static byte[] contactCertificate(AccountRecord record, String accountName) {
        for (Object item : listContacts(record)) {
            AccountContactPin pin = (AccountContactPin) item;
            if (pin.accountName.equals(accountName)) {
                RecoveryAccountDescriptor descriptor = IdentityRecoveryCodec.parseAccountDescriptor(pin.getSalt());
                for (Object encoded : pin.getCiphertexts()) {
                    if (IdentityRecoveryCodec.parseDeviceEpochCertificate((byte[]) encoded, descriptor).version == pin.epoch) {
                        return (byte[]) encoded;
                    }
                }
            }
        }
        throw new AccountOperationException(ProtocolErrorCode.NOT_FOUND);
    }

    /**
     * Whether a blocked contact may be accepted again with this descriptor and certificate: the
     * descriptor must be the pinned one, the certificate one the contact already showed, and its
     * identity not among the revoked ones.
     */
    public final boolean isSafeToAcceptContact(AccountContactPin contact, byte[] descriptor, byte[] certificate) {
        if (!MessageDigest.isEqual(contact.getSalt(), descriptor)) {
            return false;
        }
        boolean known = false;
        for (Object encoded : contact.getCiphertexts()) {
            if (MessageDigest.isEqual((byte[]) encoded, certificate)) {
                known = true;
                break;
            }
        }
        if (!known) {
            return false;
        }
        RecoveryDeviceEpochCertificate parsed = IdentityRecoveryCodec.parseDeviceEpochCertificate(certificate,
                IdentityRecoveryCodec.parseAccountDescriptor(descriptor));
        byte[] identity = parsed.signerKey.identityRecord.identityDigest().toByteArray();
        for (Object revoked : contact.getSealedKeys()) {
            if (MessageDigest.isEqual((byte[]) revoked, identity)) {
                return false;
            }
        }
        return true;
    }

    /** A record the kit steps may use: COMPLETE with a verified kit, else KIT_REQUIRED. */
    public static void checkRecord(AccountRecord record) {
        if (record == null || !"COMPLETE".equals(record.phase) || record.verified.length() <= 0) {
            throw new AccountOperationException(ProtocolErrorCode.KIT_REQUIRED);
        }
    }

    public final void save(AccountRecord next, Object unused) {
        commitState(next, null);
    }

    /** What a kit replacement expects to find: the current kit id at the current generation. */
    public final synchronized KitSnapshot exportBackupSummary() {
        ensureLoaded(null);
        return new KitSnapshot(kitId, generation);
    }

    /**
     * Installs the padlock of newKitSecret in the completed record. With oldKitSecret given, the
     * stored padlock must be the one of that secret, else PIN_MISMATCH.
     */
    public final synchronized void storeKitSecrets(byte[] oldKitSecret, byte[] newKitSecret) {
        ensureLoaded(null);
        AccountRecord current = state;
        checkRecord(current);
        // The bytes are the account's relay configuration: they replace the one that the caller read.
        // The record keeps its own copy, since the caller wipes its array once it is stored.
        if (oldKitSecret != null && !MessageDigest.isEqual(oldKitSecret, current.relayConfiguration)) {
            throw new AccountOperationException(ProtocolErrorCode.STALE);
        }
        commitState(AccountRecord.copyWith(current, null, null, null, null, null, null, null, null,
                null, null, null, newKitSecret.clone(), null, 0x4FFF), null);
    }

    /** The relay close keys kept in the record, each for one of the relays this store serves. */
    public final java.util.ArrayList applyRoutes(byte[] closeKeys, byte[] relayConfiguration) {
        return PayloadCodec.decodeRelays(closeKeys, new java.util.LinkedHashSet(relayIds));
    }

    /** Fails with STORAGE unless encoded is a valid close key list for the relays this store serves. */
    public final void validateRelays(byte[] encoded, byte[] relayConfiguration) {
        applyRoutes(encoded, relayConfiguration);
    }

    /**
     * Turns the 12 recovery words into their 64-byte BIP-39 seed, the secret the recovery keys and
     * the recovery file are derived from, and hands it to action; the seed is wiped once it returns
     * or throws. Words that are not a valid phrase fail as the word codec does.
     */
    public final Object decryptPhrase(char[] phrase, Transform action) {
        byte[] seed = phraseCodec().toSeed(new String(phrase));
        try {
            return action.invoke(seed);
        } finally {
            Arrays.fill(seed, (byte) 0);
        }
    }

    /** The words' seed handed to action, as decryptPhrase does; the kit steps call it by this name. */
    public final Object withPassphrase(char[] passphrase, Transform action) {
        return decryptPhrase(passphrase, action);
    }

    private MnemonicCodec phraseCodec;

    /** The BIP-39 English word codec, read from the app's word list once and then kept. */
    public synchronized MnemonicCodec phraseCodec() {
        if (phraseCodec != null) {
            return phraseCodec;
        }
        byte[] words;
        try (java.io.InputStream stream = context.getAssets().open("recovery/bip39-english.txt")) {
            words = RelayProtocol2.readAllBytes(stream);
        } catch (IOException e) {
            throw new AccountOperationException(ProtocolErrorCode.STORAGE);
        }
        try {
            return phraseCodec = (MnemonicCodec) new DualHolder(words).first;
        } finally {
            Arrays.fill(words, (byte) 0);
        }
    }

    /**
     * The record's body and write grants once the contact pinned as contact is blocked for
     * reason: its entry in the body's contacts is marked blocked with that reason, and the write
     * grants whose owner is that contact are dropped. Gives (body, writeGrants); nothing is
     * committed here.
     */
    public static ValuePair updateContact(AccountRecord record, AccountContactPin contact, OriginKind reason) {
        Map body = PayloadCodec.decodeMap(record.body);
        java.util.ArrayList contacts = new java.util.ArrayList();
        for (Object item : PayloadCodec.getList(body, "contacts")) {
            CborMap entry = (CborMap) item;
            LinkedHashMap fields = PayloadCodec.toLinkedMap(entry);
            RecoveryAccountDescriptor descriptor = IdentityRecoveryCodec.parseAccountDescriptor(PayloadCodec.bytesField(fields, "descriptor"));
            if (!PayloadCodec.encodeToString(descriptor.accountKey.getBytes()).equals(contact.accountName)) {
                contacts.add(entry);
                continue;
            }
            java.util.ArrayList updated = new java.util.ArrayList();
            for (Object field : entry.entries) {
                CborMapEntry mapEntry = (CborMapEntry) field;
                if ("blocked".equals(mapEntry.key.value)) {
                    mapEntry = new CborMapEntry(mapEntry.key, new CborBoolean(true));
                } else if ("blockReason".equals(mapEntry.key.value)) {
                    mapEntry = new CborMapEntry(mapEntry.key, new StringValue2(reason.name()));
                }
                updated.add(mapEntry);
            }
            contacts.add(new CborMap(updated));
        }
        java.util.ArrayList grants = new java.util.ArrayList();
        for (Object grant : PayloadCodec.decodeGrants(record.writeGrants)) {
            RecoveryAccountDescriptor owner = ((RecoveryWriteGrantEntry) grant).context.ownerIdentity;
            if (!PayloadCodec.encodeToString(owner.accountKey.getBytes()).equals(contact.accountName)) {
                grants.add(grant);
            }
        }
        return new ValuePair(PayloadCodec.replaceField(record.body, "contacts", new CborArray(contacts)), PayloadCodec.encodeGrants(grants));
    }

    /** The record that update makes of record. */
    public static AccountRecord applyUpdate(AccountRecord record, KitUpdate update) {
        return update.applyTo(record);
    }

    /**
     * A recovery kit of the record: its body, write grants, tables and close keys with the time it
     * was saved, signed through sign by the device (signer: the body's current certificate, the one
     * RecoveryKit.verify checks a signature against) over RecoveryKit.signatureContext(savedAt) and
     * the unsigned fields, then sealed to the record's kit padlock with HPKE as the relay root
     * capsules are, the header's canonical bytes bound as associated data; parseKit opens it. The
     * profile, version and HPKE info are the names the kit's field sets give.
     */
    public final byte[] createRecoveryKit(AccountRecord record, Transform sign) {
        byte[] padlock = record.kitPadlock;
        long savedAt = System.currentTimeMillis();
        byte[] signer = PayloadCodec.bytesField(PayloadCodec.decodeMap(record.body), "currentCertificate");
        PairFields[] unsigned = new PairFields[]{
                new PairFields("profile", new StringValue2("DRARANEX-RECOVERY-KIT/1")),
                new PairFields("savedAt", new CborInteger(savedAt)),
                new PairFields("body", new CborByteString(record.body)),
                new PairFields("writeGrants", new CborByteString(record.writeGrants != null ? record.writeGrants : new byte[0])),
                new PairFields("tables", new CborByteString(record.tables != null ? record.tables : new byte[0])),
                new PairFields("closeKeys", new CborByteString(record.closeKeys != null ? record.closeKeys : new byte[0])),
                new PairFields("signer", new CborByteString(signer))};
        byte[] signedBytes = TableProtocol.encodeCbor(RecoveryKit.cborMap(unsigned), RecoveryKit.BODY_LIMITS);
        byte[] message = ByteArrays.concat(RecoveryKit.signatureContext(savedAt), signedBytes);
        byte[] signature = (byte[]) sign.transform(message);
        PairFields[] signed = Arrays.copyOf(unsigned, unsigned.length + 1);
        signed[unsigned.length] = new PairFields("signature", new CborByteString(signature));
        byte[] plaintext = TableProtocol.encodeCbor(RecoveryKit.cborMap(signed), RecoveryKit.BODY_LIMITS);
        try {
            HpkeSenderContext context = new HpkeSuite().d(new X25519PublicKey(padlock, 0), KIT_INFO);
            byte[] enc = KotlinIntrinsics.y(context.g);
            CborMap header = RecoveryKit.cborMap(new PairFields("magic", new StringValue2("DRARANEX-RECOVERY-KIT")),
                    new PairFields("version", new CborInteger(1L)), new PairFields("enc", new CborByteString(enc)));
            byte[] ciphertext = context.n(TableProtocol.encodeCbor(header, RecoveryKit.KIT_LIMITS), plaintext);
            return TableProtocol.encodeCbor(RecoveryKit.cborMap(new PairFields("header", header),
                    new PairFields("ciphertext", new CborByteString(ciphertext))), RecoveryKit.KIT_LIMITS);
        } finally {
            Arrays.fill(plaintext, (byte) 0);
            Arrays.fill(signedBytes, (byte) 0);
            Arrays.fill(message, (byte) 0);
        }
    }

    // ---- the recovery words flows: opening a kit, a fresh identity, installing the words ----

    /**
     * Opens a recovery kit (createRecoveryKit) with the secret the recovery words give: their
     * padlock key pair opens its seal (PIN_MISMATCH for other words), and it gives the account
     * snapshot (the record body), its write grants, the time it was saved, its tables and close
     * keys. A kit of the stored account is thereby checked (markVerified).
     */
    public final KeyBlob parseKit(byte[] kit, byte[] secret) {
        LinkedHashMap outer = RecoveryKit.fieldBytes(RecoveryKit.decodeVerified(kit, RecoveryKit.KIT_LIMITS), RecoveryKit.KIT_FIELDS);
        CborValue header = (CborValue) outer.get("header");
        LinkedHashMap headerFields = RecoveryKit.fieldBytes(header, RecoveryKit.HEADER_FIELDS);
        byte[] ciphertext = RecoveryKit.byteField("ciphertext", outer);
        byte[] plaintext;
        try {
            plaintext = new HpkeSuite().c(RecoveryKit.byteField("enc", headerFields), RecoveryKit.derivePadlockKeyPair(secret), KIT_INFO)
                    .b.f(ciphertext.length, false, TableProtocol.encodeCbor(header, RecoveryKit.KIT_LIMITS), ciphertext);
        } catch (RuntimeException e) {
            throw new AccountOperationException(ProtocolErrorCode.PIN_MISMATCH);
        }
        try {
            LinkedHashMap body = RecoveryKit.fieldBytes(RecoveryKit.decodeVerified(plaintext, RecoveryKit.BODY_LIMITS), RecoveryKit.BODY_FIELDS);
            byte[] snapshot = RecoveryKit.byteField("body", body);
            markVerified(kit, PayloadCodec.decodeMap(snapshot));
            return new KeyBlob(snapshot, PayloadCodec.decodeGrants(RecoveryKit.byteField("writeGrants", body)),
                    Long.valueOf(PayloadCodec.getLong(body, "savedAt")), RecoveryKit.byteField("tables", body),
                    RecoveryKit.byteField("closeKeys", body), new byte[0]);
        } finally {
            Arrays.fill(plaintext, (byte) 0);
        }
    }

    /** The HPKE info a recovery kit is sealed under. */
    public static final byte[] KIT_INFO = "DraraNex/recovery-kit/1/hpke".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

    /**
     * A kit that opens and holds the stored account's identity at its epoch is a checked recovery
     * file for it: the record keeps the kit's digest as its verified kit.
     */
    private synchronized void markVerified(byte[] kit, Map<String, CborValue> backup) {
        AccountRecord current = state;
        if (current != null && "COMPLETE".equals(current.phase)) {
            Map<String, CborValue> body = PayloadCodec.decodeMap(current.body);
            if (Arrays.equals(PayloadCodec.bytesField(body, "descriptor"), PayloadCodec.bytesField(backup, "descriptor"))
                    && PayloadCodec.getLong(body, "maxEpoch") == PayloadCodec.getLong(backup, "maxEpoch")) {
                commitState(AccountRecord.copyWith(current, null, null, null, PayloadCodec.hex(PayloadCodec.sha256(kit)), null, null,
                        null, null, null, null, null, null, null, 0x7FEF), null);
            }
        }
    }

    /**
     * Restores the stored account from a recovery kit opened with secret, as a kit import
     * does (CapturedAction kind 0): the account the kit holds replaces the stored record and keeps
     * its display name. Without a stored record there is no name to keep: NOT_FOUND.
     */
    public final synchronized void restore(byte[] kit, byte[] secret, Key2 callbacks) {
        ensureLoaded(null);
        AccountRecord current = state;
        if (current == null) {
            throw new AccountOperationException(ProtocolErrorCode.NOT_FOUND);
        }
        new CapturedAction((Object) this, (Object) kit, (Object) current.displayName, 0).invoke(secret);
    }

    // None without a sealed key, else HKDF of the words' secret salted with the sealed key, bound
    // to the epoch.
    public final byte[] deriveEpochKey(long epoch, byte[] sealedKey, byte[] secret) {
        if (sealedKey.length == 0) {
            return new byte[0];
        }
        return Curve25519Utils.deriveKey(secret, sealedKey, java.nio.ByteBuffer.allocate(8).putLong(epoch).array());
    }

    // HKDF of the record's recovery blob (the epoch key a kit import keeps) under a descriptive
    // label, bound to the epoch.
    public final byte[] rotateRoot(AccountRecord record, RecoveryOptions options) {
        return Curve25519Utils.deriveKey(record.recoveryBlob, "DraraNex/root-rotation".getBytes(java.nio.charset.StandardCharsets.US_ASCII),
                java.nio.ByteBuffer.allocate(8).putLong(options.epoch).array());
    }

    /** A new record id, under the name the words enrollment reads it. */
    public final String readPhrase() {
        return newRecordId();
    }

    /** The body of a fresh account's record, as buildIdentity builds it. */
    public final byte[] encodeBackup(RecoveryAccountDescriptor descriptor, long maxEpoch, byte[] currentCertificate, List contacts, List revokedDigests) {
        return buildIdentity(descriptor, maxEpoch, currentCertificate, contacts, revokedDigests);
    }

    /** The key a kit's close keys are opened with: the epoch key itself, as a copy. */
    public final byte[] keyFor(byte[] epochKey) {
        return Arrays.copyOf(epochKey, epochKey.length);
    }

    /**
     * The body of an account record for the identity descriptor at maxEpoch: its current
     * certificate (empty until one is issued), its revoked identity digests and its contacts, as
     * the record's readers take them.
     */
    public final byte[] buildIdentity(RecoveryAccountDescriptor descriptor, long maxEpoch, byte[] currentCertificate, List contacts, List revokedDigests) {
        java.util.ArrayList revoked = new java.util.ArrayList();
        for (Object digest : revokedDigests) {
            revoked.add(new CborByteString((byte[]) digest));
        }
        return TableProtocol.encodeCbor(PayloadCodec.buildMap(
                new ValuePair("version", new CborInteger(1L)),
                new ValuePair("descriptor", new CborByteString(IdentityRecoveryCodec.serializeAccountDescriptor(descriptor))),
                new ValuePair("maxEpoch", new CborInteger(maxEpoch)),
                new ValuePair("currentCertificate", new CborByteString(currentCertificate)),
                new ValuePair("preparedCertificates", new CborArray(new java.util.ArrayList())),
                new ValuePair("revokedIdentityDigests", new CborArray(revoked)),
                new ValuePair("contacts", new CborArray(new java.util.ArrayList(contacts)))), PayloadCodec.tableLimits);
    }

    /** Fails with NOT_FOUND without a record and PIN_MISMATCH when the record is another account's. */
    public static void checkRecord(AccountRecord record, RecoveryKey key) {
        checkRecord(record, key.descriptor().accountKey.getBytes());
    }

    private static void checkRecord(AccountRecord record, byte[] accountKey) {
        if (record == null) {
            throw new AccountOperationException(ProtocolErrorCode.NOT_FOUND);
        }
        RecoveryAccountDescriptor stored = IdentityRecoveryCodec.parseAccountDescriptor(
                PayloadCodec.bytesField(PayloadCodec.decodeMap(record.body), "descriptor"));
        if (!MessageDigest.isEqual(stored.accountKey.getBytes(), accountKey)) {
            throw new AccountOperationException(ProtocolErrorCode.PIN_MISMATCH);
        }
    }

    /** Installs the recovery words in the record they were set up for, as completeEnrollment does. */
    public final void installKey(RecoveryKey key) {
        completeEnrollment(key.keys);
    }

    /**
     * Completes the enrollment of the record the recovery keys were set up for: a PREPARING record
     * of the keys' account becomes COMPLETE, with this installation's device certificate for the
     * record's epoch, signed by the keys, as its current certificate; its padlock stays as it is
     * and its kit counts as verified only once a recovery file is checked (parseKit). A COMPLETE
     * record is left as it is, and a record of another account fails with PIN_MISMATCH.
     */
    public final synchronized void completeEnrollment(SecretBundle2 keys) {
        ensureLoaded(null);
        AccountRecord current = state;
        byte[] accountKey = IdentityRecoveryCodec.createAccountDescriptor(keys).accountKey.getBytes();
        checkRecord(current, accountKey);
        if ("COMPLETE".equals(current.phase)) {
            return;
        }
        Map<String, CborValue> body = PayloadCodec.decodeMap(current.body);
        RecoveryAccountDescriptor descriptor = IdentityRecoveryCodec.parseAccountDescriptor(PayloadCodec.bytesField(body, "descriptor"));
        long epoch = PayloadCodec.getLong(body, "maxEpoch");
        // This installation's identity and keys for the account are made now if it has none yet.
        InstallationStore installations = new InstallationStore(context, current.namespace);
        InstallationIdentity installation = (InstallationIdentity) installations.withLock(new IdentityLoader(installations, 1));
        IdentityVault vault = new IdentityVault(context, installation.deviceId, Curve25519Field.namespaceSecret(current.namespace),
                current.namespace);
        IdentityKeyPair device = (IdentityKeyPair) vault.withLock(new IdentityBootstrap(vault, 1));
        byte[] recoveryId = new byte[16];
        random.nextBytes(recoveryId);
        RecoveryDeviceEpochCertificate certificate = IdentityRecoveryCodec.issueDeviceEpochCertificate(keys, descriptor, epoch, recoveryId,
                installation.deviceId, new BootstrapIdentity(current.displayName, device.identity));
        java.util.ArrayList revoked = new java.util.ArrayList();
        for (Object digest : PayloadCodec.getList(body, "revokedIdentityDigests")) {
            revoked.add(PayloadCodec.toBytes((Asn1Item) digest));
        }
        byte[] enrolled = buildIdentity(descriptor, epoch, IdentityRecoveryCodec.serializeDeviceEpochCertificate(certificate),
                PayloadCodec.getList(body, "contacts"), revoked);
        commitState(AccountRecord.copyWith(current, "COMPLETE", enrolled, null, null, null, null, null, null,
                null, null, null, null, null, 0x7FF9), null);
    }

    /** Fails unless the record is the key's account (PIN_MISMATCH) and COMPLETE (KIT_REQUIRED). */
    public final synchronized void verifyKey(RecoveryKey key) {
        ensureLoaded(null);
        AccountRecord current = state;
        checkRecord(current, key);
        if (!"COMPLETE".equals(current.phase)) {
            throw new AccountOperationException(ProtocolErrorCode.KIT_REQUIRED);
        }
    }

    /**
     * Unlocks the account with the words' secret (the record must keep the secret's padlock) and
     * gives its recovery file, as exportKit makes it: the material a new account hands to its
     * words screen. The caller owns the returned copy and wipes it.
     */
    public final synchronized byte[] unlockRoot(byte[] secret) {
        byte[] kit = exportKit(secret);
        unlocked = true;
        return kit;
    }

    /**
     * The recovery file of the stored account (createRecoveryKit), signed by this device, for the
     * words' seed: the seed must be the record's (PIN_MISMATCH), so that the words and the file
     * together give the account back (parseKit).
     */
    public final synchronized byte[] exportKit(byte[] seed) {
        ensureLoaded(null);
        AccountRecord current = state;
        if (current == null) {
            throw new AccountOperationException(ProtocolErrorCode.NOT_FOUND);
        }
        requirePadlock(current, seed);
        return createRecoveryKit(current, new DispatchingFunction(4, deviceKeys(current)));
    }

    /** This installation's identity keys for the account of record. */
    public final IdentityKeyPair deviceKeys(AccountRecord record) {
        InstallationIdentity installation = new InstallationStore(context, record.namespace).loadIdentity();
        return new IdentityVault(context, installation.deviceId, Curve25519Field.namespaceSecret(record.namespace), record.namespace)
                .loadIdentity();
    }
}
