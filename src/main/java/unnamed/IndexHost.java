/*
 * Keeps an account's meeting state in a key-value store under per-tenant keys prefixed start-,
 * connection-, cleanup-, archive- and credential-, and moves each tenant between those phases.
 * Start, connection and credential records carry a 32-byte binding field that is compared with
 * getBinding(), the cached account binding; a mismatch raises AUTHORITY_CHANGED. Reads combine the
 * store with a RecordVault session from createSession, and byte arrays that are read or built are
 * zeroed once used. The constructor reads the account, opens the recovery guard, passes a gate
 * step and opens the store. close() must then run on the thread holding the static lock, because
 * it releases it.
 */
package unnamed;

import android.content.Context;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public final class IndexHost implements AutoCloseable {
    /**
     * Fair lock shared by every instance; close() requires the current thread to hold it and
     * releases it, and the constructor refuses a thread that already holds it.
     */
    public static final ReentrantLock lock = new ReentrantLock(true);
    /**
     * Set by the first close(); createSession refuses to run once it is true, and later close()
     * calls return at once.
     */
    public boolean closed;
    /**
     * Two-part account binding, loaded on the first getBinding() call and kept for the life of the
     * instance.
     */
    public ValuePair cachedBinding;
    /**
     * Contact pins keyed by account name, loaded on first use by contactPin or verifyConnection
     * and never reloaded afterwards.
     */
    public Map pins;
    public final Context context;
    public final SecureVault store;
    public final TimingRecorder tracer;
    /**
     * Account string read once in the constructor; passed to every connection decode and to each
     * RecordVault session.
     */
    public final String authority;
    /**
     * Recovery guard from the vault; storeCleanup and isCancelled act only while it is open, and
     * close() closes it.
     */
    public final AccountRecoveryReader guard;
    public final Store db;

    public IndexHost(Context context, SecureVault vault, TimingRecorder tracer) {
        ReentrantLock lock_ = lock;
        Objects.requireNonNull(context);
        Objects.requireNonNull(vault);
        this.context = context;
        this.store = vault;
        this.tracer = tracer;
        // A null account aborts construction before anything has been opened, so nothing needs
        // releasing.
        String account = (String) execute(TableEvent.INDEX_ACCOUNT_READ, new IndexHostTask(this, 0));
        if (account == null) {
            ProtocolCodecs.throwNpe();
            throw null;
        }
        this.authority = account;
        AccountRecoveryReader reader;
        // Holds the vault's monitor, so no other block synchronized on the same vault runs while
        // the guard is obtained.
        synchronized (vault) {
            reader = (AccountRecoveryReader) vault.runGuarded(new VaultTask(vault, 3));
        }
        this.guard = reader;
        try {
            // Refuses a thread that already holds the static lock. A failure here or in the gate
            // step closes only the guard, the one resource opened so far.
            ProtocolCodecs.require(!lock_.isHeldByCurrentThread());
            execute(TableEvent.INDEX_GATE_WAIT, new IndexHostTask(this, 6));
        } catch (Throwable e) {
            reader.close();
            throw e;
        }
        Store store_;
        try {
            // If opening the store fails, the static lock is released and the guard closed before
            // rethrowing, because close() will never run on a half-built instance.
            store_ = (Store) execute(TableEvent.INDEX_OPEN, new IndexHostTask(this, 1));
        } catch (Exception e) {
            lock.unlock();
            guard.close();
            throw e;
        }
        this.db = store_;
    }

    /**
     * Builds the instance without timing; execute then runs each step directly.
     */
    public IndexHost(Context context, SecureVault vault) {
        this(context, vault, null);
    }

    /** The meeting connections stored for the services of binding; the same as collectConnections. */
    public final ArrayList load(Basis binding) {
        return collectConnections(binding);
    }

    /**
     * Decodes every stored connection with the service named by its field 1, then appends the
     * session's own records and keeps the first entry for each label. A stored connection
     * therefore hides a session record with the same label. Records that parseConnection rejects
     * are dropped, and each raw record is zeroed whether parsing succeeds or throws.
     */
    public final ArrayList collectConnections(Basis binding) {
        Objects.requireNonNull(binding);
        ArrayList entries = db.listKeys("connection-");
        ArrayList parsed = new ArrayList<>();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            byte[] bytes = (byte[]) ((ValuePair) entries.get(i)).second;
            MeetingConnection entry = null;
            try {
                Objects.requireNonNull(bytes);
                // Field 1 of the record names the invitation whose service is used to decode the
                // rest of it.
                RecoveryStore2 parsedRecovery = parseConnection(bytes,
                        binding.parseInvitation(ProtocolCodecs.readString(ProtocolCodecs.parseMap(16384, bytes), 1)));
                if (parsedRecovery != null) {
                    entry = (MeetingConnection) parsedRecovery.backing;
                }
            } catch (Throwable e) {
                ByteArrays.wipe(bytes);
                throw e;
            }
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            if (entry != null) {
                parsed.add(entry);
            }
        }
        // The session is closed with the failure as cause if listing throws, and normally
        // otherwise.
        RecordVault session = createSession();
        ArrayList recovered;
        try {
            recovered = session.listRecords(binding);
        } catch (Throwable e) {
            Objects2.closeWithCause(session, e);
            throw e;
        }
        Objects2.closeWithCause(session, null);
        ArrayList combined = ListUtil.concat(parsed, recovered);
        // Example: stored labels [a, b] and session labels [b, c] give [a, b, c], with b taken
        // from the store.
        HashSet seen = new HashSet<>();
        ArrayList deduped = new ArrayList<>();
        int combinedSize = combined.size();
        for (int i = 0; i < combinedSize; i++) {
            Object entry = combined.get(i);
            if (seen.add(((MeetingConnection) entry).label)) {
                deduped.add(entry);
            }
        }
        return deduped;
    }

    /**
     * Checks that a resume selection still matches the stored start record and credential, then
     * returns the pending start. A mismatch in service, session id, resume secret or credential
     * throws AUTHORITY_CHANGED; a missing or unresolvable start record throws INVALID_STATE.
     */
    public final PendingMeeting confirmStart(MeetingService service, MeetingResumeSelection selection) {
        String alias = service.alias;
        String serviceAlias = selection.meetingId;
        // The caller's service must be the one the selection was made for.
        ProtocolCodecs.check(Objects2.sameService(alias, serviceAlias), ErrorCode2.SERVICE_MISMATCH);
        byte[] binding_ = getBinding();
        String sessionId = selection.selectionId;
        byte[] startBytes = db.read("start-".concat(sessionId));
        if (startBytes == null) {
            throw new CborException(ErrorCode2.INVALID_STATE);
        }
        PendingMeeting start;
        try {
            // A basis that knows only the caller's service, with its alias as the single alias.
            List services = ListFactory.singletonList(new ServiceEntry(alias, service, null, null));
            LinkedHashSet aliases = new LinkedHashSet<>();
            Iterator iterator = services.iterator();
            while (iterator.hasNext()) {
                aliases.add(((ServiceEntry) iterator.next()).alias);
            }
            Basis basis = new Basis(services, aliases, new BasisTask(20));
            ResolvedStart pending = ResolvedStart.resolve("start-" + sessionId, startBytes, binding_, basis,
                    new IndexHostLookup(this, 1));
            if (pending == null) {
                throw new CborException(ErrorCode2.INVALID_STATE);
            }
            start = pending.pending;
            String ref = start.ref;
            // The resolved record must agree with the selection on service, session id and resume
            // secret; the secret comparison uses MessageDigest.isEqual.
            boolean sameStart = Objects2.sameService(serviceAlias, pending.service.alias) && sessionId.equals(ref)
                    && MessageDigest.isEqual(selection.resumeSecret, pending.digest);
            ProtocolCodecs.check(sameStart, ErrorCode2.AUTHORITY_CHANGED);
            // The stored credential comes from start field 8 or the credential record. The
            // selection's key is copied, so both arrays can be zeroed below without touching the
            // caller's array.
            byte[] stored = loadCredential(ref, binding_);
            byte[] expected = null;
            if (selection.resumeKey != null) {
                expected = Arrays.copyOf(selection.resumeKey, selection.resumeKey.length);
            }
            try {
                // Both credentials absent, or both present and equal.
                boolean credentialMatches = (stored == null && expected == null)
                        || (stored != null && expected != null && MessageDigest.isEqual(stored, expected));
                ProtocolCodecs.check(credentialMatches, ErrorCode2.AUTHORITY_CHANGED);
            } finally {
                if (stored != null) {
                    Arrays.fill(stored, 0, stored.length, (byte) 0);
                }
                if (expected != null) {
                    Arrays.fill(expected, 0, expected.length, (byte) 0);
                }
            }
        } finally {
            // The raw start record and the binding copy are zeroed on every exit, including the
            // failed checks above.
            Arrays.fill(startBytes, 0, startBytes.length, (byte) 0);
            Arrays.fill(binding_, 0, binding_.length, (byte) 0);
        }
        return start;
    }

    /**
     * Returns true only when the tenant's connection decodes, the pinned peer has a contact pin,
     * and the connection's session id and label and the pin's timestamp equal the given values. A
     * missing record, a failed decode or an unknown pin returns false. checkAuthority runs first
     * and throws if the tenant is in cleanup or archive or its binding differs.
     */
    public final boolean verifyConnection(String sessionId, MeetingService service, String pinnedPeerId,
                                          String boundLabel, long boundDbId) {
        Objects.requireNonNull(pinnedPeerId);
        checkAuthority(sessionId);
        byte[] connBytes = db.read("connection-".concat(sessionId));
        if (connBytes == null) {
            return false;
        }
        boolean match;
        try {
            RecoveryStore2 parsed = parseConnection(connBytes, service);
            if (parsed == null) {
                return false;
            }
            MeetingConnection c = (MeetingConnection) parsed.backing;
            // Same lazy pin load as contactPin.
            Map pins_ = pins;
            if (pins_ == null) {
                pins_ = (Map) execute(TableEvent.INDEX_PIN_CHECK, new IndexHostTask(this, 2));
                pins = pins_;
            }
            AccountContactPin record = (AccountContactPin) pins_.get(pinnedPeerId);
            if (record == null) {
                return false;
            }
            match = c.sessionId.equals(pinnedPeerId) && c.label.equals(boundLabel) && record.timestamp == boundDbId;
            // Reached only when the comparison was made; the early false returns skip
            // completeRecovery.
            guard.completeRecovery();
        } finally {
            Arrays.fill(connBytes, 0, connBytes.length, (byte) 0);
        }
        return match;
    }

    /**
     * Marks a tenant's cleanup record as cancel-verified. This is allowed only while the guard is
     * open and the tenant has a cleanup record and no start, connection or archive record.
     * isCancelled checks the same conditions before reading this status back.
     */
    public final void storeCleanup(String tenantId, SealedRecord record) {
        Objects.requireNonNull(tenantId);
        boolean open_ = guard.isOpen();
        Store store_ = db;
        ProtocolCodecs.check(open_ && store_.contains("cleanup-".concat(tenantId))
                && !store_.contains("start-".concat(tenantId)) && !store_.contains("connection-".concat(tenantId))
                && !store_.contains("archive-".concat(tenantId)), ErrorCode2.AUTHORITY_CHANGED);
        // The copy is built from copies of the caller's arrays and is closed right after encoding,
        // whether or not encoding succeeds.
        SealedRecord copy = new SealedRecord(Arrays.copyOf(record.primary, record.primary.length),
                Arrays.copyOf(record.secondary, record.secondary.length), record.kind, VerifyStatus.CANCEL_VERIFIED);
        byte[] encoded;
        try {
            encoded = copy.encode();
        } catch (Throwable e) {
            Objects2.closeWithCause(copy, e);
            throw e;
        }
        Objects2.closeWithCause(copy, null);
        try {
            // Deleting and writing the same cleanup key in one batch replaces the record.
            Set deletes = ValueUtil.singletonSet("cleanup-".concat(tenantId));
            store_.writeBatch(deletes, ListFactory.singletonList(new ValuePair("cleanup-".concat(tenantId), encoded)),
                    new MonotonicClock2(8));
        } finally {
            Arrays.fill(encoded, 0, encoded.length, (byte) 0);
        }
    }

    /** collectSecrets under the name the certificate publisher calls it by. */
    public final ArrayList loadEntries(Basis binding, String alias) {
        return collectSecrets(binding, alias);
    }

    /**
     * Returns a copy of the introduction proof from each stored connection whose service matches
     * alias. Connections for other services, records parseConnection rejects and connections
     * without a proof add nothing. The returned arrays belong to the caller.
     */
    public final ArrayList collectSecrets(Basis binding, String alias) {
        Objects.requireNonNull(alias);
        ArrayList entries = db.listKeys("connection-");
        ArrayList secrets = new ArrayList<>();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            byte[] bytes = (byte[]) ((ValuePair) entries.get(i)).second;
            byte[] secret;
            try {
                Objects.requireNonNull(bytes);
                MeetingService service = binding.parseInvitation(
                        ProtocolCodecs.readString(ProtocolCodecs.parseMap(16384, bytes), 1));
                secret = null;
                if (Objects2.sameService(service.alias, alias)) {
                    // Only connections for the requested service are fully decoded.
                    RecoveryStore2 parsed = parseConnection(bytes, service);
                    if (parsed != null) {
                        byte[] payload = ((MeetingIntroduction) parsed.stateK).proof;
                        if (payload != null) {
                            secret = Arrays.copyOf(payload, payload.length);
                        }
                    }
                }
            } catch (Throwable e) {
                ByteArrays.wipe(bytes);
                throw e;
            }
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            if (secret != null) {
                secrets.add(secret);
            }
        }
        return secrets;
    }

    /**
     * Looks first in the start record: its field 3 must equal binding, and its optional field 8,
     * the certificate saveStart writes, is the credential. Then it looks in the credential record,
     * whose field 0 must equal binding and whose field 1 holds the credential. A start record
     * without field 8 falls through to the credential record, and with neither record the result
     * is null. A binding mismatch fails the require call instead of returning null. Results are 1
     * to 2048 bytes.
     */
    public final byte[] loadCredential(String ref, byte[] binding) {
        Store metadata = db;
        byte[] start = metadata.read("start-".concat(ref));
        if (start != null) {
            try {
                LongKeyMap fields = ProtocolCodecs.parseMap(12288, start);
                ProtocolCodecs.require(MessageDigest.isEqual(
                        ProtocolCodecs.extractBytes(fields, 3, new IntRange(32, 32, 1)), binding));
                if (fields.entries.containsKey(new CborKey(8L))) {
                    return ProtocolCodecs.extractBytes(fields, 8, new IntRange(1, 2048, 1));
                }
            } finally {
                Arrays.fill(start, 0, start.length, (byte) 0);
            }
        }
        byte[] credential = metadata.read("credential-".concat(ref));
        if (credential != null) {
            try {
                LongKeyMap fields = ProtocolCodecs.parseMap(2304, credential);
                // Credential records are accepted only at version 1.
                ProtocolCodecs.checkVersion(fields, 1);
                ProtocolCodecs.require(MessageDigest.isEqual(
                        ProtocolCodecs.extractBytes(fields, 0, new IntRange(32, 32, 1)), binding));
                return ProtocolCodecs.extractBytes(fields, 1, new IntRange(1, 2048, 1));
            } finally {
                Arrays.fill(credential, 0, credential.length, (byte) 0);
            }
        }
        return null;
    }

    /**
     * Builds one resume selection for each start record that ResolvedStart accepts, walking the
     * listed entries from last to first, and attaches the credential from loadCredential.
     * Unresolvable records are skipped and do not fail the call.
     */
    public final ArrayList recoverSessions(Basis binding) {
        Objects.requireNonNull(binding);
        byte[] binding_ = getBinding();
        ArrayList entries = db.listKeys("start-");
        ArrayList starts;
        try {
            ReversedView reversed = new ReversedView(1, entries);
            starts = new ArrayList<>();
            Iterator iterator = reversed.iterator();
            while (((ReversedIterator) iterator).delegate.hasPrevious()) {
                ValuePair entry = (ValuePair) ((ReversedIterator) iterator).delegate.previous();
                ResolvedStart resolved = ResolvedStart.resolve((String) entry.first, (byte[]) entry.second,
                        binding_, binding, new IndexHostLookup(this, 0));
                MeetingResumeSelection selection;
                if (resolved == null) {
                    selection = null;
                } else {
                    String sessionId = resolved.pending.ref;
                    // The credential copy is zeroed as soon as the selection has been built.
                    byte[] secret = loadCredential(sessionId, binding_);
                    try {
                        selection = new MeetingResumeSelection(resolved.service.alias, sessionId, secret,
                                resolved.digest);
                    } finally {
                        if (secret != null) {
                            Arrays.fill(secret, 0, secret.length, (byte) 0);
                        }
                    }
                }
                if (selection != null) {
                    starts.add(selection);
                }
            }
        } finally {
            // Every listed value is zeroed here, including values the loop never reached because
            // an exception ended it.
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                ByteArrays.wipe((byte[]) ((ValuePair) entries.get(i)).second);
            }
            Arrays.fill(binding_, 0, binding_.length, (byte) 0);
        }
        return starts;
    }

    /**
     * Only the first call does anything, and it must come from the thread holding the static lock.
     * The guard is closed and the lock released even if closing the store throws.
     */
    @Override
    public final void close() {
        AccountRecoveryReader guard_ = guard;
        if (closed) {
            return;
        }
        ReentrantLock reentrantLock = lock;
        ProtocolCodecs.require(reentrantLock.isHeldByCurrentThread());
        closed = true;
        try {
            db.close();
        } finally {
            guard_.close();
            reentrantLock.unlock();
        }
    }

    /**
     * Writes the start record for tenantId as a CBOR map: 0 tenant, 1 port, 2 session id, 3
     * binding, 4 instance name, 5 session key, 6 priority, 7 service port, and 8 certificate when
     * the service has one. Fails with STORAGE while any cleanup record exists, so no start is
     * saved until none are left.
     */
    public final void saveStart(String tenantId, int port, String sessionId, MeetingService service) {
        Store store_ = db;
        // The cleanup values are needed only for the emptiness test, so they are zeroed first.
        ArrayList stale = store_.listKeys("cleanup-");
        int staleSize = stale.size();
        for (int i = 0; i < staleSize; i++) {
            ByteArrays.wipe((byte[]) ((ValuePair) stale.get(i)).second);
        }
        ProtocolCodecs.check(stale.isEmpty(), ErrorCode2.STORAGE);
        ArrayList writes = new ArrayList<>();
        try {
            byte[] certificate = service.certificate != null
                    ? Arrays.copyOf(service.certificate, service.certificate.length) : null;
            try {
                // A null session id is stored as an empty string. Priority is masked to its
                // unsigned 32-bit value, so -1 is stored as 4294967295.
                List fields = Lists.asList(new ValuePair[]{
                        new ValuePair(0, new StringValue(tenantId)),
                        new ValuePair(1, ProtocolCodecs.unsignedValue(port)),
                        new ValuePair(2, new StringValue(sessionId == null ? "" : sessionId)),
                        new ValuePair(3, new CborByteString(getBinding())),
                        new ValuePair(4, ProtocolCodecs.textValue(service.instanceName)),
                        new ValuePair(5, ProtocolCodecs.bytesValue(service.sessionKey)),
                        new ValuePair(6, ProtocolCodecs.unsignedValue(service.priority & 0xffffffffL)),
                        new ValuePair(7, ProtocolCodecs.unsignedValue(service.port))
                });
                // With no certificate, field 8 is left out entirely, and loadCredential then falls
                // back to the credential record.
                ValuePair certificateField = certificate != null ? new ValuePair(8, new CborByteString(certificate)) : null;
                ArrayList allFields = ListUtil.concat(fields, Lists.nullableList(certificateField));
                String startKey = "start-" + tenantId;
                ValuePair[] pairs = (ValuePair[]) allFields.toArray(new ValuePair[0]);
                byte[] startBytes = CborCodec.encode(ProtocolCodecs.encodeMap(pairs));
                writes.add(new ValuePair(startKey, startBytes));
            } finally {
                if (certificate != null) {
                    Arrays.fill(certificate, 0, certificate.length, (byte) 0);
                }
            }
            store_.writeBatch(ResultHolder.EMPTY_SET, writes, new MonotonicClock2(8));
        } finally {
            // Each encoded record is zeroed after the write, or after a failure while it was being
            // built.
            int size = writes.size();
            for (int i = 0; i < size; i++) {
                ByteArrays.wipe((byte[]) ((ValuePair) writes.get(i)).second);
            }
        }
    }

    /**
     * Moves a tenant from cleanup to archive: one batch deletes cleanup-<tenant> and writes a copy
     * of the record, with the given kind, under archive-<tenant>.
     */
    public final void archive(String tenantId, SealedRecord record, ReviewOutcome kind) {
        Objects.requireNonNull(tenantId);
        SealedRecord storedRecord = new SealedRecord(Arrays.copyOf(record.primary, record.primary.length),
                Arrays.copyOf(record.secondary, record.secondary.length), kind);
        byte[] encoded;
        try {
            encoded = storedRecord.encode();
        } catch (Throwable e) {
            Objects2.closeWithCause(storedRecord, e);
            throw e;
        }
        Objects2.closeWithCause(storedRecord, null);
        try {
            Store store = db;
            Set deletes = ValueUtil.singletonSet("cleanup-".concat(tenantId));
            store.writeBatch(deletes, ListFactory.singletonList(new ValuePair("archive-".concat(tenantId), encoded)),
                    new MonotonicClock2(8));
        } finally {
            Arrays.fill(encoded, 0, encoded.length, (byte) 0);
        }
    }

    /**
     * Decodes a stored connection for a service, giving the decoder the account string plus the
     * authority() and contactPin callbacks. Callers treat a null result as a rejected record. When
     * a tracer is set, the decode is timed as a contact-verify span marked complete or failed.
     */
    public final RecoveryStore2 parseConnection(byte[] bytes, MeetingService invitation) {
        TableEvent event_ = TableEvent.INDEX_CONTACT_VERIFY;
        EventToken token = null;
        TimingRecorder tracer_ = tracer;
        if (tracer_ != null) {
            try {
                token = tracer_.captureSnapshot();
            } catch (Throwable ignored) {
                // Tracing is optional; a failed snapshot only skips the span.
            }
        }
        CompletionStatus status = CompletionStatus.COMPLETE;
        RecoveryStore2 result;
        try {
            result = CborCodec.decodeRecord(bytes, invitation, authority,
                    new SwitchingTask(0, this, IndexHost.class, "authority", "authority()Lkotlin/Pair;", 24),
                    new SwitchingFunction(1, this, IndexHost.class, "contactPin",
                            "contactPin(Ljava/lang/String;)Lorg/draranex/account/AccountContactPin;", 28));
        } catch (Throwable th) {
            status = CompletionStatus.FAILED;
            throw th;
        } finally {
            // A span is recorded only if the snapshot was taken, and a decode failure is still
            // rethrown after recording.
            if (token != null && tracer_ != null) {
                tracer_.recordSpan(event_, token, status);
            }
        }
        return result;
    }

    /**
     * Each call opens a new session over the same context, vault and account; callers close it
     * through closeWithCause.
     */
    public final RecordVault createSession() {
        ProtocolCodecs.require(!closed);
        return new RecordVault(context, store, authority);
    }

    /**
     * Throws INVALID_STATE if the tenant is in cleanup or archive, or has neither a start nor a
     * connection record. Throws AUTHORITY_CHANGED if that record's binding differs from the
     * account's. When both records exist, the start record is used.
     */
    public final void checkAuthority(String tenantId) {
        Store store_ = db;
        boolean phaseClear = !store_.contains("cleanup-".concat(tenantId))
                && !store_.contains("archive-".concat(tenantId));
        ProtocolCodecs.check(phaseClear, ErrorCode2.INVALID_STATE);
        byte[] recovery = store_.read("start-".concat(tenantId));
        if (recovery == null) {
            recovery = store_.read("connection-".concat(tenantId));
            if (recovery == null) {
                throw new CborException(ErrorCode2.INVALID_STATE);
            }
        }
        try {
            // Start records keep the binding hash in field 3, connections in field 7.
            ProtocolCodecs.check(MessageDigest.isEqual(ProtocolCodecs.extractBytes(
                    ProtocolCodecs.parseMap(16384, recovery), store_.contains("start-".concat(tenantId)) ? 3 : 7,
                    new IntRange(32, 32, 1)), getBinding()), ErrorCode2.AUTHORITY_CHANGED);
        } finally {
            Arrays.fill(recovery, 0, recovery.length, (byte) 0);
        }
    }

    /**
     * Rechecks the selection with prepareEntry and discards the rebuilt record. Then, in one
     * batch, it removes the listed key and the tenant's credential and writes the record under
     * cleanup-<tenant>, or under archive-<tenant> when finalKind is given. Example: a listed
     * start-t with null finalKind deletes start-t and credential-t where present, and writes
     * cleanup-t with kind STORAGE_REVIEW.
     */
    public final void finalizeEntry(MeetingCleanupSelection nt, SealedRecord record, ReviewOutcome finalKind) {
        String tenantId = nt.tenantId;
        // Throws before any write if the selection no longer matches the store.
        prepareEntry(nt).close();
        String phaseKey = (finalKind == null ? "cleanup-" : "archive-").concat(tenantId);
        SealedRecord storedRecord = new SealedRecord(Arrays.copyOf(record.primary, record.primary.length),
                Arrays.copyOf(record.secondary, record.secondary.length),
                finalKind == null ? ReviewOutcome.STORAGE_REVIEW : finalKind);
        byte[] encodedRecord;
        try {
            encodedRecord = storedRecord.encode();
        } catch (Throwable e) {
            Objects2.closeWithCause(storedRecord, e);
            throw e;
        }
        Objects2.closeWithCause(storedRecord, null);
        try {
            Iterable keys = ByteArrays.toIterable(new String[]{nt.label, "credential-".concat(tenantId)});
            ArrayList entries = new ArrayList<>();
            Store store = db;
            // Only keys that exist go into the delete set.
            for (Object key : keys) {
                if (store.contains((String) key)) {
                    entries.add(key);
                }
            }
            store.writeBatch(ListUtil.toSet(entries),
                    ListFactory.singletonList(new ValuePair(phaseKey, encodedRecord)), new MonotonicClock2(8));
        } finally {
            Arrays.fill(encodedRecord, 0, encodedRecord.length, (byte) 0);
        }
    }

    /**
     * Finds the one stored connection whose binding is the account's and whose local key, in hex,
     * equals connectionId, and opens a section on it. When counterSource is given, the
     * connection's invitation must also hold it. If nothing matches, or the match does not decode,
     * it falls back to the session's connected-<id> record and returns null when that is absent
     * too.
     */
    public final MeetingRouting connect(Basis binding, String connectionId, byte[] counterSource) {
        ArrayList entries = db.listKeys("connection-");
        // The local binding hash is computed when the first connection is examined, and not at all
        // when there are none.
        SafeLazy localBinding = new SafeLazy(
                new IndexHostTask(this, 5));
        byte[] bindingBytes = null;
        try {
            Pattern pattern = Pattern.compile("[0-9a-f]{64}");
            // connectionId must be 64 lowercase hex characters, that is 32 bytes; counterSource,
            // when present, must be 1 to 2048 bytes.
            if (!pattern.matcher(connectionId).matches()) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (counterSource != null) {
                int length = counterSource.length;
                if (1 > length || length >= 2049) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
            }
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                byte[] info = (byte[]) ((ValuePair) entries.get(i)).second;
                LongKeyMap fields = ProtocolCodecs.parseMap(16384, info);
                int count = fields.entries.size();
                // The expected version follows from the field count: 10 entries need version 9, 11
                // need version 10, and any other count needs version 8.
                ProtocolCodecs.checkVersion(fields, count != 10 ? (count != 11 ? 8 : 10) : 9);
                byte[] connectionHash = ProtocolCodecs.extractBytes(fields, 7, new IntRange(32, 32, 1));
                byte[] hash = (byte[]) localBinding.get();
                Objects.requireNonNull(hash);
                if (!MessageDigest.isEqual(connectionHash, hash)) {
                    continue;
                }
                // Field 0 must be 0 or 1. It selects the part of field 4 taken as the local key
                // and the opposite part of field 5, and the two must agree or STORAGE is thrown.
                int role = (int) ProtocolCodecs.readInt(fields, 0);
                ProtocolCodecs.require(role >= 0 && role < 2);
                byte[] localPub = Utils.extractHalf(role,
                        ProtocolCodecs.extractBytes(fields, 4, new IntRange(1, 1024, 1)));
                boolean inviteMatchesLocal = MessageDigest.isEqual(localPub, Utils.extractHalf(1 - role,
                        ProtocolCodecs.extractBytes(fields, 5, new IntRange(1, 1024, 1))));
                ProtocolCodecs.check(inviteMatchesLocal, ErrorCode2.STORAGE);
                if (!Utils.toHex(localPub).equals(connectionId)) {
                    continue;
                }
                // With a counterSource, field 6 of the invitation embedded in field 3 must equal
                // it; otherwise the connection is skipped.
                if (counterSource != null) {
                    LongKeyMap inviteFields = ProtocolCodecs.parseMap(3072,
                            ProtocolCodecs.extractBytes(fields, 3, new IntRange(1, 3072, 1)));
                    int inviteCount = inviteFields.entries.size();
                    ProtocolCodecs.checkVersion(inviteFields, inviteCount != 10 ? (inviteCount != 11 ? 8 : 10) : 9);
                    if (!MessageDigest.isEqual(
                            ProtocolCodecs.extractBytes(inviteFields, 6, new IntRange(1, 2048, 1)),
                            counterSource)) {
                        continue;
                    }
                }
                // Only one stored connection may match.
                ProtocolCodecs.check(bindingBytes == null, ErrorCode2.STORAGE);
                bindingBytes = Arrays.copyOf(info, info.length);
            }
        } catch (Throwable e) {
            // On failure, the match copy and all listed values are zeroed before the exception is
            // rethrown.
            if (bindingBytes != null) {
                Arrays.fill(bindingBytes, 0, bindingBytes.length, (byte) 0);
            }
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                ByteArrays.wipe((byte[]) ((ValuePair) entries.get(i)).second);
            }
            throw e;
        }
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            ByteArrays.wipe((byte[]) ((ValuePair) entries.get(i)).second);
        }
        if (bindingBytes != null) {
            try {
                RecoveryStore2 existing = parseConnection(bindingBytes, binding.parseInvitation(
                        ProtocolCodecs.readString(ProtocolCodecs.parseMap(16384, bindingBytes), 1)));
                if (existing != null) {
                    // The decoded label must be the id that was looked up.
                    ProtocolCodecs.require(((MeetingConnection) existing.backing).label.equals(connectionId));
                    return existing.openSection(bindingBytes);
                }
            } finally {
                Arrays.fill(bindingBytes, 0, bindingBytes.length, (byte) 0);
            }
        }
        RecordVault session = createSession();
        MeetingRouting record;
        try {
            RecordStore recordStore = session.recordStore;
            // Fallback: the session keeps connected-<id> records holding the service, which is
            // parsed and then used to load the routing.
            String key = "connected-".concat(connectionId);
            Objects.requireNonNull(recordStore);
            byte[] encoded = ((Store) recordStore.store).read(key);
            if (encoded == null) {
                record = null;
            } else {
                MeetingService service;
                try {
                    service = binding.parseRecord(encoded);
                } finally {
                    Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                }
                record = session.loadRecord(service, connectionId);
            }
        } catch (Throwable e) {
            Objects2.closeWithCause(session, e);
            throw e;
        }
        Objects2.closeWithCause(session, null);
        return record;
    }

    /**
     * The account's authority: its encoded descriptor and current device certificate, fresh
     * copies that the caller wipes.
     */
    public final ValuePair authority() {
        return guard.snapshot();
    }

    /** The contact pin stored for an account name, or null; pins are loaded once per instance. */
    public final AccountContactPin contactPin(String accountName) {
        Map pins_ = pins;
        if (pins_ == null) {
            pins_ = (Map) execute(TableEvent.INDEX_PIN_CHECK, new IndexHostTask(this, 2));
            pins = pins_;
        }
        return (AccountContactPin) pins_.get(accountName);
    }

    /**
     * True when the binding that ResolvedStart.bindingOf takes from the record equals the
     * account's; both arrays are zeroed afterwards.
     */
    public final boolean matchesBinding(SealedRecord record) {
        Objects.requireNonNull(record);
        byte[] digest = ResolvedStart.bindingOf(record);
        byte[] binding_ = getBinding();
        try {
            return MessageDigest.isEqual(digest, binding_);
        } finally {
            Arrays.fill(digest, 0, digest.length, (byte) 0);
            Arrays.fill(binding_, 0, binding_.length, (byte) 0);
        }
    }

    /**
     * Re-reads a listed entry by its key, checks it against the selection and the account binding,
     * and rebuilds the SealedRecord that listEntries built for it. Throws INVALID_STATE if the
     * entry is gone or the tenant now has a connection, and AUTHORITY_CHANGED if selection.matches
     * fails.
     */
    public final SealedRecord prepareEntry(MeetingCleanupSelection selection) {
        String tenantId = selection.tenantId;
        RecoveryPhase policy = selection.policy;
        String label = selection.label;
        Store store = db;
        byte[] cancelRecord = store.read(label);
        if (cancelRecord == null) {
            throw new CborException(ErrorCode2.INVALID_STATE);
        }
        byte[] started;
        // Only a pending entry carries the tenant's credential. Any other phase, or a missing
        // credential, uses an empty array, as listEntries does.
        if (policy != RecoveryPhase.PENDING || (started = store.read("credential-".concat(tenantId))) == null) {
            started = new byte[0];
        }
        byte[] bindingHash = getBinding();
        try {
            ProtocolCodecs.check(selection.matches(bindingHash, cancelRecord, started),
                    ErrorCode2.AUTHORITY_CHANGED);
            ProtocolCodecs.check(!store.contains("connection-".concat(tenantId)), ErrorCode2.INVALID_STATE);
            // The three layouts mirror the switch in listEntries, so the rebuilt record has the
            // shape of the listed one.
            switch (policy.ordinal()) {
                case 0:
                    return new SealedRecord(Arrays.copyOf(cancelRecord, cancelRecord.length),
                            Arrays.copyOf(started, started.length), ReviewOutcome.STORAGE_REVIEW);
                case 1:
                    return new SealedRecord(new byte[0], Arrays.copyOf(cancelRecord, cancelRecord.length),
                            ReviewOutcome.STORAGE_REVIEW);
                default:
                    return Utils.parseRecord(cancelRecord);
            }
        } finally {
            Arrays.fill(cancelRecord, 0, cancelRecord.length, (byte) 0);
            Arrays.fill(started, 0, started.length, (byte) 0);
            Arrays.fill(bindingHash, 0, bindingHash.length, (byte) 0);
        }
    }

    /**
     * Runs operation directly when there is no tracer, and otherwise through measureIfTracked
     * under event.
     */
    public final Object execute(TableEvent event, Task operation) {
        TimingRecorder tracer_ = tracer;
        if (tracer_ == null) {
            return operation.get();
        }
        return tracer_.measureIfTracked(event, operation);
    }

    /**
     * Each call returns a newly joined array, which callers zero, while the two parts stay cached;
     * for example, two 16-byte parts give one 32-byte array.
     */
    public final byte[] getBinding() {
        ValuePair pair = cachedBinding;
        if (pair == null) {
            pair = (ValuePair) execute(TableEvent.INDEX_BINDING, new IndexHostTask(this, 3));
            cachedBinding = pair;
        }
        return ProtocolCodecs.concatBytes((byte[]) pair.first, (byte[]) pair.second);
    }

    /**
     * True only if the guard is open, the tenant has a cleanup record and no start, connection or
     * archive record, and that record's status is CANCEL_VERIFIED, as storeCleanup sets it. The
     * guard is checked again after parsing, so a guard that closed in the meantime gives false.
     */
    public final boolean isCancelled(String tenantId) {
        Objects.requireNonNull(tenantId);
        Store store = db;
        AccountRecoveryReader guard_ = guard;
        if (guard_.isOpen() && !store.contains("start-".concat(tenantId))
                && !store.contains("connection-".concat(tenantId)) && !store.contains("archive-".concat(tenantId))) {
            byte[] encoded = store.read("cleanup-".concat(tenantId));
            if (encoded != null) {
                try {
                    SealedRecord entry = Utils.parseRecord(encoded);
                    boolean cancelled;
                    try {
                        cancelled = entry.status == VerifyStatus.CANCEL_VERIFIED && guard_.isOpen();
                    } catch (Throwable th) {
                        Objects2.closeWithCause(entry, th);
                        throw th;
                    }
                    Objects2.closeWithCause(entry, null);
                    return cancelled;
                } finally {
                    Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                }
            }
        }
        return false;
    }

    /**
     * Turns every start, archive, cleanup and credential record into a MeetingCleanupSelection;
     * connection records and all other keys are skipped. Each selection carries the tenant, the
     * service alias from any start data, the label, the phase, whether it is resumable, its key,
     * and the key, value and credential joined together.
     */
    public final ListingResult listEntries(Basis binding) {
        Objects.requireNonNull(binding);
        byte[] binding_ = getBinding();
        ArrayList entries = db.listKeys("");
        ListingResult result;
        try {
            Map map = MapUtil.fromPairs(entries);
            ArrayList selections = new ArrayList<>();
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                ValuePair pair = (ValuePair) entries.get(i);
                String entry = (String) pair.first;
                byte[] bytes = (byte[]) pair.second;
                RecoveryPhase type;
                // The key prefix sets the phase: start- is pending, archive- is recovery, cleanup-
                // is finalizing and credential- is orphaned.
                if (Strings.hasPrefix(entry, "start-")) {
                    type = RecoveryPhase.PENDING;
                } else if (entry.startsWith("archive-")) {
                    type = RecoveryPhase.RECOVERY;
                } else if (entry.startsWith("cleanup-")) {
                    type = RecoveryPhase.FINALIZING;
                } else if (entry.startsWith("credential-")) {
                    type = RecoveryPhase.ORPHANED;
                } else {
                    continue;
                }
                String tenantId = RecordCodec.stripPrefix(entry);
                // A start record that already has a connection is not pending any more.
                if (type == RecoveryPhase.PENDING && map.containsKey("connection-" + tenantId)) {
                    continue;
                }
                // A credential is only orphaned when no other record of the tenant exists.
                if (type == RecoveryPhase.ORPHANED) {
                    List keyTypes = Lists.asList(new String[]{"start-" + tenantId, "connection-" + tenantId,
                            "archive-" + tenantId, "cleanup-" + tenantId});
                    boolean related = false;
                    if (!keyTypes.isEmpty()) {
                        Iterator iter = keyTypes.iterator();
                        while (iter.hasNext()) {
                            if (map.containsKey((String) iter.next())) {
                                related = true;
                                break;
                            }
                        }
                    }
                    if (related) {
                        continue;
                    }
                }
                // A pending entry carries its tenant's credential, or an empty array when there is
                // none.
                byte[] credential;
                if (type != RecoveryPhase.PENDING
                        || (credential = (byte[]) map.get("credential-" + tenantId)) == null) {
                    credential = new byte[0];
                }
                SealedRecord record;
                switch (type.ordinal()) {
                    case 0:
                        record = new SealedRecord(Arrays.copyOf(bytes, bytes.length),
                                Arrays.copyOf(credential, credential.length), ReviewOutcome.STORAGE_REVIEW);
                        break;
                    case 1:
                        record = new SealedRecord(new byte[0], Arrays.copyOf(bytes, bytes.length),
                                ReviewOutcome.STORAGE_REVIEW);
                        break;
                    default:
                        record = Utils.parseRecord(bytes);
                        break;
                }
                try {
                    ReviewOutcome kind = record.kind;
                    byte[] startData = record.primary;
                    byte[] bindingDigest = ResolvedStart.bindingOf(record);
                    boolean equal;
                    try {
                        equal = MessageDigest.isEqual(bindingDigest, binding_);
                    } finally {
                        Arrays.fill(bindingDigest, 0, bindingDigest.length, (byte) 0);
                    }
                    // Start data, when present, must name this tenant in field 0, as saveStart
                    // writes it; otherwise STORAGE is thrown.
                    if (startData.length != 0) {
                        ProtocolCodecs.check(ProtocolCodecs.readString(ProtocolCodecs.parseMap(12288, startData), 0)
                                .equals(tenantId), ErrorCode2.STORAGE);
                    }
                    MeetingService candidate = startData.length == 0 ? null : binding.parseStartRecord(startData);
                    String alias = candidate != null ? candidate.alias : null;
                    String sessionId = ResolvedStart.labelOf(record);
                    // Resumable means an archived partial commit whose binding is the account's
                    // and whose start data parses to a service.
                    boolean resumable = type == RecoveryPhase.RECOVERY && kind == ReviewOutcome.PARTIAL_COMMIT && equal
                            && candidate != null;
                    // Example: key archive-t, value v and an empty credential join to the UTF-8
                    // bytes of archive-t followed by v.
                    byte[] signatureRecord = ProtocolCodecs.concatBytes(ProtocolCodecs.encodeUtf8(entry), bytes,
                            credential);
                    selections.add(new MeetingCleanupSelection(tenantId, alias, sessionId, type, resumable, entry,
                            binding_, signatureRecord, type == RecoveryPhase.RECOVERY ? kind : null));
                } catch (Throwable th) {
                    Objects2.closeWithCause(record, th);
                    throw th;
                }
                Objects2.closeWithCause(record, null);
            }
            // Reached only when every entry has been processed.
            guard.completeRecovery();
            result = new ListingResult(selections);
        } finally {
            // The binding copy and all listed values are zeroed on every exit.
            Arrays.fill(binding_, 0, binding_.length, (byte) 0);
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                ByteArrays.wipe((byte[]) ((ValuePair) entries.get(i)).second);
            }
        }
        return result;
    }
}
