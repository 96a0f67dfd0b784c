/*
 * Keeps one loaded revision of the supervisor state (epoch, decoded state and its exact encoded
 * bytes) and refuses to act unless the store still holds that same revision and bytes; any
 * mismatch or store failure marks the instance inactive. createSession and startRecovery issue
 * challenge tickets, and createRequest issues permits. Each of these is kept in an identity map
 * under a fresh Handle and tagged with the epoch that created it. recover authenticates a
 * reciprocal proof and then runs a task inside store.update. commitState encodes a new state,
 * parses it back, writes it under the next epoch, reloads it to confirm, and only then adopts it
 * and drops every pending entry. Most entry points synchronize on the instance, and direct writes
 * in commitState also lock the store.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * One instance serves one loaded revision at a time; after invalidate or close it only throws, so
 * a caller must build a new instance to continue.
 */
public final class RecoverySupervisor implements AutoCloseable {
    public final SupervisorStateStore store;
    /**
     * Revision number of the stored state this instance last read or wrote; every pending entry
     * records it and is refused once it differs.
     */
    public long epoch;
    public SupervisorState state;
    /**
     * The exact encoded state that ensureCurrent compares with the stored bytes; commitState wipes
     * the old array before replacing it.
     */
    public byte[] stateBytes;
    /**
     * Compared with the own descriptor digest in checkContact and passed to parseRecoveryBundle;
     * close zero-fills it.
     */
    public final byte[] identitySeed;
    public final Set trustedKeys;
    /**
     * Cleared by invalidate and close; while false, ensureCurrent throws STALE_INSTANCE unless
     * closed is also set.
     */
    public boolean active;
    public boolean closed;
    /**
     * Starts at -1 so any first non-negative reading passes the backwards check in readClock.
     */
    public long lastClock;
    public final SecureRandom random;
    /**
     * Handle to SupervisorPending; lookups use object identity, so only the Handle instance that
     * was returned finds its entry.
     */
    public final IdentityHashMap sessions;
    /**
     * Handle to ReciprocalPending; its size is added to sessions for the shared limit of 32.
     */
    public final IdentityHashMap pendingRecoveries;
    /**
     * Handle to SupervisorPermit, limited to 256 entries; permits hold no ticket, so clearing them
     * closes nothing.
     */
    public final IdentityHashMap pendingRequests;

    /**
     * Keeps the caller's state bytes and identity seed arrays as given, so wiping them on commit
     * or close zeros those same arrays.
     */
    public RecoverySupervisor(SupervisorStateStore storeArg, long epochArg, SupervisorState stateArg, byte[] stateBytesArg, byte[] identitySeed, Set trustedSet) {
        this.store = storeArg;
        this.epoch = epochArg;
        this.state = stateArg;
        this.stateBytes = stateBytesArg;
        this.identitySeed = identitySeed;
        this.trustedKeys = trustedSet;
        this.active = true;
        this.closed = false;
        this.lastClock = -1;
        this.random = new SecureRandom();
        this.sessions = new IdentityHashMap();
        this.pendingRecoveries = new IdentityHashMap();
        this.pendingRequests = new IdentityHashMap();
    }

    /**
     * readClock may itself invalidate the instance and throw CLOCK_REVERSED; otherwise EXPIRED is
     * thrown when the reading is at or past the deadline.
     */
    public static final void requireNotExpired(RecoverySupervisor supervisor, long deadline) {
        Checks.require(supervisor.readClock() < deadline, PairingError.EXPIRED);
    }

    /**
     * Unlike requireNotExpired, closes the pending ticket and removes the handle before throwing
     * EXPIRED, so an expired reciprocal entry cannot be found again.
     */
    public static final void discardExpired(RecoverySupervisor supervisor, long deadline, ReciprocalPending pending, Handle handle) {
        if (supervisor.readClock() >= deadline) {
            pending.ticket.close();
            supervisor.pendingRecoveries.remove(handle);
            throw new RecoveryException(PairingError.EXPIRED);
        }
    }

    /**
     * Starts a direct session: the contact must be selected, not blocked and must list relationId
     * byte for byte, and the binding and derivation secrets must be two different 32-byte arrays.
     * It then builds a context pair and a challenge, and stores the ticket under a new handle.
     */
    public final synchronized SupervisorSession createSession(byte[] contactId, IdentityKeyPair cfg, byte[] relationId, byte[] bindingSecret, byte[] derivationSecret) {
        // Throws NullPointerException for a null cfg before any check or store read happens.
        cfg.getClass();
        ensureCurrent();
        // The limit covers both maps together: 20 sessions plus 12 pending recoveries already give
        // 32, so the call is refused with CAPACITY_LOCKED.
        Checks.require((sessions.size() + pendingRecoveries.size()) < 32, PairingError.CAPACITY_LOCKED);
        SupervisorContact contact = findContact(contactId);
        checkNotBlocked(contact);
        Checks.require(contact.selected, PairingError.NOT_SELECTED);
        boolean found = false;
        Iterator it = contact.relations.iterator();
        while (it.hasNext()) {
            if (Arrays.equals((byte[]) it.next(), relationId)) {
                found = true;
                break;
            }
        }
        Checks.require(found, PairingError.NOT_ALLOWED);
        Checks.require(bindingSecret.length == 32 && derivationSecret.length == 32 && !Arrays.equals(bindingSecret, derivationSecret), PairingError.INVALID_STATE);
        // The key pair must belong to the identity in the local certificate; otherwise the
        // challenge would be signed for the wrong device.
        Checks.require(cfg.identity.equals(state.localCertificate.content.identity), PairingError.NOT_ALLOWED);
        // findSingleKnown supplies the peer certificate; checkNotBlocked has already refused
        // contacts with more than one known certificate.
        RecoveryDeviceEpochCertificate certificate = contact.findSingleKnown();
        // A fresh 16-byte nonce and 32-byte control secret per session keep two bindings for the
        // same contact and relation from ever being equal.
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        byte[] controlSecret = new byte[32];
        random.nextBytes(controlSecret);
        // Arguments go peer first, then local, for key bytes, identities and certificate digests,
        // followed by relation, binding secret, nonce and control secret.
        RecoveryControlBinding binding = new RecoveryControlBinding(contact.descriptor.keyOne.getBytes(), state.localDescriptor.keyOne.getBytes(), certificate.identity, state.localCertificate.identity, certificate.getDigest(), state.localCertificate.getDigest(), relationId, bindingSecret, nonce, controlSecret);
        RecoveryContext context = new RecoveryContext(contact.descriptor, state.localDescriptor, certificate, state.localCertificate, binding);
        // The second context is the first with its binding re-parameterised by the derivation
        // secret; both are handed to the challenge and returned to the caller.
        RecoveryContext others = context.withParams(binding.withLocator(derivationSecret));
        RecoveryTicket challenge = ProofProtocol.createChallenge(context, others, cfg, new ClockReference(0, this, RecoverySupervisor.class, "now", "now()J", 8));
        try {
            // Checked again after the challenge is built, because the store may have moved on
            // meanwhile; on failure the catch closes the fresh ticket so it is not left open.
            ensureCurrent();
            Handle handle = new Handle(17);
            // Records the current epoch so getSession refuses this entry after any later commit.
            SupervisorPending pending = new SupervisorPending(epoch, contact.descriptorText(), challenge);
            sessions.put(handle, pending);
            return new SupervisorSession(handle, challenge.credential.toBytes(), context, others);
        } catch (Exception e) {
            // Any failure after the ticket exists closes it before rethrowing, so no open ticket
            // escapes without a map entry.
            challenge.close();
            throw e;
        }
    }

    /**
     * Same behaviour and checks as startRecovery.
     */
    public final SupervisorSession createPrivateSession(byte[] contactId, SessionKeyHolder holder, IdentityKeyPair cfg) {
        return startRecovery(contactId, holder, cfg);
    }

    /**
     * Starts a reciprocal recovery: the holder must describe this device as the own side and a
     * selected contact with no active recovery. Then a random 16-byte relation id is bound into a
     * proof challenge, and the holder copy, key and id are kept under a new handle.
     */
    public final synchronized SupervisorSession startRecovery(byte[] contactId, SessionKeyHolder holder, IdentityKeyPair cfg) {
        try {
            cfg.getClass();
            ensureCurrent();
            // From here on only this copy is used, and it is what the pending entry keeps.
            SessionKeyHolder clonedHolder = holder.copy();
            String key = findContact(contactId).descriptorText();
            long expectedEpoch = epoch;
            // allowOpen true makes the holder's first descriptor and certificate the own side and
            // requires that the contact has no active recovery.
            checkContact(clonedHolder, key, true, expectedEpoch, false);
            Checks.require((sessions.size() + pendingRecoveries.size()) < 32, PairingError.CAPACITY_LOCKED);
            byte[] relId = new byte[16];
            random.nextBytes(relId);
            DualHolder contexts;
            try {
                // The builder gets a further copy and its own id copy, so whatever it attaches or
                // changes does not reach the stored holder or relId.
                SessionKeyHolder innerCopy = clonedHolder.copy();
                byte[] relIdCopy = Arrays.copyOf(relId, 16);
                Objects2.attach(innerCopy, relIdCopy);
                contexts = ReciprocalProof.buildProofChallenge(innerCopy, relIdCopy);
            } catch (RecoveryWireException e) {
                // Wire rejections keep their reason; any other failure while building is reported
                // as a SCHEMA rejection.
                throw e;
            } catch (Exception e) {
                throw new RecoveryWireException(RejectReason.SCHEMA);
            }
            RecoveryTicket challenge = ProofProtocol.createChallenge((RecoveryContext) contexts.first, (RecoveryContext) contexts.second, cfg, new ClockReference(0, this, RecoverySupervisor.class, "now", "now()J", 9));
            try {
                // Repeated after the challenge exists so a contact change or new epoch during its
                // creation is caught; every failure here closes the ticket.
                checkContact(clonedHolder, key, true, expectedEpoch, false);
                // Refuses a challenge whose deadline has already passed by the time it would be
                // stored.
                Checks.require(readClock() < challenge.deadline, PairingError.EXPIRED);
                Handle handle = new Handle(17);
                ReciprocalPending pending = new ReciprocalPending(expectedEpoch, key, challenge, clonedHolder, relId);
                pendingRecoveries.put(handle, pending);
                return new SupervisorSession(handle, challenge.credential.toBytes(), (RecoveryContext) contexts.first, (RecoveryContext) contexts.second);
            } catch (Exception e) {
                challenge.close();
                throw e;
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked or not, so callers see exactly
            // what failed.
            throw rethrow(thrown);
        }
    }

    // Serializes the state, stores it under the next epoch and adopts it only after reading it back.
    public final void commitState(SupervisorState newState, Task taskAvailable, ProgressListener listener) {
        // Refuses to encode anything unless this instance still matches the store.
        ensureCurrent();
        // Profile and version head the encoded map and are read back by parseRecoveryBundle just
        // below.
        ValuePair profile = new ValuePair("profile", new StringValue2("INPERSON-RECOVERY-SUPERVISOR/1"));
        ValuePair version = new ValuePair("version", new CborInteger(2L));
        ValuePair localDescriptor = new ValuePair("localDescriptor", new CborByteString(CborCodec.encodeDescriptor(newState.localDescriptor)));
        ValuePair localCertificate = new ValuePair("localCertificate", new CborByteString(CborCodec.encodeCertificate(newState.localCertificate)));
        Iterable localKnown = newState.localKnown;
        // sizeOrDefault only presizes the list; entries keep the iteration order of the source
        // collections.
        ArrayList localKnownValues = new ArrayList(CollectionUtil.sizeOrDefault(localKnown));
        for (Object cO : localKnown) {
            RecoveryDeviceEpochCertificate certificate = (RecoveryDeviceEpochCertificate) cO;
            localKnownValues.add(new CborByteString(CborCodec.encodeCertificate(certificate)));
        }
        ValuePair localKnownCertificates = new ValuePair("localKnownCertificates", new CborArray(localKnownValues));
        Iterable localRevoked = newState.localRevoked;
        ArrayList localRevokedValues = new ArrayList(CollectionUtil.sizeOrDefault(localRevoked));
        for (Object rdO : localRevoked) {
            localRevokedValues.add(new CborByteString((byte[]) rdO));
        }
        ValuePair localRevokedIdentityDigests = new ValuePair("localRevokedIdentityDigests", new CborArray(localRevokedValues));
        ValuePair localLocked = new ValuePair("localLocked", new CborBoolean(newState.localLocked));
        ValuePair localCapacityLocked = new ValuePair("localCapacityLocked", new CborBoolean(newState.localCapacityLocked));
        Iterable contacts = newState.contacts;
        ArrayList contactsList = new ArrayList(CollectionUtil.sizeOrDefault(contacts));
        for (Object o : contacts) {
            SupervisorContact rec = (SupervisorContact) o;
            // Each contact becomes a map of 13 entries, including its known certificates, revoked
            // digests and relation ids as byte-string arrays.
            ValuePair consentGeneration = new ValuePair("consentGeneration", new CborInteger(rec.consentGeneration));
            ValuePair blockReason = new ValuePair("blockReason", new StringValue2(rec.blockReason));
            ValuePair descriptor = new ValuePair("descriptor", new CborByteString(CborCodec.encodeDescriptor(rec.descriptor)));
            ValuePair maxEpoch = new ValuePair("maxEpoch", new CborInteger(rec.maxEpoch));
            Iterable known = rec.known;
            ArrayList knownCerts = new ArrayList(CollectionUtil.sizeOrDefault(known));
            for (Object kcO : known) {
                RecoveryDeviceEpochCertificate kcb = (RecoveryDeviceEpochCertificate) kcO;
                knownCerts.add(new CborByteString(CborCodec.encodeCertificate(kcb)));
            }
            ValuePair knownCertificates = new ValuePair("knownCertificates", new CborArray(knownCerts));
            ValuePair blocked = new ValuePair("blocked", new CborBoolean(rec.blocked));
            ValuePair consent = new ValuePair("consent", new StringValue2(rec.consent));
            ValuePair selected = new ValuePair("selected", new CborBoolean(rec.selected));
            ValuePair capacityLocked = new ValuePair("capacityLocked", new CborBoolean(rec.capacityLocked));
            Iterable revoked = rec.revoked;
            ArrayList revokedDigests = new ArrayList(CollectionUtil.sizeOrDefault(revoked));
            for (Object rdO : revoked) {
                revokedDigests.add(new CborByteString((byte[]) rdO));
            }
            ValuePair revokedIdentityDigests = new ValuePair("revokedIdentityDigests", new CborArray(revokedDigests));
            Iterable relations = rec.relations;
            ArrayList relationIdsList = new ArrayList(CollectionUtil.sizeOrDefault(relations));
            for (Object ridO : relations) {
                relationIdsList.add(new CborByteString((byte[]) ridO));
            }
            ValuePair relationIds = new ValuePair("relationIds", new CborArray(relationIdsList));
            // Routes go into the CBOR array as they are, without per-element encoding.
            ValuePair routes = new ValuePair("routes", new CborArray(rec.routes));
            ContactRecovery recovery = rec.active;
            Object activeValue;
            // An active recovery becomes a six-entry map of its digests and ids; with none, the
            // entry is stored as CBOR null rather than left out.
            if (recovery != null) {
                ValuePair[] recoveryEntries = new ValuePair[] {
                        new ValuePair("certificateDigest", new CborByteString(recovery.certificateDigest)),
                        new ValuePair("deviceId", new StringValue2(recovery.deviceId)),
                        new ValuePair("identityDigest", new CborByteString(recovery.identityDigest)),
                        new ValuePair("relationId", new CborByteString(recovery.relationId)),
                        new ValuePair("requestId", new CborByteString(recovery.requestId)),
                        new ValuePair("transcriptHash", new CborByteString(recovery.transcriptHash))
                };
                activeValue = Checks.mapValue(MapUtils.mapOf(recoveryEntries));
            } else {
                activeValue = CborNull.INSTANCE;
            }
            ValuePair activeEntry = new ValuePair("active", activeValue);
            ValuePair[] contactEntries = new ValuePair[] {
                    consentGeneration, blockReason, descriptor, maxEpoch, knownCertificates, blocked, consent,
                    selected, capacityLocked, revokedIdentityDigests, relationIds, routes, activeEntry
            };
            contactsList.add(Checks.mapValue(MapUtils.mapOf(contactEntries)));
        }
        ValuePair[] stateEntries = new ValuePair[] {
                profile, version, localDescriptor, localCertificate, localKnownCertificates,
                localRevokedIdentityDigests, localLocked, localCapacityLocked,
                new ValuePair("contacts", new CborArray(contactsList))
        };
        // Encoded with the shared Checks.options; these bytes are written, compared after reload,
        // and later kept as stateBytes.
        byte[] encoded = CborCodec.encode(Checks.mapValue(MapUtils.mapOf(stateEntries)), Checks.options);
        // Parsed back before any write: if the encoding cannot be read with this seed and these
        // trusted keys, the exception leaves before the store is touched, and the instance is not
        // invalidated.
        SupervisorState decoded = RecoveryCodec.parseRecoveryBundle(encoded, identitySeed, trustedKeys);
        ensureCurrent();
        // Runs before the write and outside the try block, so an exception here aborts the commit
        // without writing or invalidating.
        taskAvailable.run();
        try {
            boolean matches = true;
            long written;
            if (listener == null) {
                SupervisorStateStore target = store;
                Long expected = epoch;
                // The store receives a copy, so anything it does to its array cannot change the
                // encoded bytes compared below.
                byte[] copy = Arrays.copyOf(encoded, encoded.length);
                synchronized (target) {
                    // Locking on the store serialises this write with other writers that use the
                    // same store instance.
                    written = target.write(expected, copy, null);
                }
            } else {
                // The callback shares these holders: open is true only while the write call runs,
                // count tracks its calls, and failed records a reported failure.
                BooleanHolder open = new BooleanHolder();
                open.flag = true;
                BooleanHolder second = new BooleanHolder();
                MutableInt count = new MutableInt();
                BooleanHolder failed = new BooleanHolder();
                try {
                    SupervisorStateStore target = store;
                    long expected = epoch;
                    byte[] copy = Arrays.copyOf(encoded, encoded.length);
                    StoreWriteCallback callback = new StoreWriteCallback(open, second, failed, this, listener, count, 6);
                    synchronized (target) {
                        written = target.write(expected, copy, callback);
                    }
                    // With a listener, the write must have reached the callback at least once with
                    // no failure, or the commit fails.
                    Checks.require(count.value > 0 && !failed.flag, PairingError.STORE_FAILED);
                } finally {
                    // Cleared whether or not the write succeeded, so the callback's shared flag
                    // shows the write call has ended.
                    open.flag = false;
                }
            }
            long current = epoch;
            // The store must return exactly the next revision: with epoch 5 it must return 6,
            // while 5 or 7 fails; epoch must also be below 9007199254740991 so the increment stays
            // in range.
            boolean advanced = current < 9007199254740991L && written == current + 1L;
            Checks.require(advanced, PairingError.STORE_FAILED);
            // Reloads and requires the same revision and byte-identical data before the new state
            // is adopted.
            StoredRecoverySupervisorState stored = store.load();
            if (stored == null || stored.revision != written || !Arrays.equals(Arrays.copyOf(stored.data, stored.data.length), encoded)) {
                matches = false;
            }
            Checks.require(matches, PairingError.STORE_FAILED);
            // Pending entries belong to the old epoch, so they are closed and dropped before the
            // switch; the old bytes are wiped and then replaced.
            clearSessions();
            ByteArrays.wipe(stateBytes);
            this.state = decoded;
            this.stateBytes = encoded;
            this.epoch = written;
        } catch (Exception e) {
            // Any failure inside the try, including a failed check, zeros the new encoding,
            // invalidates the instance and reports STORE_FAILED in place of the original cause.
            Arrays.fill(encoded, 0, encoded.length, (byte) 0);
            invalidate();
            throw new RecoveryException(PairingError.STORE_FAILED);
        }
    }

    /**
     * A contact id must be exactly 32 bytes; any other length is reported as CONTACT_MISSING
     * before the lookup.
     */
    public final SupervisorContact findContact(byte[] id) {
        Checks.require(id.length == 32, PairingError.CONTACT_MISSING);
        // The id is turned into the text form that descriptorText is compared against.
        return findContactById(ByteArrays.join(id, new MultiFunction(11)));
    }

    /**
     * Scans every contact for a descriptor text equal to key; no match and more than one match
     * both throw CONTACT_MISSING, so a returned contact is the only one with that key.
     */
    public final SupervisorContact findContactById(String key) {
        Iterator iterator = this.state.contacts.iterator();
        boolean found = false;
        Object outItem = null;
        while (iterator.hasNext()) {
            Object current = iterator.next();
            if (((SupervisorContact) current).descriptorText().equals(key)) {
                // A duplicate id counts as missing.
                if (found) {
                    outItem = null;
                    break;
                }
                outItem = current;
                found = true;
            }
        }
        SupervisorContact result = (SupervisorContact) outItem;
        if (result == null) {
            throw new RecoveryException(PairingError.CONTACT_MISSING);
        }
        return result;
    }


    /**
     * Closed is tested before active, so a closed instance reports CLOSED rather than
     * STALE_INSTANCE. A load failure, an empty store, another revision or different bytes each
     * invalidate the instance, so later calls fail at the active test without loading again.
     */
    public final void ensureCurrent() {
        if (this.closed) {
            throw new RecoveryException(PairingError.CLOSED);
        }
        if (!this.active) {
            throw new RecoveryException(PairingError.STALE_INSTANCE);
        }
        StoredRecoverySupervisorState stored;
        try {
            stored = store.load();
        } catch (Exception ex) {
            invalidate();
            throw new RecoveryException(PairingError.STORE_FAILED);
        }
        boolean matches = false;
        if (stored != null && stored.revision == this.epoch) {
            // The comparison runs on a clone of the stored array.
            byte[] storedBytes = stored.data.clone();
            matches = Arrays.equals(storedBytes, this.stateBytes);
        }
        if (!matches) {
            invalidate();
            throw new RecoveryException(PairingError.STALE_INSTANCE);
        }
    }

    @Override
    public final synchronized void close() {
        clearSessions();
        this.closed = true;
        this.active = false;
        ByteArrays.wipe(this.stateBytes);
        byte[] fillBytes = this.identitySeed;
        int fillLen = fillBytes.length;
        Arrays.fill(fillBytes, 0, fillLen, (byte) 0);
    }

    /**
     * Hands out a copy only after checking freshness, so callers cannot alter the bytes
     * ensureCurrent compares against.
     */
    public final synchronized byte[] getStateBytes() {
        ensureCurrent();
        byte[] src = this.stateBytes;
        int len = src.length;
        byte[] copy = new byte[len];
        System.arraycopy(src, 0, copy, 0, len);
        return copy;
    }

    /**
     * Closes the ticket of each session and each pending recovery before clearing both maps, and
     * clears the permits, which hold no ticket. Not synchronized itself, so callers are expected
     * to hold the instance lock.
     */
    public final void clearSessions() {
        IdentityHashMap sessionsMap = this.sessions;
        Iterable values = sessionsMap.values();
        for (Object obj : values) {
            SupervisorPending session = (SupervisorPending) obj;
            session.ticket.close();
        }
        sessionsMap.clear();
        this.pendingRequests.clear();
        IdentityHashMap pendingMap = this.pendingRecoveries;
        Iterable pendingValues = pendingMap.values();
        for (Object obj : pendingValues) {
            ReciprocalPending pending = (ReciprocalPending) obj;
            pending.ticket.close();
        }
        pendingMap.clear();
    }

    /**
     * Issues a single-use permit for a contact whose active recovery matches the device id,
     * certificate digest and relation id. Copies of the arrays are stored, so later changes by the
     * caller do not affect the permit.
     */
    public final synchronized Handle createRequest(String deviceId, byte[] contactId, byte[] certificateDigest, byte[] relationId) {
        ensureCurrent();
        SupervisorContact contact = findContact(contactId);
        checkAccepted(contact, certificateDigest, deviceId, relationId);
        // Up to 256 permits may be pending; the 257th is refused.
        Checks.require(pendingRequests.size() < 256, PairingError.CAPACITY_LOCKED);
        Handle handle = new Handle(18);
        byte[] certificateClone = Arrays.copyOf(certificateDigest, certificateDigest.length);
        byte[] relationClone = Arrays.copyOf(relationId, relationId.length);
        SupervisorPermit permit = new SupervisorPermit(epoch, contact.descriptorText(), deviceId, certificateClone, relationClone);
        pendingRequests.put(handle, permit);
        return handle;
    }

    // Rejects clock values outside the safe integer range or running backwards.
    public final long readClock() {
        // The supplier's value is treated as a Number; a reading equal to the last one passes, so
        // the clock only has to be non-decreasing.
        long now = ((Number) ElapsedRealtimeSupplier.ELAPSED_REALTIME.get()).longValue();
        boolean outOfRange = (now < 0L) || (now > 9007199254620991L);
        boolean behindLast = now < this.lastClock;
        if (outOfRange || behindLast) {
            // A bad reading invalidates the instance as well as throwing, and lastClock keeps its
            // previous value.
            invalidate();
            throw new RecoveryException(PairingError.CLOCK_REVERSED);
        }
        this.lastClock = now;
        return now;
    }
    /**
     * Makes every later ensureCurrent throw STALE_INSTANCE and closes all open tickets; the state
     * bytes and seed are not wiped here.
     */
    public final void invalidate() {
        this.active = false;
        clearSessions();
    }
    /**
     * Both an unknown handle and an entry from an older epoch give UNKNOWN_PROOF; a stale entry
     * stays in the map until the next clearSessions.
     */
    public final SupervisorPending getSession(Handle handle) {
        SupervisorPending session = (SupervisorPending) this.sessions.get(handle);
        if (session == null) {
            throw new RecoveryException(PairingError.UNKNOWN_PROOF);
        }
        Checks.require(session.revision == this.epoch, PairingError.UNKNOWN_PROOF);
        return session;
    }

    /**
     * Checks that a holder's context names this device as the own side and the given contact as
     * the peer. With allowOpen true, the own side is the context's secondary descriptor and
     * current certificate, and the contact must have no active recovery. Otherwise the own side is
     * the tertiary descriptor and cache certificate, and the contact status must be ACTIVE.
     * skipChecks tests only flags and epoch, without loading the store.
     */
    public final SupervisorContact checkContact(SessionKeyHolder holder, String contactId, boolean allowOpen, long expectedEpoch, boolean skipChecks) {
        if (skipChecks) {
            Checks.require(!this.closed && this.active && this.epoch == expectedEpoch, PairingError.STALE_INSTANCE);
        } else {
            ensureCurrent();
            Checks.require(this.epoch == expectedEpoch, PairingError.STALE_INSTANCE);
        }
        RecoveryContext context = ((RecoveryReturnProposal) holder.target).secondary;
        RecoveryDeviceEpochCertificate secondCertificate = (RecoveryDeviceEpochCertificate) context.cache;
        RecoveryDeviceEpochCertificate firstCertificate = (RecoveryDeviceEpochCertificate) context.current;
        RecoveryAccountDescriptor secondDescriptor = (RecoveryAccountDescriptor) context.tertiary;
        RecoveryAccountDescriptor firstDescriptor = (RecoveryAccountDescriptor) context.secondary;
        RecoveryAccountDescriptor ownDescriptor = allowOpen ? firstDescriptor : secondDescriptor;
        RecoveryDeviceEpochCertificate ownCertificate = allowOpen ? firstCertificate : secondCertificate;
        RecoveryAccountDescriptor peerDescriptor = allowOpen ? secondDescriptor : firstDescriptor;
        RecoveryDeviceEpochCertificate peerCertificate = allowOpen ? secondCertificate : firstCertificate;

        // The own side must match the identity seed by digest and the local descriptor and
        // certificate by encoded bytes, not by object equality.
        boolean matchesOwn = Arrays.equals(ownDescriptor.digest(), this.identitySeed)
                && Arrays.equals(CborCodec.encodeDescriptor(ownDescriptor), CborCodec.encodeDescriptor(this.state.localDescriptor))
                && Arrays.equals(CborCodec.encodeCertificate(ownCertificate), CborCodec.encodeCertificate(this.state.localCertificate));
        Checks.require(matchesOwn, PairingError.NOT_ALLOWED);

        // The own certificate must be neither revoked nor superseded by a known certificate for the same subject.
        boolean certVerified = true;
        for (Object obj : this.state.localRevoked) {
            byte[] digest = (byte[]) obj;
            if (Arrays.equals(digest, Checks.identityDigest(ownCertificate))) {
                certVerified = false;
                break;
            }
        }
        if (certVerified) {
            for (Object obj : this.state.localKnown) {
                RecoveryDeviceEpochCertificate cert = (RecoveryDeviceEpochCertificate) obj;
                IdentityRecord knownSubject = cert.content.identity;
                IdentityRecord ownSubject = ownCertificate.content.identity;
                // Rejects the certificate when any known certificate with a higher serial shares
                // its primary or its secondary key.
                if (cert.serial > ownCertificate.serial && (Objects2.same(knownSubject.primaryId, ownSubject.primaryId) || Objects2.same(knownSubject.secondaryId, ownSubject.secondaryId))) {
                    certVerified = false;
                    break;
                }
            }
        }
        Checks.require(certVerified, PairingError.NOT_ALLOWED);
        // contactId must be the text form of the peer descriptor's key, so a holder cannot be
        // checked against a different contact's record.
        Checks.require(contactId.equals(ByteArrays.join(peerDescriptor.keyOne.getBytes(), new MultiFunction(11))), PairingError.NOT_ALLOWED);
        SupervisorContact contact = findContactById(contactId);
        checkNotBlocked(contact);
        boolean foundDigest = false;
        // The contact must be selected, hold the same encoded descriptor and have a single known
        // certificate whose digest equals the peer's.
        if (contact.selected && Arrays.equals(CborCodec.encodeDescriptor(contact.descriptor), CborCodec.encodeDescriptor(peerDescriptor))
                && Arrays.equals(contact.findSingleKnown().getDigest(), peerCertificate.getDigest())) {
            List digests = contact.relations;
            for (Object obj : digests) {
                // The binding's prior relation id must be among the contact's relation ids.
                byte[] reference = ((RecoveryControlBinding) context.primary).priorRelationId.getBytes();
                if (Arrays.equals((byte[]) obj, reference)) {
                    foundDigest = true;
                    break;
                }
            }
        }
        Checks.require(foundDigest, PairingError.NOT_ALLOWED);
        // For example, a contact with an active recovery fails when opening (allowOpen true) but
        // can pass when recovering, if its status is ACTIVE.
        boolean allowedStatus = allowOpen ? contact.active == null : contact.getStatus() == AccountState.ACTIVE;
        Checks.require(allowedStatus, PairingError.NOT_ALLOWED);
        return contact;
    }
    /**
     * Swaps in the given contact for each record with the same descriptor text and keeps the
     * others in order; the result is committed with no listener. With no match, the unchanged
     * contacts are still written under the next epoch.
     */
    public final void updateContact(SupervisorContact contact, Task taskAvailable) {
        SupervisorState left = this.state;
        Iterable records = left.contacts;
        ArrayList mapped = new ArrayList(CollectionUtil.sizeOrDefault(records));
        for (Object recordObj : records) {
            SupervisorContact record = (SupervisorContact) recordObj;
            String recordId = record.descriptorText();
            String targetId = contact.descriptorText();
            if (recordId.equals(targetId)) {
                record = contact;
            }
            mapped.add(record);
        }
        SupervisorState updated = SupervisorState.withContacts(left, mapped);
        this.commitState(updated, taskAvailable, null);
    }
    /**
     * Reports the current epoch and, per contact, its key bytes, status and the relation id of its
     * active recovery, or null when none is active.
     */
    public final synchronized CatalogInfo getStatus() {
        ensureCurrent();
        long epoch = this.epoch;
        SupervisorState current = this.state;
        boolean locked = current.localLocked;
        Iterable records = current.contacts;
        List snapshots = new ArrayList(CollectionUtil.sizeOrDefault(records));
        for (Object recordObj : records) {
            SupervisorContact record = (SupervisorContact) recordObj;
            byte[] digest = record.descriptor.keyOne.getBytes();
            AccountState status = record.getStatus();
            int knownCount = record.known.size();
            int revokedCount = record.revoked.size();
            int relationCount = record.relations.size();
            byte[] relationIdBytes = null;
            ContactRecovery ctxRecord = record.active;
            if (ctxRecord != null) {
                relationIdBytes = ctxRecord.relationId;
            }
            RecoveryContactSnapshot snapshot = new RecoveryContactSnapshot(digest, status, relationIdBytes);
            snapshots.add(snapshot);
        }
        return new CatalogInfo(epoch, snapshots, 3);
    }
    /**
     * The permit is removed before any check, so it is used up even when its epoch is stale or the
     * store update fails.
     */
    public final synchronized void completeRequest(Handle handle, Task task) {
        ensureCurrent();
        SupervisorPermit pending = (SupervisorPermit) this.pendingRequests.remove(handle);
        if (pending == null) {
            throw new RecoveryException(PairingError.NOT_ALLOWED);
        }
        Checks.require(pending.revision == this.epoch, PairingError.NOT_ALLOWED);
        try {
            // The store runs the dispatch task for the current epoch; any failure invalidates the
            // instance and is reported as STORE_FAILED.
            store.update(this.epoch, new DispatchTask(this, pending, task, 14));
        } catch (Exception ex) {
            invalidate();
            throw new RecoveryException(PairingError.STORE_FAILED);
        }
    }

    /**
     * Requires an unblocked contact with consent "PREVIOUSLY_ACCEPTED" and an active recovery
     * whose certificate digest, device id and relation id all match the arguments. The contact's
     * single known certificate must also carry that digest.
     */
    public final void checkAccepted(SupervisorContact contact, byte[] certificateDigest, String deviceId, byte[] relationId) {
        checkNotBlocked(contact);
        ContactRecovery log = contact.active;
        if (log == null) {
            throw new RecoveryException(PairingError.NOT_ALLOWED);
        }
        boolean ok = contact.consent.equals("PREVIOUSLY_ACCEPTED") && Arrays.equals(log.certificateDigest, certificateDigest) && log.deviceId.equals(deviceId) && Arrays.equals(log.relationId, relationId) && Arrays.equals(contact.findSingleKnown().getDigest(), certificateDigest);
        Checks.require(ok, PairingError.NOT_ALLOWED);
    }
    @Override
    public final String toString() {
        // A fixed text, so string conversion never shows the state, seed or pending entries.
        return "RecoverySupervisor(REDACTED)";
    }

    public final void checkNotBlocked(SupervisorContact contact) {
        // Refuses when the local side is locked or the contact is blocked or capacity-locked, has
        // more than one known certificate, or has reused an identity.
        Checks.require(!(this.state.localLocked) && !(contact.blocked) && !(contact.capacityLocked) && !(contact.hasMultipleKnown()) && !(contact.hasReusedIdentity()), PairingError.NOT_ALLOWED);
    }
    /** recover under the name the reciprocal exchange calls it by. */
    public final RecoveryReciprocalResponse derive(SessionKeyHolder holder, PopChallengeFrame response, IdentityKeyPair cfg) {
        return recover(holder, response, cfg);
    }

    /**
     * Answers a reciprocal challenge. It checks the holder against a contact with an active
     * recovery, rebuilds the accepted record from that recovery, authenticates the proof and runs
     * the result task inside store.update under the epoch read at the start. Failures after the
     * update begins invalidate the instance; earlier ones invalidate only through ensureCurrent or
     * the clock.
     */
    public final synchronized RecoveryReciprocalResponse recover(SessionKeyHolder holder, PopChallengeFrame response, IdentityKeyPair cfg) {
        try {
            cfg.getClass();
            this.ensureCurrent();
            SessionKeyHolder copy = holder.copy();
            RecoveryChallenge parsed = ReciprocalProof.parseChallenge(copy, response.toBytes());
            // The contact key comes from the secondary descriptor of the holder's secondary
            // context, the same descriptor checkContact treats as the peer when allowOpen is
            // false.
            byte[] descriptorKey = ((RecoveryAccountDescriptor) ((RecoveryReturnProposal) copy.target).secondary.secondary).keyOne.getBytes();
            String key = ByteArrays.join(descriptorKey, new MultiFunction(11));
            long expectedEpoch = this.epoch;
            ContactRecovery log = this.checkContact(copy, key, false, expectedEpoch, false).active;
            if (log == null) {
                throw new RecoveryException(PairingError.NOT_ALLOWED);
            }
            byte[] relationId = parsed.proof.keyParams.requestId.bytes();
            // The accepted record is rebuilt field by field from the contact's stored active
            // recovery.
            CerchiaLedger accepted = new CerchiaLedger(log.certificateDigest, log.deviceId, log.identityDigest, log.relationId, log.requestId, log.transcriptHash);
            try {
                SessionKeyHolder innerCopy = copy.copy();
                byte[] digestCopy = Arrays.copyOf(relationId, relationId.length);
                // Works on a further copy of the holder and of the request id, so createRelation
                // cannot change the copy used by the later checks.
                Objects2.attach(innerCopy, digestCopy);
                ReciprocalProof.createRelation(accepted, innerCopy, digestCopy);
            } catch (RecoveryWireException we) {
                throw we;
            } catch (Exception e) {
                throw new RecoveryWireException(RejectReason.SCHEMA);
            }
            // The deadline is fixed once, 120000 past the current clock reading, and is checked
            // after authentication and again after the store update.
            long deadline = this.readClock() + 120000L;
            DualHolder contexts = parsed.wordList;
            PopResponse responseObj = ProofProtocol.authenticate(parsed.proof, (RecoveryContext) contexts.first, (RecoveryContext) contexts.second, cfg);
            // Re-checked after authentication, because the state may have changed while the proof
            // was verified.
            this.checkContact(copy, key, false, expectedEpoch, false);
            requireNotExpired(this, deadline);
            BooleanHolder active = new BooleanHolder();
            active.flag = true;
            BooleanHolder initt = new BooleanHolder();
            BooleanHolder thrown = new BooleanHolder();
            BooleanHolder cleanup = new BooleanHolder();
            Slot result = new Slot();
            try {
                RecoveryProofTask task = new RecoveryProofTask(active, initt, cleanup, this, copy, key, expectedEpoch, result, parsed, responseObj, cfg, thrown, deadline);
                this.store.update(expectedEpoch, task);
                // After the update, the task's flags must show it was started and finished (initt
                // and thrown set) without cleanup; otherwise the call fails with STORE_FAILED.
                boolean ok = initt.flag && thrown.flag && !cleanup.flag;
                Checks.require(ok, PairingError.STORE_FAILED);
                this.checkContact(copy, key, false, expectedEpoch, false);
                requireNotExpired(this, deadline);
                // A missing result after a successful update is still reported as STORE_FAILED.
                RecoveryReciprocalResponse out = (RecoveryReciprocalResponse) result.value;
                if (out != null) {
                    return out;
                }
                throw new RecoveryException(PairingError.STORE_FAILED);
            } catch (Exception ex) {
                // Any failure from the update onward invalidates the instance before rethrowing.
                this.invalidate();
                throw ex;
            } finally {
                // Cleared on every exit so the task's shared flag shows the call has ended.
                active.flag = false;
            }
        } catch (Throwable thrownError) {
            throw rethrow(thrownError);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Declared to return RuntimeException so call sites can write throw rethrow(t); it always
        // throws.
        throw (T) thrown;
    }
}
