/*
 * Runs a four-message negotiation with one peer, keeping every step in a RecoveryStore under
 * entries keyed by the peer id, and pushes sealed capsules of this side's latest message to that
 * peer. handle is the main round: it loads the stored message history, loads or creates a custody
 * record and a notify key pair, produces this side's next message when it is its turn, and saves
 * the recovered connection once all four messages exist. It then seals the last own message with
 * HPKE into a CBOR capsule and sends it, counting generations per slot and throttling re-pushes by
 * elapsed time. isConnectedPeer reads the same entries to report completion. Both entry points
 * first require the clock task to return true and the key to be active.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

public final class LivePacketHandler {
    /**
     * 0 when built from the String constructor and 1 from the typed one; only toString branches on
     * it.
     */
    public final int kind;
    /**
     * Messenger whose sendMessage delivers a capsule; a false return leaves the slot unpushed.
     */
    public final Object recoveryKey;
    public final Object sessionFactory;
    /**
     * Task whose Boolean result gates both isConnectedPeer and handle; false leads to a STALE
     * status.
     */
    public final Object clock;
    /**
     * Map from slot key ("peerId-ordinal") to the SystemClock.elapsedRealtime of the last
     * successful push, used to throttle re-pushes to one a minute.
     */
    public final Serializable lastPushTimes;
    public final Object context;
    public final Object keyHolder;
    public final Object store;
    /** The vault and the service session under the names a delivery tracker's readers use. */
    public final Object vault;
    public final Object session;

    /**
     * Builds a kind-0 instance: second through fifth and cborValue must be non-null, while first
     * and time may be null; vault and session stay null.
     */
    public LivePacketHandler(String first, String second, String third, String fourth, String fifth, CborValue cborValue, Long time) {
        this.kind = 0;
        this.context = first;
        Objects.requireNonNull(second);
        this.sessionFactory = second;
        Objects.requireNonNull(third);
        this.keyHolder = third;
        Objects.requireNonNull(fourth);
        this.store = fourth;
        Objects.requireNonNull(fifth);
        this.recoveryKey = fifth;
        Objects.requireNonNull(cborValue);
        this.clock = cborValue;
        this.lastPushTimes = time;
        this.vault = null;
        this.session = null;
    }

    @Override
    public String toString() {
        // A kind-0 instance prints a fixed redacted marker so none of its field values end up in
        // logs.
        switch (this.kind) {
            case 0:
                return "LivePacket(REDACTED)";
            default:
                return super.toString();
        }
    }

    /**
     * True only when the gate passes, the key is active, a live-connected entry exists for the
     * peer, a non-initiator also holds a push record for message ordinal 3, and one stored
     * connection's label equals the certificate's fingerprint.
     */
    public boolean isConnectedPeer(StateStore stateStore) {
        RecoveryStore recoveryStore = (RecoveryStore) this.store;
        String peerId = (String) stateStore.peerId;
        // When the gate is false, control falls through to the STALE report further down.
        boolean bl = (Boolean) ((ResourceCallTask) this.clock).call();
        if (bl) {
            if (this.isKeyActive(stateStore) && recoveryStore.readEntry("live-connected-".concat(peerId)) != null) {
                if (!stateStore.initiator) {
                    // The prefix selects push records of slot "peerId-3", one per generation.
                    ArrayList stagingList = recoveryStore.listByPrefix("live-pushed-" + peerId + "-3-");
                    try {
                        if (stagingList.isEmpty()) {
                            return false;
                        }
                    } finally {
                        // Runs on both paths, so the listed values are wiped even when the method
                        // returns early because the list is empty.
                        int size = stagingList.size();
                        for (int i = 0; i < size; i++) {
                            ByteArrays.wipe((byte[]) ((ValuePair) stagingList.get(i)).second);
                        }
                    }
                }
                Context context = (Context) this.context;
                SecureVault secureVault = (SecureVault) this.sessionFactory;
                Basis basis = (Basis) ((ServiceSession) this.keyHolder).currentState().second;
                // The IndexHost is closed after collecting; closeFinally receives the failure, if
                // any, so closing can take it into account.
                IndexHost accountVault = new IndexHost(context, secureVault, null);
                ArrayList list;
                Throwable closeCause = null;
                try {
                    list = accountVault.collectConnections(basis);
                } catch (Throwable throwable) {
                    closeCause = throwable;
                    throw throwable;
                } finally {
                    Objects2.closeFinally(accountVault, closeCause);
                }
                if (!list.isEmpty()) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        MeetingConnection meetingConnection = (MeetingConnection) list.get(i);
                        // The fingerprint is derived from the certificate's proof basis secondary
                        // bytes, the same bytes handle writes as the live-connected value.
                        ProofBasis basis2 = (ProofBasis) ((CertificateBase) stateStore.certificate).basis;
                        String fingerprint = BinaryReader.fingerprintOf(((ImmutableBytes) basis2.secondary).getBytes());
                        if (meetingConnection.label.equals(fingerprint)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        ThrowHelpers.throwWrappedDecode(SyncStatus.STALE);
        return false;
    }

    /**
     * One round of the exchange for the given peer; it may add a message, save the finished
     * connection, and push a capsule, and it stops early at any step that has nothing left to do.
     */
    public void handle(StateStore stateStore) {
        try {
            boolean bl = (Boolean) ((ResourceCallTask) this.clock).call();
            if (!bl) {
                ThrowHelpers.throwWrappedDecode(SyncStatus.STALE);
                return;
            }
            if (!this.isKeyActive(stateStore)) {
                ThrowHelpers.throwWrappedDecode(SyncStatus.STALE);
                return;
            }
            // Used as a mutable holder: its pattern field holds the current message list, shared
            // with InviteActionLambda and replaced with a longer list once a message is produced.
            RegexPattern recoveryLiveState = new RegexPattern();
            recoveryLiveState.pattern = this.loadMessages(stateStore);
            // The credential's port must match the custody record's count, so the custody is tied
            // to one service.
            MeetingService credential = this.resolveCredential(stateStore);
            String peerId = (String) stateStore.peerId;
            String custodyKey = "live-custody-".concat(peerId);
            RecoveryStore recoveryStore = (RecoveryStore) this.store;
            byte[] existing = recoveryStore.readEntry(custodyKey);
            RecoveryCustody recoveryCustody;
            if (existing != null) {
                try {
                    // An existing custody must be open and agree with the credential port,
                    // otherwise the round is rejected with SERVICE; on any failure the custody is
                    // closed before rethrowing, and the stored bytes are wiped in every case.
                    SealedPayload sealed = FieldElement.parseSealed(existing);
                    recoveryCustody = new RecoveryCustody(sealed);
                    try {
                        ProtocolCodecs.require(!recoveryCustody.closed);
                        if (sealed.params.count != credential.port) {
                            throw new RecoveryOperationRejectedException(SyncStatus.SERVICE);
                        }
                    } catch (Exception exception) {
                        recoveryCustody.close();
                        throw exception;
                    }
                } finally {
                    Arrays.fill(existing, 0, existing.length, (byte) 0);
                }
            } else {
                // First round for this peer: a fresh custody is created for the credential port
                // and persisted; if the write fails the custody is closed so it does not leak.
                SealedPayload sealed = FieldElement.newSealed(credential.port);
                recoveryCustody = new RecoveryCustody(sealed);
                ProtocolCodecs.require(!recoveryCustody.closed);
                byte[] encoded = sealed.toBytes();
                try {
                    recoveryStore.writeEntry(custodyKey, encoded, new MonotonicClock2(8));
                } catch (Exception exception) {
                    recoveryCustody.close();
                    throw exception;
                } finally {
                    Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                }
            }

            // Nested blocks close the notify key first and the custody last, each through
            // closeFinally with the failure that ended its block.
            Throwable custodyCause = null;
            try {
                SecretKeyPair notifyKey = this.loadNotify(stateStore);
                Throwable notifyCause = null;
                try {
                    // Produce this side's next negotiation message when it is our turn.
                    if (((List) recoveryLiveState.pattern).size() < 4) {
                        // The message count picks the step, e.g. two stored messages select
                        // NegotiationStep.values()[2].
                        NegotiationStep negotiationStep = NegotiationStep.values()[((List) recoveryLiveState.pattern).size()];
                        // The initiator produces side "A" steps and the other party produces the
                        // rest; when it is the peer's turn nothing is generated.
                        if (negotiationStep.side.equals("A") == stateStore.initiator) {
                            byte[] notifySecret = notifyKey.second;
                            // The lambda gets a copy of the notify secret, which is wiped
                            // afterwards, so the key pair's own array stays intact until the pair
                            // is closed.
                            byte[] notifyCopy = Arrays.copyOf(notifySecret, notifySecret.length);
                            RecoveryMessage message;
                            try {
                                Object value = ((Result) ((SecureVault) this.sessionFactory).runWithDefault(
                                        new InviteActionLambda(this, stateStore, negotiationStep, recoveryCustody, recoveryLiveState, notifyCopy))).value;
                                // A failed Result is rethrown here before the value is cast to a
                                // message.
                                ResultChecks.throwOnFailure(value);
                                message = (RecoveryMessage) value;
                            } finally {
                                Arrays.fill(notifyCopy, 0, notifyCopy.length, (byte) 0);
                            }
                            byte[] payload = message.getPayload();
                            try {
                                // The key carries the step ordinal, e.g. the third message goes to
                                // "live-message-<peer>-2", which is the naming loadMessages
                                // checks.
                                recoveryStore.writeEntry("live-message-" + peerId + "-" + negotiationStep.ordinal(), payload,
                                        new MonotonicClock2(8));
                            } finally {
                                Arrays.fill(payload, 0, payload.length, (byte) 0);
                            }
                            recoveryLiveState.pattern = ListUtil.plus((Collection) recoveryLiveState.pattern, message);
                        }
                    }
                    // All four messages exchanged: persist the recovered connection once.
                    if (((List) recoveryLiveState.pattern).size() == 4
                            && recoveryStore.readEntry("live-connected-".concat(peerId)) == null) {
                        ProtocolCodecs.require(!recoveryCustody.closed);
                        byte[] custodyBytes = ((SealedPayload) recoveryCustody.resource).toBytes();
                        byte[] notifyBytes;
                        // The public part of the notify key is saved only when the first message
                        // has type 2; otherwise null is passed and there is nothing to wipe.
                        if (((RecoveryMessage) ((List) recoveryLiveState.pattern).get(0)).getMessageType() == 2) {
                            byte[] notifyFirst = notifyKey.first;
                            notifyBytes = Arrays.copyOf(notifyFirst, notifyFirst.length);
                        } else {
                            notifyBytes = null;
                        }
                        try {
                            RecoveredConnections.save((Context) this.context, (SecureVault) this.sessionFactory,
                                    this.resolveCredential(stateStore), (ProfileSource) stateStore.profile,
                                    (CertificateBase) stateStore.certificate, stateStore.initiator,
                                    (List) recoveryLiveState.pattern, custodyBytes, notifyBytes);
                            // The live-connected marker is written after the save succeeds;
                            // because the block above tests for it, later rounds do not save
                            // again, and isConnectedPeer relies on it.
                            recoveryStore.writeEntry("live-connected-".concat(peerId),
                                    ((ImmutableBytes) ((ProofBasis) ((CertificateBase) stateStore.certificate).basis).secondary).getBytes(),
                                    new MonotonicClock2(8));
                        } finally {
                            Arrays.fill(custodyBytes, 0, custodyBytes.length, (byte) 0);
                            if (notifyBytes != null) {
                                Arrays.fill(notifyBytes, 0, notifyBytes.length, (byte) 0);
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    notifyCause = throwable;
                    throw throwable;
                } finally {
                    Objects2.closeFinally(notifyKey, notifyCause);
                }
            } catch (Throwable throwable) {
                custodyCause = throwable;
                throw throwable;
            } finally {
                Objects2.closeFinally(recoveryCustody, custodyCause);
            }

            List pattern = (List) recoveryLiveState.pattern;
            // Nothing to push when there are no messages yet, or when the exchange is complete on
            // the initiator side.
            if (pattern.isEmpty() || (pattern.size() == 4 && stateStore.initiator)) {
                return;
            }
            RecoveryMessage last = (RecoveryMessage) ListUtil.last(pattern);
            // Only a message this side produced is pushed; if the last one came from the peer, the
            // round ends here.
            if (last.type.side.equals("A") != stateStore.initiator) {
                return;
            }
            // For example, peer "p" whose last message has ordinal 3 uses slot "p-3".
            String slotKey = peerId + "-" + last.type.ordinal();
            long now = SystemClock.elapsedRealtime();
            Long lastPush = (Long) ((HashMap) this.lastPushTimes).get(slotKey);
            // Re-push at most once a minute, and never once the exchange is complete.
            if (lastPush != null && (pattern.size() == 4 || now - lastPush < 60000L)) {
                pattern.size();
                return;
            }
            // The generation is stored as exactly one byte; an empty or longer value throws, and
            // the byte is read as a signed value.
            byte[] generationBytes = recoveryStore.readEntry("live-generation-".concat(slotKey));
            int generation;
            if (generationBytes != null) {
                try {
                    int length = generationBytes.length;
                    if (length == 0) {
                        throw new NoSuchElementException("Array is empty.");
                    }
                    if (length != 1) {
                        throw new IllegalArgumentException("Array has more than one element.");
                    }
                    generation = generationBytes[0];
                } finally {
                    Arrays.fill(generationBytes, 0, generationBytes.length, (byte) 0);
                }
            } else {
                generation = 0;
            }
            // Stored generations outside 0..32 are reported as STORAGE.
            if (!(generation >= 0 && generation < 33)) {
                ThrowHelpers.throwWrappedDecode(SyncStatus.STORAGE);
                return;
            }
            boolean pushed = recoveryStore.readEntry("live-pushed-" + slotKey + "-" + generation) != null;
            if (generation < 0) {
                Requirements.fail("Failed requirement.");
                return;
            }
            // A generation that was written but never pushed is retried as is.
            boolean retryPending = generation > 0 && !pushed;
            // Otherwise a new generation starts, e.g. a fresh slot goes from 0 to 1 and a pushed
            // generation 3 goes to 4.
            if (!retryPending) {
                generation++;
            }
            // At most 32 generations are pushed per slot; after that the round stops without
            // sending.
            if (generation > 32) {
                pattern.size();
                return;
            }
            String capsuleKey = "live-capsule-" + slotKey + "-" + generation;
            if (!retryPending) {
                // Collects this slot's capsule and push entries other than those of the new
                // generation, so they can be removed.
                Iterable names = recoveryStore.listNames();
                ArrayList staleNames = new ArrayList<>();
                for (Object name : names) {
                    String key = (String) name;
                    if (!Strings.hasPrefix(key, "live-capsule-" + slotKey + "-")
                            && !key.startsWith("live-pushed-" + slotKey + "-")
                            || key.equals(capsuleKey) || key.equals("live-pushed-" + slotKey + "-" + generation)) {
                        continue;
                    }
                    staleNames.add(name);
                }
                Set staleKeys = ListUtil.toSet(staleNames);
                String generationKey = "live-generation-".concat(slotKey);
                byte[] generationValue = {(byte) generation};
                MonotonicClock2 writeOptions = new MonotonicClock2(8);
                // Store the new generation and drop older capsules in one commit.
                synchronized (recoveryStore) {
                    // The commit deletes the stale names plus the old generation key, limited to
                    // names present in the store, and writes the new generation record in the same
                    // call.
                    recoveryStore.checkOpen();
                    ProtocolDispatcher verifier = recoveryStore.verifier;
                    Iterable records = recoveryStore.store.records();
                    ArrayList existingNames = new ArrayList<>(CollectionUtil.sizeOf(records));
                    for (StoredRecord storedRecord : (Iterable<StoredRecord>) records) {
                        existingNames.add(storedRecord.name);
                    }
                    Set existingNameSet = ListUtil.toSet(existingNames);
                    StoredRecord generationRecord = new StoredRecord(generationKey, "draranex-recovery-v1", Empty2.INSTANCE,
                            generationValue);
                    CommitOutcome result = (CommitOutcome) verifier.commit(
                            ListUtil.intersect(SetOps.withElement(staleKeys, generationKey), existingNameSet),
                            ListFactory.listOf(generationRecord), new DerivationClosure(recoveryStore, writeOptions, 0));
                    // Any outcome other than COMMITTED or ALREADY_COMMITTED marks the store closed
                    // and rejects with STORAGE.
                    if (!ByteArrays.setOf(new CommitOutcome[]{CommitOutcome.COMMITTED, CommitOutcome.ALREADY_COMMITTED})
                            .contains(result)) {
                        recoveryStore.open = false;
                        throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
                    }
                    byte[] stored = recoveryStore.readEntry(generationKey);
                    try {
                        // The generation is read back and compared with MessageDigest.isEqual; a
                        // missing or different value also closes the store.
                        if (stored == null || !MessageDigest.isEqual(stored, generationValue)) {
                            recoveryStore.open = false;
                            throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
                        }
                    } finally {
                        if (stored != null) {
                            Arrays.fill(stored, 0, stored.length, (byte) 0);
                        }
                    }
                }
            }
            // A capsule already stored for this generation is sent again unchanged, so a retry
            // after a failed send reuses the same bytes.
            byte[] capsule = recoveryStore.readEntry(capsuleKey);
            if (capsule == null) {
                CertificateBase certificate = (CertificateBase) stateStore.certificate;
                List earlier = ListUtil.dropLast(pattern, 1);
                try {
                    // The last message is verified again against the certificate, its step and the
                    // earlier messages before it is sealed.
                    RecoveryMessage decoded = ProtocolCodecs.verifyConnectionMessage(last.getPayload(), certificate, last.type, earlier);
                    NegotiationStep step = decoded.type;
                    byte[] payload = decoded.getPayload();
                    // The associated data binds the ciphertext to the message type, the
                    // certificate and the step.
                    byte[] bindingContext = ProtocolCodecs.connectionAad(decoded.getMessageType(), certificate, step);
                    try {
                        HpkeFactory hpkeFactory = new HpkeFactory();
                        RecoveryContext recoveryContext = ((RecoveryReturnProposal) ((SessionKeyHolder) certificate.session).target).secondary;
                        // A side "A" step seals to the tertiary descriptor's third key and any
                        // other step to the secondary one, the same descriptor choice isKeyActive
                        // makes for that side.
                        byte[] recipientKey = (step.side.equals("A")
                                ? (RecoveryAccountDescriptor) recoveryContext.tertiary
                                : (RecoveryAccountDescriptor) recoveryContext.secondary).keyThree.getBytes();
                        HpkeSender sender = hpkeFactory.setupSender(new HpkeKey(recipientKey, 0),
                                ProtocolCodecs.encodeLabel("org.draranex/recovered-connection/hpke/1\0"));
                        byte[] sealedPayload = sender.seal(bindingContext, payload);
                        try {
                            String format = decoded.getMessageType() == 2 ? "DiPersonaRecoveredConnection/2"
                                    : "DiPersonaRecoveredConnection/1";
                            // CBOR map keys 0 to 4 hold the format name, the message type, the
                            // "CAPSULE" marker, the encapsulated key and the ciphertext.
                            ValuePair[] valuePairs = new ValuePair[5];
                            valuePairs[0] = new ValuePair(0, new StringValue(format));
                            valuePairs[1] = new ValuePair(1, ProtocolCodecs.toIntValue(decoded.getMessageType()));
                            valuePairs[2] = new ValuePair(2, new StringValue("CAPSULE"));
                            valuePairs[3] = new ValuePair(3, new CborByteString(Objects2.copyBytes(sender.encapsulatedKey)));
                            valuePairs[4] = new ValuePair(4, new CborByteString(sealedPayload));
                            capsule = CborCodec.encode(ProtocolCodecs.encodeMap(valuePairs));
                            // The encoded capsule must not exceed 4096 bytes.
                            ProtocolCodecs.require(capsule.length <= 4096);
                        } finally {
                            Arrays.fill(sealedPayload, 0, sealedPayload.length, (byte) 0);
                        }
                    } finally {
                        Arrays.fill(payload, 0, payload.length, (byte) 0);
                        Arrays.fill(bindingContext, 0, bindingContext.length, (byte) 0);
                    }
                } catch (CryptoException cryptoException) {
                    throw cryptoException;
                } catch (Exception exception) {
                    throw new CryptoException(CryptoError.INVALID_BINDING);
                }
                // Persisted before sending so that a failed send leaves the capsule for the retry.
                recoveryStore.writeEntry(capsuleKey, capsule, new MonotonicClock2(8));
            }
            try {
                RecoveryStore2 messenger = (RecoveryStore2) this.recoveryKey;
                boolean initiator = stateStore.initiator;
                RecoveryReturnProposal proposal = (RecoveryReturnProposal) ((SessionKeyHolder) ((CertificateBase) stateStore.certificate).session).target;
                // The initiator sends to the peer of the grant entry's basis, the other side to
                // the peer of the quinary grant.
                RecoveryRouteGrant grant = initiator ? proposal.grantEntry.basis() : proposal.quinary;
                // On a failed send neither the push record nor the push time is written, so the
                // next round sees generation > 0 without a push and retries it.
                if (!messenger.sendMessage(grant.peer, capsule)) {
                    return;
                }
                recoveryStore.writeEntry("live-pushed-" + slotKey + "-" + generation, new byte[]{1}, new MonotonicClock2(8));
                ((HashMap) this.lastPushTimes).put(slotKey, now);
            } finally {
                Arrays.fill(capsule, 0, capsule.length, (byte) 0);
            }
            pattern.size();
        } catch (Throwable thrown) {
            // Checked exceptions from the calls above leave this method unchanged, without being
            // declared or wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Picks the descriptor for this side, opens the vault entry keyed by the fingerprint of its
     * first key, and is true only if the entry exists, is not blocked, and its timestamp equals
     * the grant's consentGeneration.
     */
    public boolean isKeyActive(StateStore stateStore) {
        RecoveryReturnProposal proposal = (RecoveryReturnProposal) ((SessionKeyHolder) ((CertificateBase) stateStore.certificate).session).target;
        RecoveryContext recoveryContext = proposal.secondary;
        RecoveryAccountDescriptor descriptor = stateStore.initiator
                ? (RecoveryAccountDescriptor) recoveryContext.tertiary
                : (RecoveryAccountDescriptor) recoveryContext.secondary;
        AccountContactPin keyset = ((SecureVault) this.sessionFactory).openStream(BinaryReader.fingerprintOf(descriptor.keyOne.getBytes()), null);
        return keyset != null && !keyset.blocked && keyset.timestamp == proposal.grantEntry.consentGeneration;
    }

    /**
     * Rebuilds the message history from at most four stored entries; more than four is reported as
     * STORAGE.
     */
    public List loadMessages(StateStore stateStore) {
        RecoveryStore recoveryStore = (RecoveryStore) this.store;
        String peerId = (String) stateStore.peerId;
        ArrayList entries = recoveryStore.listByPrefix("live-message-" + peerId + "-");
        if (entries.size() <= 4) {
            try {
                // Entries must be numbered 0, 1, 2, ... without gaps.
                int size = entries.size();
                int position = 0;
                for (int i = 0; i < size; i++) {
                    Object entry = entries.get(i);
                    int next = position + 1;
                    if (position < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    if (!Objects2.sameValue((String) ((ValuePair) entry).first, "live-message-" + peerId + "-" + position)) {
                        throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
                    }
                    position = next;
                }
                CertificateBase certificate = (CertificateBase) stateStore.certificate;
                ArrayList payloads = new ArrayList<>(CollectionUtil.sizeOf(entries));
                for (int i = 0; i < size; i++) {
                    payloads.add((byte[]) ((ValuePair) entries.get(i)).second);
                }
                // The entry bytes are wiped in the finally block after parsing, so the parsed
                // history must not rely on those arrays.
                return ProtocolCodecs.parseConnectionHistory(certificate, payloads, false);
            } finally {
                int size = entries.size();
                for (int i = 0; i < size; i++) {
                    ByteArrays.wipe((byte[]) ((ValuePair) entries.get(i)).second);
                }
            }
        }
        ThrowHelpers.throwWrappedDecode(SyncStatus.STORAGE);
        return null;
    }

    /**
     * Looks up the service origins of both grants' peers in the current state; they must share a
     * service id, otherwise SERVICE is reported, and the grant entry side's meeting is returned.
     */
    public MeetingService resolveCredential(StateStore stateStore) {
        SessionKeyHolder session = (SessionKeyHolder) ((CertificateBase) stateStore.certificate).session;
        ServiceSession serviceSession = (ServiceSession) this.keyHolder;
        RecoveryReturnProposal proposal = (RecoveryReturnProposal) session.target;
        RecoveryStore2 peer = proposal.grantEntry.basis().peer;
        RecoveryServiceOrigin origin = serviceSession.currentState().findByNameAndKey(peer);
        RecoveryStore2 otherPeer = proposal.quinary.peer;
        if (Objects2.sameValue(serviceSession.currentState().findByNameAndKey(otherPeer).serviceId, origin.serviceId)) {
            return origin.meeting;
        }
        ThrowHelpers.throwWrappedDecode(SyncStatus.SERVICE);
        return null;
    }

    /**
     * Returns the stored notify key pair or creates and persists a new one; the caller owns the
     * returned pair and must close it.
     */
    public SecretKeyPair loadNotify(StateStore stateStore) {
        String string = "live-notify-".concat((String) stateStore.peerId);
        RecoveryStore recoveryStore = (RecoveryStore) this.store;
        byte[] existing = recoveryStore.readEntry(string);
        if (existing != null) {
            try {
                return ProtocolCodecs.decodeKeyPair(existing);
            } finally {
                Arrays.fill(existing, 0, existing.length, (byte) 0);
            }
        }
        SecretKeyPair keyPair = ProtocolCodecs.generateKeyPair();
        byte[] encoded = keyPair.encode();
        try {
            recoveryStore.writeEntry(string, encoded, new MonotonicClock2(8));
        } catch (Exception exception) {
            // A pair that could not be persisted is closed before the failure propagates, so no
            // unsaved key is handed out.
            keyPair.close();
            throw exception;
        } finally {
            Arrays.fill(encoded, 0, encoded.length, (byte) 0);
        }
        return keyPair;
    }

    /**
     * Builds a kind-1 instance with an empty push-time map; vault and session point to the same
     * objects as sessionFactory and keyHolder.
     */
    public LivePacketHandler(Context context, SecureVault store, ServiceSession activeStore, RecoveryStore token, RecoveryStore2 deviceId2, ResourceCallTask isValid) {
        this.kind = 1;
        this.context = context;
        this.sessionFactory = store;
        this.keyHolder = activeStore;
        this.store = token;
        this.recoveryKey = deviceId2;
        this.clock = isValid;
        this.lastPushTimes = new HashMap<>();
        this.vault = store;
        this.session = activeStore;
    }

    /** One delivery round for the exchange: handle under the name the inbox sweeper calls it by. */
    public void track(StateStore stateStore) {
        handle(stateStore);
    }

    /** Whether the exchange's peer is connected: isConnectedPeer under the sweeper's name. */
    public boolean isDelivered(StateStore stateStore) {
        return isConnectedPeer(stateStore);
    }

    /**
     * Because the cast to T is erased, the original throwable is thrown unchanged; the
     * RuntimeException return type lets callers write "throw sneakyThrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
