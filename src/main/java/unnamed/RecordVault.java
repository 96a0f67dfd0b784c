/*
 * Stores recovered connection records in an encrypted store tied to one namespace, and rebuilds
 * meeting connections from them. The constructor opens an account recovery reader from the vault,
 * takes the static fair session lock, and creates the store. close releases that lock, so
 * construction and close bracket a vault's life on the same thread. openRecord builds a CBOR map
 * from four handshake messages and the service details, checks it with parseRecord, stores it and
 * verifies the read-back. listRecords and loadRecord read entries back through parseRecord, which
 * shares the lazily taken key snapshot in cachedKeys with openRecord.
 */
package unnamed;

import android.content.Context;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class RecordVault implements AutoCloseable {

    /**
     * Account namespace for this vault; parseRecord rejects any record whose local account key, in
     * hex, differs from it, and its digest names the database.
     */
    public final String namespace;
    /**
     * Wraps the account recovery reader opened in the constructor; every public operation checks
     * or validates that reader, and close releases it.
     */
    public final CloseableWrapper sessionHandle;
    /**
     * Backing store for records, which are kept under keys that begin with connected- so that
     * listRecords can find them by prefix.
     */
    public final RecordStore recordStore;
    /**
     * Key pair from reader.snapshot(), taken on first use by openRecord or parseRecord and reused
     * after that; close wipes both arrays and clears it.
     */
    public ValuePair cachedKeys;
    /**
     * Static and fair, so at most one vault holds it at a time across all threads; it is held from
     * a successful construction until close.
     */
    public static final ReentrantLock sessionLock = new ReentrantLock(true);
    /**
     * Makes close idempotent: a second call returns before any store, key or lock is touched.
     */
    public boolean closed;

        /**
         * Uses the vault's own alias as the namespace, so nameOf fails when the vault has no
         * alias.
         */
        public RecordVault(Context context, SecureVault secureVault) {
            this(context, secureVault, nameOf(secureVault));
        }

        public RecordVault(Context context, SecureVault vault, String namespace) {
            // Any throwable, checked or not, leaves through sneakyThrow at the end, so callers see
            // the original exception unwrapped.
            try {
                context.getClass();
                vault.getClass();
                namespace.getClass();
                AccountRecoveryReader reader;
                // Opens the reader through vault.execute while holding the vault's monitor, so no
                // other synchronized use of the same vault can run alongside the open.
                synchronized (vault) {
                    reader = (AccountRecoveryReader) vault.execute(new AccountCallable(vault, 3));
                }
                CloseableWrapper closeable = new CloseableWrapper(reader);
                // Used only as the wait unit when the handle turns out to be an ExecutorService:
                // each awaitTermination call waits up to one day.
                TimeUnit unit = TimeUnit.DAYS;

                this.namespace = namespace;
                this.sessionHandle = closeable;
                ReentrantLock lock = sessionLock;
                boolean interrupted = false;
                // The session lock may be held by only one vault per thread
                if (lock.isHeldByCurrentThread()) {
                    // Releases the handle before failing, so a refused second vault does not keep
                    // its reader open; an AutoCloseable handle is closed, and an executor is shut
                    // down instead.
                    if (!(this.sessionHandle instanceof AutoCloseable)) {
                        if (!((Object) this.sessionHandle instanceof ExecutorService)) {
                            ThrowHelpers.throwIllegalArgument();
                            throw null;
                        }
                        ExecutorService service = (ExecutorService) (Object) this.sessionHandle;
                        // The common pool is never shut down; any other executor gets shutdown(),
                        // then one-day waits until it ends, and shutdownNow() on the first
                        // interrupt.
                        if (service != ForkJoinPool.commonPool()) {
                            boolean terminated = service.isTerminated();
                            if (!terminated) {
                                service.shutdown();
                                while (!terminated) {
                                    try {
                                        terminated = service.awaitTermination(1L, unit);
                                    } catch (InterruptedException e) {
                                        if (!interrupted) {
                                            service.shutdownNow();
                                            interrupted = true;
                                        }
                                    }
                                }
                                // Restores the interrupt flag that awaitTermination cleared, after
                                // the executor has ended.
                                if (interrupted) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    } else {
                        this.sessionHandle.close();
                    }
                    ProtocolCodecs.fail();
                    throw null;
                }
                // Blocks while another thread's vault is open; on success the lock stays held past
                // the return and is released only by close.
                lock.lock();
                Exception failure;
                try {
                    // Passed to the encrypted store as a lazy probe of the handle's isCurrent
                    // state, so the store can check the session at use time rather than only now.
                    TaskSupplier isCurrent = new TaskSupplier(0, this.sessionHandle, CloseableWrapper.class, "isCurrent", "isCurrent()Z", 28);
                    // Database name is dpmrec_ plus the namespace digest in hex, cut to 24
                    // characters by StringUtils.take, so each namespace gets its own database file
                    // and the raw namespace never appears in it.
                    String databaseName = "dpmrec_".concat(StringUtils.take(24, Utils.toHex(ProtocolCodecs.digest(ProtocolCodecs.toBytes(namespace)))));
                    this.recordStore = new RecordStore(
                            new Store(new EncryptedStore(
                                    context,
                                    databaseName,
                                    namespace,
                                    isCurrent,
                                    256,
                                    0,
                                    false,
                                    224
                            ))
                    );
                    // Success path: the lock stays held and the handle stays open, both owned by
                    // this vault until close.
                    return;
                } catch (Exception e) {
                    failure = e;
                }
                // On failure the lock is released first, then the handle is closed the same way as
                // in close, and the original exception is rethrown.
                lock.unlock();
                CloseableWrapper current = this.sessionHandle;
                if (!(current instanceof AutoCloseable)) {
                    if (!((Object) current instanceof ExecutorService)) {
                        ThrowHelpers.throwIllegalArgument();
                        throw null;
                    }
                    ExecutorService service = (ExecutorService) (Object) current;
                    if (service != ForkJoinPool.commonPool()) {
                        boolean terminated = service.isTerminated();
                        if (!terminated) {
                            service.shutdown();
                            while (!terminated) {
                                try {
                                    terminated = service.awaitTermination(1L, unit);
                                } catch (InterruptedException e) {
                                    if (!interrupted) {
                                        service.shutdownNow();
                                        interrupted = true;
                                    }
                                }
                            }
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                } else {
                    current.close();
                }
                throw failure;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /**
         * describe(null) is asked for the vault's alias; a null alias fails through
         * ProtocolCodecs.fail rather than giving a vault with no namespace.
         */
        private static String nameOf(SecureVault vault) {
            String alias = vault.describe(null).alias;

            if (alias != null) {
                return alias;
            } else {
                ProtocolCodecs.fail();
                throw null;
            }
        }

        /**
         * Parses the certificate history from raw message bytes, then zeroes every array in data
         * in the finally block, so the inputs are wiped even when parsing throws.
         */
        public static List collectCertificates(CertificateBase certificateBase, ArrayList data) {
            try {
                return ProtocolCodecs.parseConnectionHistory(certificateBase, data, true);
            } finally {
                Iterator iterator = data.iterator();

                while (iterator.hasNext()) {
                    byte[] item = (byte[]) iterator.next();
                    ByteArrays.wipe(item);
                }

            }
        }

        /**
         * Builds, checks and stores one recovered connection record, then returns the connection
         * parsed back from the stored bytes. hostService selects which of the four messages must
         * match eventKey and sets role field 0 (true writes 0). optionalKey must be given exactly
         * when the first message is of type 2. The record is stored under connected- plus the hex
         * of the identity digest, and a read-back must equal what was written. The encoded and
         * read-back bytes are zeroed before returning or throwing.
         */
        public final MeetingConnection openRecord(MeetingService service, CertificateBase base, boolean hostService, List messages, byte[] eventKey, byte[] optionalKey) {
            try {
                RecordStore store = this.recordStore;
                service.getClass();
                RecoveryReturnProposal y = (RecoveryReturnProposal) ((SessionKeyHolder) base.entries).target;
                ProofBasis identities = (ProofBasis) base.basis;
                ImmutableBytes eventDigest = (ImmutableBytes) identities.secondary;
                messages.getClass();
                CloseableWrapper handle = this.sessionHandle;
                handle.reader.validate();
                AccountRecoveryReader sessionContext = handle.reader;
                // Requires exactly four messages, since fields 9 to 12 store one payload each and
                // parseRecord reads all four back.
                ProtocolCodecs.require(sessionContext.isOpen() && messages.size() == 4);
                ArrayList list = new ArrayList<>(CollectionUtil.sizeOrDefault(messages));

                Iterator iterator = messages.iterator();
                while (iterator.hasNext()) {
                    list.add(((RecoveryMessage) iterator.next()).getPayload());
                }

                List records = collectCertificates(base, list);
                // The host side checks its key against message 0 and the other side against
                // message 1, matching role 0 and role 1 in field 0.
                RecoveryMessage selected = (RecoveryMessage) (hostService ? records.get(0) : records.get(1));
                SealedPayload sealed = FieldElement.openPayload(eventKey);

                try {
                    // The event key's parameters must equal the selected message's peer encoding,
                    // compared in constant time; the opened payload is closed on both paths, with
                    // any error attached as suppressed.
                    ProtocolCodecs.require(MessageDigest.isEqual(sealed.params.toBytes(), selected.peer.toBytes()));
                } catch (Throwable throwable) {
                    try {
                        throw throwable;
                    } finally {
                        Objects2.closeSuppressed(sealed, throwable);
                    }
                }

                Objects2.closeSuppressed(sealed, null);
                boolean transfer = ((RecoveryMessage) records.get(0)).getMessageType() == 2;
                // Ties the transfer form to the messages: type 2 needs an optional key and type 1
                // forbids one. For example, type 2 with a null optionalKey fails here.
                ProtocolCodecs.require((optionalKey != null) == transfer);
                if (transfer) {
                    optionalKey.getClass();
                    byte[] peerEventKey = selected.getOptionalData();
                    peerEventKey.getClass();
                    // Decoding the optional key against the peer's optional data only proves that
                    // the pair fits; the decoded section is closed at once.
                    ProtocolCodecs.decodeSection(optionalKey, peerEventKey).close();
                }

                // Fields 0 to 17 of the record: role, route descriptors, grant, proposal, three
                // identity values, a digest of the session key pair, event key, the four message
                // payloads, service port, name, session key and priority, then the type tag.
                // parseRecord reads back each of these by the same number.
                ValuePair[] pairs = new ValuePair[]{
                        new ValuePair(0, ProtocolCodecs.intOf(hostService ? 0L : 1L)),
                        new ValuePair(1, new CborByteString(y.grant.context.encodeDescriptors())),
                        new ValuePair(2, new CborByteString(y.grant.grant)),
                        new ValuePair(3, new CborByteString(y.getPayload())),
                        new ValuePair(4, new CborByteString(((ImmutableBytes) identities.primary).getBytes())),
                        new ValuePair(5, new CborByteString(eventDigest.getBytes())),
                        new ValuePair(6, new CborByteString(((ImmutableBytes) identities.tertiary).getBytes())),
                        new ValuePair(7, new CborByteString(ProtocolCodecs.digest((byte[]) (this.cachedKeys == null ? this.cachedKeys = sessionContext.snapshot() : this.cachedKeys).first, (byte[]) this.cachedKeys.second))),
                        new ValuePair(8, new CborByteString(eventKey)),
                        new ValuePair(9, new CborByteString(((RecoveryMessage) records.get(0)).getPayload())),
                        new ValuePair(10, new CborByteString(((RecoveryMessage) records.get(1)).getPayload())),
                        new ValuePair(11, new CborByteString(((RecoveryMessage) records.get(2)).getPayload())),
                        new ValuePair(12, new CborByteString(((RecoveryMessage) records.get(3)).getPayload())),
                        new ValuePair(13, ProtocolCodecs.intOf(service.port)),
                        new ValuePair(14, ProtocolCodecs.textOf(service.instanceName)),
                        new ValuePair(15, ProtocolCodecs.bytesOf(service.sessionKey)),
                        new ValuePair(16, ProtocolCodecs.intOf(service.priority & 0xffffffffL)),
                        new ValuePair(17, new TextValue(transfer ? "DiPersonaRecoveredConnectionRecord/2" : "DiPersonaRecoveredConnectionRecord/1"))
                };
                LinkedHashMap recordMap = ProtocolCodecs.mapOf(pairs).entries;
                // Extra fields start at key 18, after the fixed ones, and are built from the
                // grant's consent generation and the optional key.
                Iterable extra = FieldElement.extraFields(y.grant.consentGeneration, 18, optionalKey);
                // Sizes the map for the number of extra fields with a floor of 16; for instance, a
                // small count still gets capacity 16.
                int capacity = Capacity.capacityFor(CollectionUtil.sizeOrDefault(extra));
                if (capacity < 16) {
                    capacity = 16;
                }

                Map extraMap = new LinkedHashMap<>(capacity);

                for (ValuePair pair : (Iterable<ValuePair>) extra) {
                    long key = ((Number) pair.first).intValue();
                    extraMap.put(new CborKey(key), pair.second);
                }

                LinkedHashMap merged = MapExtensions.b1(recordMap, extraMap);
                byte[] encoded = CborCodec.encode(new LongKeyMap(merged));
                byte[] stored;

                try {
                    // Parses the encoded record before storing it, so a record that parseRecord
                    // would reject never reaches the store.
                    ProtocolCodecs.require(this.parseRecord(encoded, service) != null);
                    String recordKey = "connected-" + Utils.toHex(eventDigest.getBytes());
                    store.getClass();
                    Store backing = (Store) store.store;
                    backing.put(recordKey, encoded);
                    // Reads back what was just written, so the checks below compare the stored
                    // bytes and not the in-memory copy.
                    stored = backing.get(recordKey);
                } catch (Throwable throwable) {
                    Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                    throw throwable;
                }

                ErrorCode2 storageError = ErrorCode2.STORAGE;
                try {
                    if (stored == null) {
                        throw new CborException(storageError);
                    }
                    MeetingConnection meetingConnection;
                    try {
                        // The stored copy must equal the written bytes byte for byte and must
                        // parse again, otherwise the call fails with the STORAGE error.
                        ProtocolCodecs.check(MessageDigest.isEqual(stored, encoded), storageError);
                        RecoveredConnectionOutcome recovered = this.parseRecord(stored, service);
                        if (recovered == null) {
                            throw new CborException(storageError);
                        }

                        meetingConnection = (MeetingConnection) recovered.connection;
                        // The returned connection's label must be the hex of the identity digest,
                        // which is the same string used in the record key.
                        ProtocolCodecs.check(meetingConnection.label.equals(Utils.toHex(eventDigest.getBytes())), storageError);
                        // Checks that the session is still valid after the write; a failure here
                        // still zeroes both byte arrays.
                        sessionContext.validate();
                    } finally {
                        Arrays.fill(stored, 0, stored.length, (byte) 0);
                    }
                    return meetingConnection;
                } finally {
                    Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public final void close() {
            ReentrantLock lock = sessionLock;
            TimeUnit unit = TimeUnit.DAYS;
            CloseableWrapper sessionHandle = this.sessionHandle;
            if (this.closed) {
                return;
            }
            this.closed = true;
            boolean interrupted = false;

            try {
                ResourceUtils.closeResource(this.recordStore);
            } finally {
                ValuePair keys = this.cachedKeys;
                if (keys != null) {
                    ByteArrays.wipe((byte[]) keys.first);
                    ByteArrays.wipe((byte[]) keys.second);
                }

                this.cachedKeys = null;
                // Same release as the constructor's failure path: close an AutoCloseable handle,
                // or shut down and wait for an executor that is not the common pool.
                if (sessionHandle instanceof AutoCloseable) {
                    sessionHandle.close();
                } else {
                    if (!((Object) sessionHandle instanceof ExecutorService)) {
                        ThrowHelpers.throwIllegalArgument();
                        return;
                    }

                    ExecutorService service = (ExecutorService) (Object) sessionHandle;
                    if (service != ForkJoinPool.commonPool()) {
                        boolean terminated = service.isTerminated();
                        if (!terminated) {
                            service.shutdown();

                            while (!terminated) {
                                try {
                                    terminated = service.awaitTermination(1L, unit);
                                } catch (InterruptedException e) {
                                    if (!interrupted) {
                                        service.shutdownNow();
                                        interrupted = true;
                                    }
                                }
                            }

                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }

                lock.unlock();
            }
        }

        /**
         * Returns every stored connection that parseRecord accepts, each checked against the
         * service that basis.serviceFor picks for its bytes. Records that give null are dropped,
         * and each raw value is zeroed after parsing or on a throw. Duplicates by label keep the
         * first in store order, and the session is validated before the list is returned.
         */
        public final ArrayList listRecords(Basis basis) {
            basis.getClass();
            RecordStore store = this.recordStore;
            store.getClass();
            // Every record saved by openRecord has this prefix, so one prefix scan finds them all.
            ArrayList entries = ((Store) store.store).listByPrefix("connected-");
            ArrayList connections = new ArrayList<>();
            int size = entries.size();
            int index = 0;

            while (index < size) {
                Object entry = entries.get(index);
                index++;
                byte[] data = (byte[]) ((ValuePair) entry).second;
                MeetingConnection connection;
                try {
                    RecoveredConnectionOutcome recovered = this.parseRecord(data, basis.serviceFor(data));
                    if (recovered != null) {
                        connection = (MeetingConnection) recovered.connection;
                    } else {
                        connection = null;
                    }
                } catch (Throwable throwable) {
                    ByteArrays.wipe(data);
                    throw throwable;
                }
                Arrays.fill(data, 0, data.length, (byte) 0);

                if (connection != null) {
                    connections.add(connection);
                }
            }

            // Keep only the first connection per label
            HashSet labels = new HashSet<>();
            ArrayList distinct = new ArrayList<>();
            int connectionCount = connections.size();
            int position = 0;

            while (position < connectionCount) {
                Object element = connections.get(position);
                position++;
                if (labels.add(((MeetingConnection) element).label)) {
                    distinct.add(element);
                }
            }

            // Validation runs after all parsing, so a session that ends during the scan fails the
            // whole call instead of giving a partial list.
            this.sessionHandle.reader.validate();
            return distinct;
        }

        /**
         * Decodes a stored record and checks it against the session, the service and the account
         * table. It returns null when the record belongs to another session key pair, when parsing
         * the proposal fails, when the peer account is missing, blocked, or out of date by
         * timestamp or epoch, when a peer key is revoked, or when no stored public key matches.
         * Protocol checks that fail throw instead. Fields 19, 18 and 17 carry the timestamp, the
         * extra section and the type tag.
         */
        public final RecoveredConnectionOutcome parseRecord(byte[] data, MeetingService meetingService) {
            ProtocolCodecs.require(this.sessionHandle.reader.isOpen());
            LongKeyMap recoveryMap = ProtocolCodecs.decodeMap(16384, data);
            // A type tag ending in /2 marks the transfer form, which has a type-2 message set and
            // a field-18 section to decode.
            boolean finalized = ProtocolCodecs.stringField(recoveryMap, 17).equals("DiPersonaRecoveredConnectionRecord/2");
            long timestamp;
            // When field 19 is present it gives the timestamp. Otherwise the timestamp is 0, and
            // requireField is called on field 18 for the transfer form or field 17 otherwise.
            if (recoveryMap.entries.containsKey(new CborKey(19L))) {
                ProtocolCodecs.requireField(recoveryMap, 19);
                timestamp = ProtocolCodecs.longField(recoveryMap, 19);
            } else {
                if (finalized) {
                    ProtocolCodecs.requireField(recoveryMap, 18);
                } else {
                    ProtocolCodecs.requireField(recoveryMap, 17);
                }

                timestamp = 0L;
            }

            // The non-transfer form must carry the /1 tag exactly, and any field 18 it has must be
            // empty.
            if (!finalized) {
                ProtocolCodecs.require(ProtocolCodecs.stringField(recoveryMap, 17).equals("DiPersonaRecoveredConnectionRecord/1"));

                if (recoveryMap.entries.containsKey(new CborKey(18L))) {
                    ProtocolCodecs.require(HashUtil.deriveBytes(0, 0, 1, recoveryMap, 18).length == 0);
                }
            }

            byte[] recoveredEstablishmentDigest = HashUtil.deriveBytes(32, 32, 1, recoveryMap, 7);
            ValuePair keys = this.cachedKeys;
            if (keys == null) {
                keys = this.sessionHandle.reader.snapshot();
                this.cachedKeys = keys;
            }
            // Field 7 holds a digest of the session key pair taken when the record was written, so
            // a record from a different key pair gives null here instead of throwing.
            if (!MessageDigest.isEqual(recoveredEstablishmentDigest, ProtocolCodecs.digest((byte[]) keys.first, (byte[]) keys.second))) {
                return null;
            }

            boolean inputsMatch;
            // Port, instance name, session key and masked priority must all match the given
            // service; any mismatch fails with SERVICE_MISMATCH, not null.
            if (ProtocolCodecs.longField(recoveryMap, 13) == meetingService.port && ProtocolCodecs.stringField(recoveryMap, 14).equals(meetingService.instanceName)) {
                byte[] recordedSessionKey = HashUtil.deriveBytes(32, 32, 1, recoveryMap, 15);
                byte[] sessionKey = meetingService.sessionKey;
                sessionKey.getClass();
                inputsMatch = MessageDigest.isEqual(recordedSessionKey, sessionKey) && ProtocolCodecs.longField(recoveryMap, 16) == (meetingService.priority & 0xffffffffL);
            } else {
                inputsMatch = false;
            }

            ProtocolCodecs.check(inputsMatch, ErrorCode2.SERVICE_MISMATCH);
            int transferRole = (int) ProtocolCodecs.longField(recoveryMap, 0);
            // Only roles 0 and 1 exist. Role 0 takes the local account and sender certificate from
            // the context's secondary and current entries, and role 1 from tertiary and cache; the
            // peer gets the other pair.
            ProtocolCodecs.require(transferRole >= 0 && transferRole < 2);
            boolean firstRole = transferRole == 0;

            RecoveryRouteContext routeContext = CborCodec.wrap(ProtocolCodecs.arrayField(recoveryMap, 1, new IntInterval(1, 8192, 1)));
            RecoveryRouteGrant grant = Utils.verifyRouteGrant(HashUtil.deriveBytes(1, 3584, 1, recoveryMap, 2), routeContext);
            RecoveryWriteGrantEntry writeGrant = new RecoveryWriteGrantEntry(routeContext, grant, null, timestamp, 4);
            byte[] proposalBytes = HashUtil.deriveBytes(1, 3584, 1, recoveryMap, 3);
            // The second identity value, from field 5, is the digest that names the record and
            // must appear later among the account's public keys.
            ProofBasis identities = new ProofBasis(HashUtil.deriveBytes(16, 16, 1, recoveryMap, 4), HashUtil.deriveBytes(32, 32, 1, recoveryMap, 5), HashUtil.deriveBytes(32, 32, 1, recoveryMap, 6));

            SessionKeyHolder y;
            try {
                int length = proposalBytes.length;
                RejectReason limit = RejectReason.LIMIT;
                // A proposal outside 1 to 3584 bytes throws a LIMIT wire exception. Wire
                // exceptions pass through, but any other failure to open the proposal is reported
                // as SCHEMA and gives null.
                if (!(1 <= length && length <= 3584)) {
                    throw new RecoveryWireException(limit);
                }

                // The proposal is opened from a copy that is zeroed afterwards, whether or not
                // opening succeeds.
                byte[] copy = Arrays.copyOf(proposalBytes, proposalBytes.length);
                try {
                    RecoveryReturnProposal proposal = RecoveryReturnCodec.openRecoveryReturn(writeGrant, copy);
                    y = new SessionKeyHolder(3, proposal);
                } finally {
                    Arrays.fill(copy, 0, copy.length, (byte) 0);
                }
            } catch (RecoveryWireException wireException) {
                throw wireException;
            } catch (Exception exception) {
                ErrorReporter.reject(RejectReason.SCHEMA);
                return null;
            }

            SessionKeyHolder recordBase = y;
            CertificateBase certificateBase = new CertificateBase(identities, recordBase);
            RecoveryContext context = ((RecoveryReturnProposal) ((SessionKeyHolder) certificateBase.entries).target).secondary;
            RecoveryAccountDescriptor local = firstRole ? (RecoveryAccountDescriptor) context.secondary : (RecoveryAccountDescriptor) context.tertiary;
            RecoveryDeviceEpochCertificate senderKey = firstRole ? (RecoveryDeviceEpochCertificate) context.current : (RecoveryDeviceEpochCertificate) context.cache;
            // Binds the record to this vault: the local account key in hex must equal the
            // namespace.
            ProtocolCodecs.require(Objects2.sameValue(this.namespace, Utils.toHex(local.key.getBytes())));

            ValuePair ownKeys = this.cachedKeys;
            if (ownKeys == null) {
                ownKeys = this.sessionHandle.reader.snapshot();
                this.cachedKeys = ownKeys;
            }
            // The session key snapshot must be the encoded local account and local sender
            // certificate, so a record written for another account or device is rejected.
            ProtocolCodecs.require(ProtocolCodecs.bytesEqual((byte[]) ownKeys.first, KeyEncoding.encodeAccount(local)) && ProtocolCodecs.bytesEqual((byte[]) ownKeys.second, KeyEncoding.encodeCertificate(senderKey)));

            RecoveryAccountDescriptor peerLocal = firstRole ? (RecoveryAccountDescriptor) context.tertiary : (RecoveryAccountDescriptor) context.secondary;
            RecoveryDeviceEpochCertificate peerSender = firstRole ? (RecoveryDeviceEpochCertificate) context.cache : (RecoveryDeviceEpochCertificate) context.current;
            // Reads message fields 9 to 12, the four payloads openRecord wrote, and
            // collectCertificates parses them and zeroes the raw copies.
            IntRange publicKeyRange = new IntInterval(9, 12, 1);
            ArrayList encryptedRoutes = new ArrayList<>(CollectionUtil.sizeOrDefault(publicKeyRange));
            Iterator routeIds = publicKeyRange.iterator();

            while (true) {
                IntStepIterator ids = (IntStepIterator) routeIds;
                if (!ids.hasNext) {
                    break;
                }
                encryptedRoutes.add(HashUtil.deriveBytes(1, 3584, 1, recoveryMap, ids.nextInt()));
            }

            List messages = collectCertificates(certificateBase, encryptedRoutes);
            boolean routesMatch = true;
            for (RecoveryMessage routeMessage : (List<RecoveryMessage>) messages) {
                // Every message must name the service's port and have type 2 for the transfer form
                // or type 1 otherwise.
                if (routeMessage.peer.count != meetingService.port || routeMessage.getMessageType() != (finalized ? 2 : 1)) {
                    routesMatch = false;
                    break;
                }
            }

            ProtocolCodecs.require(routesMatch);
            String accountRecordKey = Utils.toHex(peerLocal.key.getBytes());
            CloseableWrapper handle = this.sessionHandle;
            handle.getClass();
            AccountRecoveryReader requiredSession = handle.reader;
            requiredSession.getClass();
            requiredSession.ensureOpen();
            AccountTable table = requiredSession.accountTable;
            AccountContactPin accountRecord;
            // Reads the peer account under the table's monitor and throws CLOSED if the table was
            // closed first.
            synchronized (table) {
                if (table.closed) {
                    StorageStatus closedError = StorageStatus.CLOSED;
                    throw new StorageException(closedError);
                }
                accountRecord = (AccountContactPin) ((Map) table.accounts).get(accountRecordKey);
            }

            // A missing or blocked account, or one whose timestamp or epoch differs from the
            // record, gives null rather than an error.
            if (accountRecord == null || (accountRecord.blocked || accountRecord.timestamp != timestamp || accountRecord.epoch != peerSender.epoch)) {
                return null;
            }

            // A revoked key of the peer device rejects the record
            ArrayList sealedKeys = accountRecord.getSealedKeys();
            int sealedCount = sealedKeys.size();
            for (int index = 0; index < sealedCount; index++) {
                byte[] sealedPublicKey = (byte[]) sealedKeys.get(index);
                if (ProtocolCodecs.bytesEqual(sealedPublicKey, peerSender.content.keys.identityDigest().toByteArray())) {
                    return null;
                }
            }

            // The account must hold the peer's account key and the peer certificate, and exactly
            // one ciphertext must open to the account's epoch. For example, two ciphertexts at
            // that epoch fail the require below.
            boolean accountMatches = false;
            if (MessageDigest.isEqual(accountRecord.getAccountKey(), KeyEncoding.encodeAccount(peerLocal))) {
                ArrayList ciphertexts = accountRecord.getCiphertexts();
                boolean certificateFound = false;
                int ciphertextCount = ciphertexts.size();
                for (int index = 0; index < ciphertextCount; index++) {
                    byte[] ciphertext = (byte[]) ciphertexts.get(index);
                    if (ProtocolCodecs.bytesEqual(ciphertext, KeyEncoding.encodeCertificate(peerSender))) {
                        certificateFound = true;
                        break;
                    }
                }

                if (certificateFound) {
                    ArrayList allCiphertexts = accountRecord.getCiphertexts();
                    int matching = 0;
                    int allCount = allCiphertexts.size();
                    for (int index = 0; index < allCount; index++) {
                        byte[] localCiphertext = (byte[]) allCiphertexts.get(index);
                        // The check on ++matching below zero only guards the count against int
                        // overflow.
                        if (KeyEncoding.openEpoch(localCiphertext, peerLocal).epoch == accountRecord.epoch && ++matching < 0) {
                            Lists.throwOverflow();
                            throw null;
                        }
                    }

                    accountMatches = matching == 1;
                }
            }

            ProtocolCodecs.require(accountMatches);
            ArrayList keysList = accountRecord.getPublicKeys();
            int keyCount = keysList.size();

            for (int index = 0; index < keyCount; index++) {
                byte[] key = (byte[]) keysList.get(index);
                // Only a stored public key equal to the field-5 digest lets the record build a
                // connection; if none matches, the method returns null.
                if (ProtocolCodecs.bytesEqual(key, ((ImmutableBytes) ((ProofBasis) certificateBase.basis).secondary).getBytes())) {
                    if (finalized) {
                        // In the transfer form, field 18 must decode against this side's own
                        // message data; the result is closed at once, so this is only a check.
                        byte[] sealedSection = HashUtil.deriveBytes(97, 97, 1, recoveryMap, 18);
                        byte[] ownOptional = ((RecoveryMessage) messages.get(transferRole)).getOptionalData();
                        ownOptional.getClass();
                        ProtocolCodecs.decodeSection(sealedSection, ownOptional).close();
                    }

                    SealedPayload ensembleStart = FieldElement.openPayload(ProtocolCodecs.arrayField(recoveryMap, 8, new IntInterval(67, 67, 1)));

                    try {
                        // Field 8, the event key, must match this side's message peer encoding, as
                        // openRecord checked when writing.
                        ProtocolCodecs.require(MessageDigest.isEqual(ensembleStart.params.toBytes(), ((RecoveryMessage) messages.get(transferRole)).peer.toBytes()));
                    } catch (Throwable throwable) {
                        try {
                            throw throwable;
                        } finally {
                            Objects2.closeSuppressed(ensembleStart, throwable);
                        }
                    }

                    Objects2.closeSuppressed(ensembleStart, null);
                    byte[] remoteId = ((ImmutableBytes) ((ProofBasis) certificateBase.basis).secondary).getBytes();
                    String localAlias = Utils.toHex(peerLocal.key.getBytes());
                    BootstrapIdentity device = peerSender.content;
                    String localLabel = device.keys.personId.value;
                    String peerLabel = device.displayName;
                    String serviceType = Utils.toHex(remoteId);
                    long localEpoch = senderKey.epoch;
                    long peerEpoch = peerSender.epoch;
                    byte[] remoteAa = ((ImmutableBytes) ((ProofBasis) certificateBase.basis).tertiary).getBytes();
                    RecoveryRouteContext recoveryContext = new RecoveryRouteContext(local, peerLocal, senderKey, peerSender, remoteId, remoteAa);
                    String serviceText = meetingService.alias;
                    MeetingConnection connection = new MeetingConnection(localAlias, localLabel, peerLabel, serviceType, localEpoch, peerEpoch, recoveryContext, null, serviceText);
                    // Roles are 0 and 1, so the other side is 1 minus this one; role 0 takes the
                    // remote peer from message 1.
                    int otherRole = 1 - transferRole;
                    CborEncoder remote = ((RecoveryMessage) messages.get(otherRole)).peer;
                    byte[] payload;
                    // Both optional data arrays are returned only for the transfer form and are
                    // null otherwise; loadRecord uses a non-null local value to decode field 18.
                    if (finalized) {
                        payload = ((RecoveryMessage) messages.get(transferRole)).getOptionalData();
                    } else {
                        payload = null;
                    }

                    byte[] remoteOptional;
                    if (finalized) {
                        remoteOptional = ((RecoveryMessage) messages.get(otherRole)).getOptionalData();
                    } else {
                        remoteOptional = null;
                    }

                    return new RecoveredConnectionOutcome(connection, remote, payload, remoteOptional, 9);
                }
            }

            return null;
        }

        /**
         * Loads the one record stored for a 64-character lowercase hex identity and returns its
         * routing, or null when no record exists or parseRecord rejects it. The parsed label must
         * equal the identity, and field 8 is opened for the routing. In the transfer form field 18
         * is decoded with the local optional data. The decoded key and opened payload are closed,
         * the raw bytes are zeroed, and if session validation fails the routing is closed before
         * rethrowing.
         */
        public final MeetingRouting loadRecord(MeetingService service, String identityId) {
            try {
                // The pattern matches only 64 lowercase hex characters, the same form openRecord
                // uses for record keys, so other input never reaches the store.
                if (HashUtil.matchesRegex("[0-9a-f]{64}", identityId)) {
                    String recordKey = "connected-".concat(identityId);
                    RecordStore store = this.recordStore;
                    store.getClass();
                    byte[] sessionKey = ((Store) store.store).get(recordKey);
                    if (sessionKey == null) {
                        return null;
                    }

                    try {
                        RecoveredConnectionOutcome outcome = this.parseRecord(sessionKey, service);
                        if (outcome == null) {
                            return null;
                        }

                        MeetingConnection connection = (MeetingConnection) outcome.connection;
                        ProtocolCodecs.require(connection.label.equals(identityId));
                        // Decodes the same bytes again because the outcome carries no field 8 or
                        // field 18; these are needed to build the routing.
                        LongKeyMap recoveryMap = ProtocolCodecs.decodeMap(16384, sessionKey);
                        SealedPayload ensemble = FieldElement.openPayload(ProtocolCodecs.arrayField(recoveryMap, 8, new IntInterval(67, 67, 1)));

                        MeetingRouting routing;
                        try {
                            byte[] localOptional = (byte[]) outcome.localOptional;
                            SecretKeyPair eventKey;
                            if (localOptional != null) {
                                eventKey = ProtocolCodecs.decodeSection(ProtocolCodecs.arrayField(recoveryMap, 18, new IntInterval(97, 97, 1)), localOptional);
                            } else {
                                eventKey = null;
                            }

                            try {
                                routing = new MeetingRouting(connection, ensemble, (CborEncoder) outcome.remote, eventKey, (byte[]) outcome.remoteOptional);
                            } finally {
                                // The decoded event key is closed as soon as the routing is built,
                                // even if building it throws.
                                if (eventKey != null) {
                                    eventKey.close();
                                }
                            }
                        } catch (Throwable throwable) {
                            try {
                                throw throwable;
                            } finally {
                                Objects2.closeSuppressed(ensemble, throwable);
                            }
                        }

                        Objects2.closeSuppressed(ensemble, null);
                        try {
                            this.sessionHandle.reader.validate();
                        } catch (Throwable throwable) {
                            // The routing is built before the session check, so a failed check
                            // must close it to avoid leaking its keys.
                            routing.close();
                            throw throwable;
                        }

                        return routing;
                    } finally {
                        Arrays.fill(sessionKey, 0, sessionKey.length, (byte) 0);
                    }
                }

                // Any identity that fails the pattern check ends here, not in a store lookup.
                ErrorReporter.requireFailed("Failed requirement.");
                return null;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
            throw (E) thrown;
        }
}
