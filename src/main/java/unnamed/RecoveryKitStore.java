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
        if (current == null || expectedGeneration != generation || !current.namespace.equals(accountId)) {
            throw new AccountOperationException(ProtocolErrorCode.STALE);
        }
        return current;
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

    /** The account's status as the screens show it; no record gives ABSENT. */
    public final synchronized AccountSnapshot getStatus(Object callbacks) {
        ensureLoaded(null);
        AccountRecord current = state;
        if (current == null) {
            return new AccountSnapshot(KitState.ABSENT, null, null, null, true, 0, false, false, 0, false, false);
        }
        boolean complete = "COMPLETE".equals(current.phase) && current.verified.length() > 0;
        KitState status = complete ? KitState.READY : KitState.PENDING_KIT;
        return new AccountSnapshot(status, current.displayName, complete ? current.verified : null, null, !complete, 0,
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

    /** The stored records: the current one, or none. */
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
}
