/*
 * Drives one side of a two-party bootstrap, as inviter or invitee, over a BootstrapRecord that
 * this class only reads or copies, plus an optional DurableReliabilityState that holds the
 * relation's reliability ledger. The state-changing commands (cancel, replay, receiveRelationWire)
 * build a successor reducer through transition, which runs validateDurableState before the new
 * state and its PortResult are handed back, so a caller persists only cross-checked states. The
 * stored offer, request, capsule and relation transcript are read through SafeLazy holders rather
 * than decoded eagerly. Incoming relation wires are opened, signature-checked and applied to a
 * CerchiaLedger opened over the control state, and the outgoing events and receipts are sealed
 * toward the peer endpoint named in the transcript. States that pass validation are remembered by
 * a SHA-256 fingerprint in a small shared cache.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * Every field is final, so a reducer is a fixed snapshot of one state, and moving on always means
 * building a new instance. This is what lets the lazy holders keep their first result: the record
 * they read from cannot change under them.
 */
public final class BootstrapReducer {
    /**
     * Sixty-four lowercase hex characters, the text form of a 32-byte digest. cancel checks the
     * caller's expected epoch against it before comparing the epoch with the current one.
     */
    public static final RegexPattern HEX_DIGEST_PATTERN = new RegexPattern("[0-9a-f]{64}");
    /**
     * Between 16 and 128 characters drawn from letters, digits, underscore and hyphen. cancel
     * checks operationId with it. The 24-character nonces from newNonce use the same URL-safe
     * alphabet and fall inside this length range.
     */
    public static final RegexPattern ID_PATTERN = new RegexPattern("[A-Za-z0-9_-]{16,128}");
    /**
     * Hashed ahead of a zero byte in the second stage of computeTranscriptDigest. The prefix keeps
     * that hash apart from any other SHA-256 computed over the same digest bytes.
     */
    public static final byte[] TRANSCRIPT_DOMAIN = "org.lssp.exp6/b1/review-handle/v1".getBytes(Charsets.UTF_8);
    /**
     * DIGEST_DOMAIN points at this same array rather than a copy, so a write into either one is
     * seen through the other.
     */
    public static final byte[] CAPSULE_DOMAIN = "org.lssp.exp6/b2/expired-offer-replacement/v1".getBytes(Charsets.UTF_8);
    /** The domain of the retirement id of an expired offer replaced by a new request. */
    public static final byte[] DIGEST_DOMAIN = CAPSULE_DOMAIN;
    /**
     * Decides which stored event is this side's own and which is the peer's (accept versus ack),
     * which transcript endpoint is the peer, and which role/phase pairs the validation accepts.
     */
    public final Role role;
    /**
     * Passed into OfferOwner and BootstrapIdentity. It is also part of the validation fingerprint,
     * written there as a char count followed by UTF-16 chars.
     */
    public final String installationId;
    /**
     * Signs and seals outgoing attempts and opens incoming ones. Its identity record must agree
     * with the local person id and identity digest stored in the record, or validation reports
     * LOCAL_IDENTITY_MISMATCH.
     */
    public final IdentityKeyPair localIdentity;
    public final String localDeviceId;
    /**
     * Never changed in place. cancel, replay and receiveRelationWire all derive a new record with
     * BootstrapRecord.copyWith and hand it to a fresh reducer.
     */
    public final BootstrapRecord state;
    /**
     * May be null. validateDurableState demands it exactly when a relation transcript exists: a
     * relation without control, or control without a relation, is reported as
     * INVALID_DURABLE_STATE.
     */
    public final DurableReliabilityState control;
    /**
     * Only newNonce draws from it. The same instance is passed on to every successor reducer.
     */
    public final SecureRandom random;
    /**
     * Copied unchanged into each successor by transition. The six-argument constructor fills it
     * with 300000.
     */
    public final long clockMillis;
    /**
     * Each holder wraps a RecoveryDataSupplier bound to this reducer with its own selector.
     * getOffer, getRequest and getRelation cast the held values, and the capsule value is cast to
     * BootstrapCapsule where it is read. Because state is final, a value obtained once stays valid
     * for this reducer's lifetime.
     */
    public final SafeLazy offerLazy;
    public final SafeLazy requestLazy;
    public final SafeLazy capsuleLazy;
    public final SafeLazy relationLazy;

    /**
     * Validates nothing. Checking happens only when transition, collectOutgoing or a direct call
     * runs validateDurableState.
     */
    public BootstrapReducer(Role role, String installationId, IdentityKeyPair localIdentity, String localDeviceId, BootstrapRecord state, DurableReliabilityState durableReliabilityState, SecureRandom random, long clockMillis) {
        this.role = role;
        this.installationId = installationId;
        this.localIdentity = localIdentity;
        this.localDeviceId = localDeviceId;
        this.state = state;
        this.control = durableReliabilityState;
        this.random = random;
        this.clockMillis = clockMillis;
        // The suppliers receive this reducer before its constructor finishes, so they must not be
        // asked for a value until the constructor has returned.
        this.offerLazy = new SafeLazy(new RecoveryDataSupplier(this, 1));
        this.requestLazy = new SafeLazy(new RecoveryDataSupplier(this, 2));
        this.capsuleLazy = new SafeLazy(new RecoveryDataSupplier(this, 3));
        this.relationLazy = new SafeLazy(new RecoveryDataSupplier(this, 4));
    }

    /**
     * Unlike the ErrorReporter paths, this always throws an InvalidInputException coded
     * INVALID_DURABLE_STATE, with the given detail appended to a fixed prefix. The validation
     * therefore relies on it for checks that must stop the flow.
     */
    public static final void throwInvalidDurableState(String str) {
        throw new InvalidInputException("INVALID_DURABLE_STATE", "Bootstrap/reducer bucket mismatch: ".concat(str), null);
    }

    /** The event is either the only pending outbox entry or the only completed entry with an APPLIED receipt. */
    public static final void requirePendingOrApplied(DurableReliabilityState durableReliabilityState, ReliableEvent reliableEvent, String str) {
        // Pending means the outbox is exactly a one-element list holding the event and nothing has
        // completed yet.
        List outbox = durableReliabilityState.outbox;
        List completed = durableReliabilityState.completedOutbound;
        boolean pending = Objects2.equal(outbox, ListFactory.mutableListOf(reliableEvent)) && completed.isEmpty();
        ReceiptRecord completedEvent = (ReceiptRecord) ListUtil.singleOrNull(completed);
        // Applied means the outbox is empty and the lone completed record holds the same event
        // with an APPLIED receipt. The receipt is read only after the event comparison succeeds,
        // and callers throw beforehand on a null event, so completedEvent is non-null at that
        // point.
        boolean applied = durableReliabilityState.outbox.isEmpty() && Objects2.equal(completedEvent != null ? completedEvent.event : null, reliableEvent) && completedEvent.receipt.result == ReceiptResult.APPLIED;
        if (!pending && !applied) {
            throwInvalidDurableState(str);
        }
    }

    /** The event is the only inbound entry and carries an APPLIED receipt. */
    public static final void requireInboundApplied(DurableReliabilityState durableReliabilityState, ReliableEvent reliableEvent, String str) {
        // Requires the lone inbound receipt record to hold exactly this event with an APPLIED
        // result. The result is read only after the event equality holds, so the record is
        // non-null there.
        ReceiptRecord completedEvent = (ReceiptRecord) ListUtil.singleOrNull(durableReliabilityState.inboundReceipts);
        if (!Objects2.equal(completedEvent != null ? completedEvent.event : null, reliableEvent) || completedEvent.receipt.result != ReceiptResult.APPLIED) {
            throwInvalidDurableState(str);
        }
    }

    public final LocalOwnership localOwnership() {
        // Pairs an owner built from installationId and the local identity record with the full key
        // pair, which carries the signing keys.
        IdentityKeyPair identityKeyPair = this.localIdentity;
        return new LocalOwnership(new OfferOwner(this.installationId, identityKeyPair.identity), identityKeyPair);
    }

    /**
     * Who signs this side's offers and requests: the local device id, the local identity under the
     * session's display name (the name this reducer was created with), and the identity's keys.
     */
    public final ValueTriple signer() {
        IdentityKeyPair identityKeyPair = this.localIdentity;
        return new ValueTriple(this.localDeviceId, new BootstrapIdentity(this.installationId, identityKeyPair.identity), identityKeyPair);
    }

    /**
     * Lets go of the request reserved for an earlier offer, which is possible only while that
     * offer was not yet answered: an accept or ack already received keeps the reservation.
     */
    public final void dropReservation() {
        // Refuses with FIRST_VALID_RESERVED once either an accept or an ack is stored. Otherwise
        // it returns without touching state, so it serves as a check only.
        if (this.state.acceptBytes != null || this.state.ackBytes != null) {
            ThrowHelpers.reject("FIRST_VALID_RESERVED", "The reserved offer was already answered", null);
        }
    }

    public final PortTransition cancel(long j, String str, String str2) {
        // str is the expected epoch and must be a 64-char lowercase hex digest; str2 is the
        // operationId and must be 16 to 128 id characters. Both are checked before any state is
        // read.
        if (!HEX_DIGEST_PATTERN.matches(str) || !ID_PATTERN.matches(str2)) {
            ErrorReporter.report("INVALID_LIFECYCLE_COMMAND", "Invalid expectedEpoch/operationId", null);
            return null;
        }
        RetiredEpoch retiredEpoch = this.state.lastRetiredEpoch;
        // A reused operationId that now names another epoch is refused here, before the fuller
        // replay check below.
        if (Objects2.equal(retiredEpoch != null ? retiredEpoch.operationId : null, str2) && !Objects2.equal(retiredEpoch.epochId, str)) {
            ErrorReporter.report("OPERATION_ID_COLLISION", "Lifecycle operationId changed its epoch", null);
            return null;
        }
        RetiredEpoch retiredEpoch2 = this.state.lastRetiredEpoch;
        // The current epoch is captured before anything else, so the replay test and the
        // stale-epoch test both compare against the same value.
        String epochId = this.state.currentEpoch;
        List listEmptyList = EmptyList.INSTANCE;
        SessionPhase exchangeStateEMPTY = SessionPhase.EMPTY;
        RetirementReason retirementReason = RetirementReason.CANCEL;
        PortTransition portTransitionReplay = null;
        // This is the idempotent retry path. If the tombstone already carries this operationId,
        // same epoch and reason CANCEL, and the state still shows the empty result of that cancel
        // (no successor, no current epoch, phase EMPTY), the stored state comes back unchanged
        // through replay. Example: cancel (E, O) once, then resend (E, O); the second call yields
        // REPLAY rather than STALE_EPOCH.
        if (retiredEpoch2 != null && Objects2.equal(retiredEpoch2.operationId, str2)) {
            if (!Objects2.equal(retiredEpoch2.epochId, str) || retiredEpoch2.reason != retirementReason) {
                ErrorReporter.report("OPERATION_ID_COLLISION", "Lifecycle operationId changed its meaning", null);
                return null;
            }
            // Anything that happened after the first cancel, such as a new offer or a successor
            // epoch, makes the retry stale, because a replay result would no longer describe the
            // present state.
            if (retiredEpoch2.successorEpoch != null || epochId != null || this.state.phase != exchangeStateEMPTY) {
                ErrorReporter.report("STALE_EPOCH", "CANCEL replay no longer names the current state", null);
                return null;
            }
            portTransitionReplay = replay(listEmptyList);
        }
        if (portTransitionReplay != null) {
            return portTransitionReplay;
        }
        // Runs before the epoch checks, so committed-relation phases (ordinals 5 to 7) are
        // reported as needing revocation, even when the expected epoch would also be stale.
        checkRevocation();
        if (epochId == null) {
            ErrorReporter.report("STALE_EPOCH", "Lifecycle command has no current epoch", null);
            return null;
        }
        // Compare-and-set guard: the caller must name the exact current epoch. Example: current
        // epoch A with expectedEpoch B reports STALE_EPOCH, and nothing is changed.
        if (!epochId.equals(str)) {
            ErrorReporter.report("STALE_EPOCH", "Lifecycle expected epoch is stale", null);
            return null;
        }
        ValuePair rolePhase = new ValuePair(this.role, this.state.phase);
        // Only four role/phase pairs may cancel: the inviter with an issued offer, an
        // authenticated request or an observed return, and the invitee with a committed request.
        if (!HashUtil.equalsPair(Role.INVITER, SessionPhase.OFFER_ISSUED, rolePhase) && !HashUtil.equalsPair(Role.INVITER, SessionPhase.REQUEST_AUTHENTICATED, rolePhase) && !HashUtil.equalsPair(Role.INVITER, SessionPhase.RETURN_OBSERVED, rolePhase) && !HashUtil.equalsPair(Role.INVITEE, SessionPhase.REQUEST_COMMITTED, rolePhase)) {
            ErrorReporter.report("PRECONDITION_FAILED", "CANCEL has no pending bootstrap epoch", null);
            return null;
        }
        // Taken before building the tombstone, so an exhausted generation counter is reported
        // before any new record exists.
        long jNextGeneration = nextGeneration();
        // The epoch counts as cancelled only while the offer and any stored request are both still
        // unexpired at j; otherwise it counts as expired. Expiry is strict. Example: offer
        // expiresAt 1000, request expiresAt 800, j 900 gives EXPIRED; with j 700 it gives
        // CANCELLED. j equal to expiresAt already counts as expired.
        boolean z = getOffer().expiresAt > j && (this.state.requestBytes == null || getRequest().expiresAt > j);
        // cancel passes null as the fourth argument and its operationId as the fifth, with reason
        // CANCEL. validateDurableState later requires that a tombstone with this reason has no
        // successor.
        RetiredEpoch retiredEpochBuildEpoch = buildEpoch(epochId, z ? RetirementKind.CANCELLED : RetirementKind.EXPIRED, j, null, str2, retirementReason);
        // The successor gets null control. validateDurableState accepts that only if the new
        // record yields no relation transcript, so the cancelled record and the dropped control
        // must agree.
        return transition(BootstrapRecord.copyWith(this.state, exchangeStateEMPTY, null, null, null, null, null, null, null, jNextGeneration, null, retiredEpochBuildEpoch, 15), null, "APPLIED", listEmptyList);
    }

    public final PortTransition transition(BootstrapRecord bootstrapRecord, DurableReliabilityState durableReliabilityState, String str, List list) {
        // The successor shares identity, device id, random source and clock with this reducer.
        // Only the record and the control state change.
        BootstrapReducer bootstrapReducer = new BootstrapReducer(this.role, this.installationId, this.localIdentity, this.localDeviceId, bootstrapRecord, durableReliabilityState, this.random, this.clockMillis);
        // Validation runs before the transition is returned, so an inconsistent successor fails
        // here rather than being handed out for storage.
        bootstrapReducer.validateDurableState();
        return new PortTransition(bootstrapReducer, new PortResult(str, bootstrapReducer.describeState(), list, null));
    }

    public final CommittedEvidence collectOutgoing() {
        // Evidence is collected only from a state that passes the same checks a transition would
        // apply.
        validateDurableState();
        ArrayList arrayList = new ArrayList();
        // This side's own stored event: for the inviter the accept it signed, for the invitee the
        // ack it signed.
        byte[] bArr = this.role == Role.INVITER ? this.state.acceptBytes : this.state.ackBytes;
        if (bArr != null) {
            arrayList.add(new SemanticArtifact(this.role == Role.INVITER ? HandshakeStep.L3_FRIEND_ACCEPT : HandshakeStep.L4_RELATION_ACK, bArr));
        }
        // The peer's stored event is the opposite one. A receipt for it can be derived only when
        // control exists.
        byte[] bArr2 = this.role == Role.INVITER ? this.state.ackBytes : this.state.acceptBytes;
        if (bArr2 != null && this.control != null) {
            RelationEvent relationEventDecodeEvent = Decoder.decodeEvent(bArr2);
            BootstrapEndpoint endpointTrustRequirePeerEndpoint = requirePeerEndpoint();
            IdentityRecord identityRecord = endpointTrustRequirePeerEndpoint.identity.keys;
            // openControl builds a fresh ledger, so the resubmission below touches only this
            // throwaway copy and never this.control.
            CerchiaLedger controlLedgerOpenControl = openControl();
            // The snapshot is encoded before and after the peer event is submitted again. The two
            // encodings must be byte-identical: an already committed event must re-derive its
            // receipt without altering history, and any change raises EVIDENCE_NOT_COMMITTED.
            byte[] bArrEncode = controlLedgerOpenControl.snapshot().encode();
            // The event's own createdAt is used as the time here, not a caller clock, so the
            // derived receipt depends only on stored data.
            ReliabilityOperationResult reliabilityOperationResultSubmitRevocation = controlLedgerOpenControl.submitRevocation(Decoder.reliableInbound(relationEventDecodeEvent, this.localIdentity.identity, this.localDeviceId, identityRecord, endpointTrustRequirePeerEndpoint.deviceId), relationEventDecodeEvent.createdAt);
            byte[] bArrEncode2 = controlLedgerOpenControl.snapshot().encode();
            try {
                if (!MessageDigest.isEqual(bArrEncode, bArrEncode2)) {
                    throw new InvalidInputException("EVIDENCE_NOT_COMMITTED", "Receipt derivation changed durable history", null);
                }
                RelationReceipt relationReceipt = ProtocolUtil.buildSemanticReceipt(relationEventDecodeEvent, reliabilityOperationResultSubmitRevocation, this.localIdentity, this.localDeviceId, identityRecord, endpointTrustRequirePeerEndpoint.deviceId);
                arrayList.add(new SemanticArtifact(this.role == Role.INVITER ? HandshakeStep.L5_RELATION_ACK_TERMINAL_RECEIPT : HandshakeStep.L4B_FRIEND_ACCEPT_RECEIPT, TableProtocol.encodeCbor(relationReceipt.getCodec(), CborOptions.DEFAULT)));
            } finally {
                // Both snapshot encodings are zeroed in finally, so they are wiped even when the
                // comparison throws.
                Arrays.fill(bArrEncode, 0, bArrEncode.length, (byte) 0);
                Arrays.fill(bArrEncode2, 0, bArrEncode2.length, (byte) 0);
            }
        }
        if (this.state.offerBytes != null) {
            // Reading the offer forces its lazy decode, so a stored offer that cannot be read
            // fails here rather than later. The value itself is discarded.
            getOffer();
        }
        // The request is included only when request bytes are stored. The active flag is true only
        // in phase ACTIVE, and the artifact list is wrapped read-only.
        return new CommittedEvidence(this.state.requestBytes != null ? getRequest() : null, getRelation(), this.state.phase == SessionPhase.ACTIVE, this.state.ackBytes, this.state.activationReceiptBytes, Collections.unmodifiableList(arrayList));
    }

    public final PortDurableState toStoredState() {
        // The record is validated before encoding, so an invalid record never reaches storage.
        // Control, when present, is encoded beside it.
        BootstrapStateCodec.validate(this.state);
        byte[] encodedState = BootstrapStateCodec.encode(this.state, 2);
        return new PortDurableState(encodedState, this.control != null ? this.control.encode() : null);
    }

    public final BootstrapOffer getOffer() {
        // Each call reads the holder, so repeated calls share one value for this reducer.
        return (BootstrapOffer) this.offerLazy.getValue();
    }

    public final Transcript getRelation() {
        return (Transcript) this.relationLazy.getValue();
    }

    public final BootstrapRequest getRequest() {
        return (BootstrapRequest) this.requestLazy.getValue();
    }

    public final PortTransition receiveRelationWire(long j, byte[] bArr) {
        // A wire can be accepted only after the relation basis exists, meaning a relation
        // transcript and a control state are both present.
        if (getRelation() == null || this.control == null) {
            ErrorReporter.report("PRECONDITION_FAILED", "Relation basis is not committed", null);
            return null;
        }
        BootstrapEndpoint endpointTrustRequirePeerEndpoint = requirePeerEndpoint();
        IdentityRecord identityRecord = endpointTrustRequirePeerEndpoint.identity.keys;
        IdentityRecord localRecord = this.localIdentity.identity;
        // Peer as sender and this device as recipient: the mirror image of currentBinding, which
        // outgoing seals use. The encoding of these endpoints feeds the open below.
        RelationEndpoints relationEndpoints = new RelationEndpoints(identityRecord.personId, identityRecord.identityDigest(), endpointTrustRequirePeerEndpoint.deviceId, localRecord.personId, localRecord.identityDigest(), this.localDeviceId);
        verifyBindings(identityRecord, localRecord, relationEndpoints);
        // Length comes before anything else: exactly 2108 bytes, the first 12 a fixed header. The
        // code splits the rest into 32 bytes (offsets 12 to 44) and the remaining 2064 bytes.
        if (bArr.length != 2108) {
            throw new CodecException2(WireErrorCode.INVALID_WIRE, "Compact HPKE wire must be 2108 bytes", null);
        }
        if (!Arrays.equals(ByteArrays.copyRange(bArr, 0, 12), RelationSealer.COMPACT_HEADER)) {
            throw new CodecException2(WireErrorCode.HEADER_MISMATCH, "Unsupported compact HPKE header", null);
        }
        byte[] bArrCopyRange = ByteArrays.copyRange(bArr, 12, 44);
        byte[] bArrCopyRange2 = ByteArrays.copyRange(bArr, 44, bArr.length);
        // The encoded endpoints are passed to RelationSealer.open together with both slices. The
        // opened plaintext is parsed into an attempt.
        byte[] bArrCopyRange3 = relationEndpoints.encode().toBytes();
        RelationAttempt relationAttemptReadAttempt;
        ServiceHost attemptBody;
        try {
            byte[] bArrOpenEnvelope = RelationSealer.open(bArrCopyRange, bArrCopyRange2, bArrCopyRange3, this.localIdentity, identityRecord);
            try {
                relationAttemptReadAttempt = ProtocolUtil.parseAttempt(bArrOpenEnvelope);
                attemptBody = relationAttemptReadAttempt.body;
                // Freshness is judged at the caller's time j, after the envelope opens and before
                // any signature check.
                if (!relationAttemptReadAttempt.isValidAt(j)) {
                    throw new CodecException2(WireErrorCode.FRESHNESS_INVALID, "Authenticated relation attempt is expired or outside clock skew", null);
                }
                validateAttempt(relationAttemptReadAttempt, identityRecord, localRecord, relationEndpoints);
            } finally {
                // The decrypted plaintext is wiped once parsing and checks finish; the parsed
                // attempt objects remain in use.
                Arrays.fill(bArrOpenEnvelope, 0, bArrOpenEnvelope.length, (byte) 0);
            }
        } finally {
            // The three copied slices are wiped in the outer finally, covering failures in open as
            // well as in parsing.
            Arrays.fill(bArrCopyRange, 0, bArrCopyRange.length, (byte) 0);
            Arrays.fill(bArrCopyRange2, 0, bArrCopyRange2.length, (byte) 0);
            Arrays.fill(bArrCopyRange3, 0, bArrCopyRange3.length, (byte) 0);
        }
        // Ordinal 0 is an event attempt and 1 a receipt attempt, the same split validateAttempt
        // checks with its instanceof tests.
        int ordinal = relationAttemptReadAttempt.kind.ordinal();
        BootstrapRecord record = this.state;
        PortTransition portTransitionTransition;
        if (ordinal == 0) {
            RelationEvent relationEvent = (RelationEvent) attemptBody;
            CerchiaLedger controlLedgerOpenControl = openControl();
            BootstrapEndpoint endpointTrustRequirePeerEndpoint2 = requirePeerEndpoint();
            String strPeerDevice = endpointTrustRequirePeerEndpoint2.deviceId;
            IdentityRecord identityRecord2 = endpointTrustRequirePeerEndpoint2.identity.keys;
            // The inbound reliable form names this installation as recipient and the transcript
            // peer as sender. The ledger entries the validation expects are built the same way.
            ReliableEvent reliableEventReliableInbound = Decoder.reliableInbound(relationEvent, localRecord, this.localDeviceId, identityRecord2, strPeerDevice);
            long jValidUntil = relationEvent.validUntil;
            LsspEventSource payload = relationEvent.payload;
            EventType eventType = relationEvent.type;
            if (this.role == Role.INVITEE && eventType == EventType.FRIEND_ACCEPT) {
                AcceptPayload acceptPayload = (AcceptPayload) payload;
                String acceptId = acceptPayload.acceptId;
                // The accept must list exactly one request digest, and it must be this invitee's
                // own request.
                if (!Objects2.equal(acceptPayload.requestDigests, ListFactory.mutableListOf(getRequest().requestDigest))) {
                    ErrorReporter.report("BINDING_MISMATCH", "FRIEND_ACCEPT names another request", null);
                    return null;
                }
                // The accept must leave more than 60000 ms past j, because the ack built below
                // inherits the same deadline. Example: j 1000 and validUntil 61000 is refused;
                // validUntil 61001 passes.
                if (jValidUntil - j <= 60000L) {
                    ErrorReporter.report("INSUFFICIENT_ACK_BUDGET", "FRIEND_ACCEPT cannot leave the minimum RELATION_ACK lifetime", null);
                    return null;
                }
                byte[] acceptBytes = record.acceptBytes;
                // First valid wins. Once an accept is stored, a later one passes only if its
                // signed bytes are identical, compared with MessageDigest.isEqual; a different
                // accept throws FIRST_VALID_RESERVED.
                if (acceptBytes != null) {
                    byte[] signedBytes = relationEvent.toSignedBytes();
                    try {
                        if (!MessageDigest.isEqual(acceptBytes, signedBytes)) {
                            throw new InvalidInputException("FIRST_VALID_RESERVED", "A different FRIEND_ACCEPT is already reserved", null);
                        }
                    } finally {
                        Arrays.fill(signedBytes, 0, signedBytes.length, (byte) 0);
                    }
                }
                // The accept is submitted to this ledger at time j. Unless the receipt is APPLIED,
                // nothing is stored and no ack is produced.
                ReliabilityOperationResult reliabilityOperationResultSubmitRevocation = controlLedgerOpenControl.submitRevocation(reliableEventReliableInbound, j);
                TerminalReceipt submittedReceipt = reliabilityOperationResultSubmitRevocation.receipt;
                if ((submittedReceipt != null ? submittedReceipt.result : null) != ReceiptResult.APPLIED) {
                    ErrorReporter.report("REJECTED_PRECONDITION", "FRIEND_ACCEPT was not applied", null);
                    return null;
                }
                RelationReceipt relationReceiptBuildSemanticReceipt = ProtocolUtil.buildSemanticReceipt(relationEvent, reliabilityOperationResultSubmitRevocation, this.localIdentity, this.localDeviceId, identityRecord2, strPeerDevice);
                byte[] ackBytes = record.ackBytes;
                RelationEvent relationEventNewRelationEvent;
                // On the first accept a fresh RELATION_ACK is created with a new nonce, the
                // accept's relation, transcript and acceptId, created at j and carrying the
                // accept's validUntil. It is queued in this ledger's outbox.
                if (ackBytes == null) {
                    relationEventNewRelationEvent = Decoder.newRelationEvent(EventType.RELATION_ACK, newNonce(), relationEvent.relationId, relationEvent.transcriptDigest, this.localIdentity, this.localDeviceId, identityRecord2, strPeerDevice, new AckPayload(acceptId), j, relationEvent.validUntil);
                    controlLedgerOpenControl.enqueueRevocation(Decoder.reliableOutbound(relationEventNewRelationEvent, localRecord, this.localDeviceId, identityRecord2, strPeerDevice));
                } else {
                    // A repeated accept reuses the stored ack instead of signing a new one, after
                    // checking that the ack names the same acceptId. The peer therefore always
                    // sees the same ack.
                    relationEventNewRelationEvent = Decoder.decodeEvent(ackBytes);
                    if (!((AckPayload) relationEventNewRelationEvent.payload).acceptId.equals(acceptId)) {
                        ErrorReporter.report("BINDING_MISMATCH", "Duplicate accept changed acceptId", null);
                        return null;
                    }
                }
                // Phase moves to ACK_COMMITTED, or stays ACTIVE if already active, storing the
                // accept and ack bytes with the mutated ledger's snapshot. Outgoing order is the
                // receipt wire first, then the ack event wire.
                portTransitionTransition = transition(BootstrapRecord.copyWith(record, record.phase == SessionPhase.ACTIVE ? SessionPhase.ACTIVE : SessionPhase.ACK_COMMITTED, null, null, null, null, relationEvent.toSignedBytes(), relationEventNewRelationEvent.toSignedBytes(), null, 0L, null, null, 31215), controlLedgerOpenControl.snapshot(), reliabilityOperationResultSubmitRevocation.disposition, ListFactory.listOf(new OutboundArtifact[]{buildReceiptWire(relationReceiptBuildSemanticReceipt, j), buildRelationEvent(relationEventNewRelationEvent, j)}));
            } else {
                // Apart from the invitee's accept, the only event accepted here is a RELATION_ACK
                // arriving at the inviter.
                if (this.role != Role.INVITER || eventType != EventType.RELATION_ACK) {
                    ErrorReporter.report("UNEXPECTED_EVENT", "Unexpected relation event during bootstrap", null);
                    return null;
                }
                byte[] acceptBytes = record.acceptBytes;
                if (acceptBytes == null) {
                    ErrorReporter.report("PRECONDITION_FAILED", "ACK arrived before committed accept", null);
                    return null;
                }
                RelationEvent relationEventDecodeEvent = Decoder.decodeEvent(acceptBytes);
                String acceptId2 = ((AcceptPayload) relationEventDecodeEvent.payload).acceptId;
                if (!((AckPayload) payload).acceptId.equals(acceptId2)) {
                    ErrorReporter.report("BINDING_MISMATCH", "RELATION_ACK names another accept", null);
                    return null;
                }
                // The ack must carry exactly the accept's validUntil. Example: accept validUntil
                // 90000 and ack 90001 is refused with DEADLINE_MISMATCH.
                if (jValidUntil != relationEventDecodeEvent.validUntil) {
                    ErrorReporter.report("DEADLINE_MISMATCH", "RELATION_ACK must inherit the exact FRIEND_ACCEPT deadline", null);
                    return null;
                }
                byte[] ackBytes = record.ackBytes;
                // The same first-valid rule as for accepts: a stored ack admits only
                // byte-identical repeats.
                if (ackBytes != null) {
                    byte[] signedBytes = relationEvent.toSignedBytes();
                    try {
                        if (!MessageDigest.isEqual(ackBytes, signedBytes)) {
                            throw new InvalidInputException("FIRST_VALID_RESERVED", "A different RELATION_ACK is already reserved", null);
                        }
                    } finally {
                        Arrays.fill(signedBytes, 0, signedBytes.length, (byte) 0);
                    }
                }
                ReliabilityOperationResult reliabilityOperationResultSubmitRevocation2 = controlLedgerOpenControl.submitRevocation(reliableEventReliableInbound, j);
                TerminalReceipt submittedReceipt = reliabilityOperationResultSubmitRevocation2.receipt;
                if ((submittedReceipt != null ? submittedReceipt.result : null) != ReceiptResult.APPLIED) {
                    ErrorReporter.report("REJECTED_PRECONDITION", "RELATION_ACK was not applied", null);
                    return null;
                }
                RelationReceipt relationReceiptBuildSemanticReceipt2 = ProtocolUtil.buildSemanticReceipt(relationEvent, reliabilityOperationResultSubmitRevocation2, this.localIdentity, this.localDeviceId, identityRecord2, strPeerDevice);
                byte[] signedAck = relationEvent.toSignedBytes();
                // The inviter becomes ACTIVE, stores the ack, and answers only with a receipt
                // wire. No further event is sent.
                portTransitionTransition = transition(BootstrapRecord.copyWith(this.state, SessionPhase.ACTIVE, null, null, null, null, null, signedAck, null, 0L, null, null, 31727), controlLedgerOpenControl.snapshot(), reliabilityOperationResultSubmitRevocation2.disposition, ListFactory.mutableListOf(buildReceiptWire(relationReceiptBuildSemanticReceipt2, j)));
            }
        } else if (ordinal == 1) {
            RelationReceipt relationReceipt = (RelationReceipt) attemptBody;
            EventType receiptEventType = relationReceipt.eventType;
            BootstrapEndpoint endpointTrustRequirePeerEndpoint3 = requirePeerEndpoint();
            IdentityRecord identityRecord3 = endpointTrustRequirePeerEndpoint3.identity.keys;
            RelationEvent outboundEvent;
            // A receipt must refer to this side's own stored outbound event: the accept for the
            // inviter, the ack for the invitee. Any other pairing, or a missing stored event, is
            // an unexpected receipt.
            if (this.role == Role.INVITER && receiptEventType == EventType.FRIEND_ACCEPT) {
                outboundEvent = record.acceptBytes != null ? Decoder.decodeEvent(record.acceptBytes) : null;
            } else if (this.role == Role.INVITEE && receiptEventType == EventType.RELATION_ACK) {
                outboundEvent = record.ackBytes != null ? Decoder.decodeEvent(record.ackBytes) : null;
            } else {
                outboundEvent = null;
            }
            if (outboundEvent == null) {
                ErrorReporter.report("UNEXPECTED_RECEIPT", "Receipt has no matching outbound bootstrap event", null);
                return null;
            }
            // The receipt is checked against the stored outbound event and both parties, with the
            // peer as issuer and this device as recipient, before it touches the ledger.
            TerminalReceipt terminalReceiptVerifiedReceipt = Decoder.verifiedReceipt(relationReceipt, outboundEvent, identityRecord3, endpointTrustRequirePeerEndpoint3.deviceId, localRecord, this.localDeviceId);
            CerchiaLedger controlLedgerOpenControl2 = openControl();
            String peerPersonId = identityRecord3.personId.value;
            String peerDeviceId = endpointTrustRequirePeerEndpoint3.deviceId;
            ReceiptResult receiptResult = terminalReceiptVerifiedReceipt.result;
            String receiptEventId = terminalReceiptVerifiedReceipt.eventId;
            List emptyList = EmptyList.INSTANCE;
            ReliabilityOperationResult operationResult;
            // The ledger's store field holds its lock. Every read and write of the ledger state
            // below happens while it is held, and the finally releases it on both success and
            // throw.
            ReentrantLock lock = (ReentrantLock) controlLedgerOpenControl2.store;
            lock.lock();
            try {
                // A prepared revocation blocks every other mutation until it commits.
                if (controlLedgerOpenControl2.findActivePreparation() != null) {
                    throw new ReliabilityException("REVOCATION_COMMIT_PENDING", "A prepared authenticated revocation must commit before another mutation");
                }
                ReliabilityRules.requireId(peerPersonId, "peerPersonId");
                ReliabilityRules.requireId(peerDeviceId, "peerDeviceId");
                ReliableEvent pendingEvent = ReliabilityRules.findOutbox(receiptEventId, ((DurableReliabilityState) controlLedgerOpenControl2.state).outbox);
                UnconfirmedRecord unconfirmedEvent = ReliabilityRules.findUnconfirmed(receiptEventId, ((DurableReliabilityState) controlLedgerOpenControl2.state).unconfirmedOutbound);
                // An event that is neither queued nor unconfirmed must already be completed. A
                // repeated receipt is accepted only if it is identical to the recorded one; the
                // result is DUPLICATE_TERMINAL_RECEIPT and the ledger state is left as it was.
                if (pendingEvent == null && unconfirmedEvent == null) {
                    ReceiptRecord completedEvent = ReliabilityRules.findCompleted(receiptEventId, ((DurableReliabilityState) controlLedgerOpenControl2.state).completedOutbound);
                    if (completedEvent == null) {
                        throw new ReliabilityException("UNKNOWN_RECEIPT", "Receipt has no outbound event");
                    }
                    ReliableEvent completedReliable = completedEvent.event;
                    if (!completedReliable.peerPersonId.equals(peerPersonId) || !Objects2.equal(completedReliable.peerDeviceId, peerDeviceId)) {
                        throw new ReliabilityException("RECEIPT_PEER_MISMATCH", "Receipt came from another peer or device");
                    }
                    ReliabilityRules.requireReceiptMatches(completedReliable, terminalReceiptVerifiedReceipt);
                    if (!terminalReceiptVerifiedReceipt.equals(completedEvent.receipt)) {
                        throw new ReliabilityException("RECEIPT_COLLISION", "Duplicate receipt changed terminal result");
                    }
                    operationResult = CerchiaLedger.buildOutcome(controlLedgerOpenControl2, "DUPLICATE_TERMINAL_RECEIPT", null, null, null, 54);
                } else {
                    // The queued entry takes precedence; otherwise the event comes from the
                    // unconfirmed record.
                    ReliableEvent receiptEvent = pendingEvent == null ? unconfirmedEvent.event : pendingEvent;
                    if (!receiptEvent.peerPersonId.equals(peerPersonId) || !Objects2.equal(receiptEvent.peerDeviceId, peerDeviceId)) {
                        throw new ReliabilityException("RECEIPT_PEER_MISMATCH", "Receipt came from another peer or device");
                    }
                    String basisId = receiptEvent.relationId;
                    String eventId = receiptEvent.eventId;
                    ReliabilityRules.requireReceiptMatches(receiptEvent, terminalReceiptVerifiedReceipt);
                    int completedCount = ((DurableReliabilityState) controlLedgerOpenControl2.state).completedOutbound.size();
                    DurableReliabilityState currentState = (DurableReliabilityState) controlLedgerOpenControl2.state;
                    // Capacity is checked before the completed record is added. Example: with
                    // maxCompletedOutbound 8 and 8 records already completed, the receipt throws
                    // CAPACITY_EXCEEDED.
                    if (completedCount >= currentState.limits.maxCompletedOutbound) {
                        throw new ReliabilityException("CAPACITY_EXCEEDED", "Completed outbound capacity is exhausted");
                    }
                    List bases = currentState.relations;
                    // A REVOKED_DOMINATES receipt marks the local basis of the event's relation as
                    // REVOKED, and it requires that basis to exist.
                    if (receiptResult == ReceiptResult.REVOKED_DOMINATES) {
                        ReliabilityRelation controlBasis = ReliabilityRules.findBasis(currentState, basisId);
                        if (controlBasis == null) {
                            throw new ReliabilityException("MISSING_PRECONDITION", "Dominating receipt lacks local basis");
                        }
                        bases = ReliabilityRules.replaceBasis(((DurableReliabilityState) controlLedgerOpenControl2.state).relations, ReliabilityRelation.copy(controlBasis, BasisState.REVOKED, 15));
                    }
                    Iterable dominatedEvents;
                    if (receiptResult == ReceiptResult.REVOKED_DOMINATES) {
                        ArrayList siblings = new ArrayList<>();
                        for (Object item : ((DurableReliabilityState) controlLedgerOpenControl2.state).outbox) {
                            ReliableEvent sibling = (ReliableEvent) item;
                            // Dominated siblings are the other outbox events on the same relation,
                            // except RELATION_REVOKE events, which are never swept up here.
                            if (!Objects2.equal(sibling.eventId, eventId) && sibling.relationId.equals(basisId) && sibling.type != EventType.RELATION_REVOKE) {
                                siblings.add(item);
                            }
                        }
                        dominatedEvents = siblings;
                    } else {
                        dominatedEvents = emptyList;
                    }
                    ArrayList dominatedIds = new ArrayList<>(Iterables.sizeHint(dominatedEvents));
                    for (ReliableEvent dominated : (Iterable<ReliableEvent>) dominatedEvents) {
                        dominatedIds.add(dominated.eventId);
                    }
                    // Removed from the outbox: every dominated sibling, plus the receipt's own
                    // event only when it was queued there. An event found only as unconfirmed is
                    // removed from the unconfirmed list below instead.
                    Set removedIds = SetOps.plus(ListUtil.toSet(dominatedIds), pendingEvent != null ? ProtocolUtil.setOf(eventId) : EmptySet.INSTANCE);
                    DurableReliabilityState baseState = (DurableReliabilityState) controlLedgerOpenControl2.state;
                    // The ledger revision rises by exactly one per applied receipt.
                    long nextRevision = baseState.revision + 1L;
                    ArrayList remainingOutbox = new ArrayList<>();
                    for (Object item : baseState.outbox) {
                        if (!removedIds.contains(((ReliableEvent) item).eventId)) {
                            remainingOutbox.add(item);
                        }
                    }
                    DurableReliabilityState unconfirmedState = (DurableReliabilityState) controlLedgerOpenControl2.state;
                    List remainingUnconfirmed;
                    if (unconfirmedEvent != null) {
                        ArrayList filtered = new ArrayList<>();
                        for (Object item : unconfirmedState.unconfirmedOutbound) {
                            if (!Objects2.equal(((UnconfirmedRecord) item).event.eventId, eventId)) {
                                filtered.add(item);
                            }
                        }
                        remainingUnconfirmed = filtered;
                    } else {
                        remainingUnconfirmed = unconfirmedState.unconfirmedOutbound;
                    }
                    // Dominated events are not dropped. They move to the unconfirmed list, behind
                    // the entries that remain.
                    ArrayList newlyUnconfirmed = new ArrayList<>(Iterables.sizeHint(dominatedEvents));
                    for (ReliableEvent dominated : (Iterable<ReliableEvent>) dominatedEvents) {
                        newlyUnconfirmed.add(new UnconfirmedRecord(dominated));
                    }
                    ArrayList allUnconfirmed = ListUtil.plusAll(remainingUnconfirmed, newlyUnconfirmed);
                    // The new ledger state stores the receipt's event with its verified receipt as
                    // a completed record, next to the trimmed outbox and unconfirmed lists.
                    controlLedgerOpenControl2.state = DurableReliabilityState.copyWith$default(baseState, nextRevision, bases, remainingOutbox, null, ListUtil.plusElement(((DurableReliabilityState) controlLedgerOpenControl2.state).completedOutbound, new ReceiptRecord(receiptEvent, terminalReceiptVerifiedReceipt)), allUnconfirmed, 75);
                    // After the swap, prepared operations are invalidated, and the per-event
                    // entries for the receipt's event and the dominated ids are removed from the
                    // ledger's maps.
                    controlLedgerOpenControl2.invalidatePreparations();
                    ((LinkedHashMap) controlLedgerOpenControl2.peers).remove(receiptEventId);
                    ((LinkedHashSet) controlLedgerOpenControl2.registry).remove(receiptEventId);
                    controlLedgerOpenControl2.forgetIds(dominatedIds);
                    // The disposition tells apart a receipt that completed an unconfirmed event
                    // (LATE_RECEIPT_COMPLETED) from an ordinary one (COMPLETED).
                    operationResult = CerchiaLedger.buildOutcome(controlLedgerOpenControl2, unconfirmedEvent != null ? "LATE_RECEIPT_COMPLETED" : "COMPLETED", null, null, dominatedIds, 22);
                }
            } finally {
                lock.unlock();
            }
            BootstrapRecord nextRecord = record;
            // Only the invitee's receipt for its own ack with result code APPLIED activates the
            // relation. The encoded receipt is stored as the activation receipt, which
            // validateDurableState compares with the completed ack receipt.
            if (this.role == Role.INVITEE && receiptEventType == EventType.RELATION_ACK && relationReceipt.result.code.equals("APPLIED")) {
                byte[] activationReceipt = TableProtocol.encodeCbor(relationReceipt.getCodec(), CborOptions.DEFAULT);
                nextRecord = BootstrapRecord.copyWith(this.state, SessionPhase.ACTIVE, null, null, null, null, null, null, activationReceipt, 0L, null, null, 30703);
            }
            // No outgoing artifacts: a receipt is never answered on the wire.
            portTransitionTransition = transition(nextRecord, controlLedgerOpenControl2.snapshot(), operationResult.disposition, emptyList);
        } else {
            ThrowHelpers.noWhenBranchMatched();
            return null;
        }
        PortResult result = portTransitionTransition.result;
        B1TransportAttemptMetadata attemptMetadata = BinaryReader.attemptMetadata(relationAttemptReadAttempt);
        // The transition is rebuilt to attach metadata from the received attempt. Disposition,
        // status and outgoing list stay as they were.
        return new PortTransition(portTransitionTransition.next, new PortResult(result.disposition, result.status, result.outgoing, attemptMetadata));
    }

    /**
     * The endpoints of a relation wire must name the peer as sender and this device as recipient,
     * and the two identities must differ.
     */
    private static void verifyBindings(IdentityRecord peer, IdentityRecord local, RelationEndpoints endpoints) {
        // Self-relations are refused, since peer and local person ids must differ. The sender
        // fields must name the peer, and the recipient fields must name this installation.
        if (peer.personId.equals(local.personId)
                || !endpoints.senderPersonId.equals(peer.personId)
                || !Objects2.equalsOrNull(endpoints.senderIdentityDigest, peer.identityDigest())
                || !endpoints.recipientPersonId.equals(local.personId)
                || !Objects2.equalsOrNull(endpoints.recipientIdentityDigest, local.identityDigest())) {
            throw new CodecException2(WireErrorCode.BINDING_MISMATCH, "Relation endpoints do not match the committed basis", null);
        }
    }

    /**
     * The opened attempt's body must be a relation event (kind 0) or receipt (kind 1) signed by the
     * peer for exactly these endpoints.
     */
    private static void validateAttempt(RelationAttempt attempt, IdentityRecord peer, IdentityRecord local, RelationEndpoints endpoints) {
        // Kind 0 must carry a RelationEvent and kind 1 a RelationReceipt, each signed by the peer
        // for these endpoints. A mismatched body type, or any other kind, fails the same way as a
        // bad signature.
        ServiceHost body = attempt.body;
        boolean valid;
        switch (attempt.kind.ordinal()) {
            case 0:
                valid = body instanceof RelationEvent && ((RelationEvent) body).verifySignature(peer, local, endpoints);
                break;
            case 1:
                valid = body instanceof RelationReceipt && ((RelationReceipt) body).verifySignature(peer, local, endpoints);
                break;
            default:
                valid = false;
                break;
        }
        if (!valid) {
            throw new CodecException2(WireErrorCode.SIGNATURE_INVALID, "Relation attempt body is not signed by the peer for these endpoints", null);
        }
    }

    public final CerchiaLedger openControl() {
        // A new CerchiaLedger is built on each call, so mutations on one ledger are invisible to
        // another. A caller must take its snapshot from the same ledger it mutated, as
        // receiveRelationWire does.
        if (this.control != null) {
            return new CerchiaLedger(this.control);
        }
        ErrorReporter.report("PRECONDITION_FAILED", "Relation control is not initialized", null);
        return null;
    }

    public final long nextGeneration() {
        // The generation rises by one without overflow. Example: 5 gives 6; at Long.MAX_VALUE the
        // counter is reported exhausted instead of wrapping to a negative value.
        if (this.state.lifecycleGeneration != Long.MAX_VALUE) {
            return this.state.lifecycleGeneration + 1;
        }
        ErrorReporter.report("LIFECYCLE_GENERATION_EXHAUSTED", "Lifecycle generation is exhausted", null);
        return 0L;
    }

    public final RelationEndpoints currentBinding() {
        BootstrapEndpoint endpointTrustRequirePeerEndpoint = requirePeerEndpoint();
        IdentityRecord localRecord = this.localIdentity.identity;
        IdentityRecord peerRecord = endpointTrustRequirePeerEndpoint.identity.keys;
        // Local as sender and peer as recipient. Both outbound seals use this binding, and its
        // mirror is what receiveRelationWire expects on incoming wires.
        return new RelationEndpoints(localRecord.personId, localRecord.identityDigest(), this.localDeviceId, peerRecord.personId, peerRecord.identityDigest(), endpointTrustRequirePeerEndpoint.deviceId);
    }

    public final BootstrapEndpoint requirePeerEndpoint() {
        // Like findPeerEndpoint, but an absent transcript or endpoint is reported as
        // PRECONDITION_FAILED.
        BootstrapEndpoint endpointTrustFindPeerEndpoint = findPeerEndpoint();
        if (endpointTrustFindPeerEndpoint != null) {
            return endpointTrustFindPeerEndpoint;
        }
        ErrorReporter.report("PRECONDITION_FAILED", "Peer endpoint is absent", null);
        return null;
    }

    public final BootstrapEndpoint findPeerEndpoint() {
        Transcript relation = getRelation();
        if (relation == null) {
            return null;
        }
        BootstrapTranscript transcript = relation.transcript;
        // The peer is the other party in the transcript: the requester's endpoint for the inviter,
        // the inviter's endpoint for the invitee. With no transcript the result is null.
        return this.role == Role.INVITER ? transcript.requesterEndpoint : transcript.inviterEndpoint;
    }

    public final RelationBasis describeRelation(Transcript payload) {
        BootstrapTranscript transcript = payload.transcript;
        // Uses the same role-based choice of peer endpoint as findPeerEndpoint, but works on the
        // transcript passed in rather than the stored one.
        BootstrapEndpoint peerEndpoint = this.role == Role.INVITER ? transcript.requesterEndpoint : transcript.inviterEndpoint;
        return new RelationBasis(payload.relation.value, transcript.transcriptDigest.value, peerEndpoint.identity.keys.personId.value, peerEndpoint.deviceId);
    }

    public final void refreshOffer(long j) {
        BootstrapRequest request = getRequest();
        // Checks the stored request against the stored offer at the caller's time j with the flag
        // set to true. validateDurableState makes the same call at the request's own createdAt
        // with the flag false.
        BootstrapCodec.verifyRequestBinding(j, getOffer(), request, true);
    }

    public final void checkRevocation() {
        // Ordinals 5 and 6 are the committed relation phases, 7 is ACTIVE.
        int ordinal = this.state.phase.ordinal();
        // Other phases fall through without a report, and cancel goes on to its epoch checks.
        if (ordinal == 5 || ordinal == 6) {
            ErrorReporter.report("RELATION_REVOCATION_REQUIRED", "Bootstrap lifecycle cannot erase a relation that may exist remotely", null);
        } else if (ordinal == 7) {
            ErrorReporter.report("ACTIVE_RELATION_USE_REVOKE", "An active relationship must use RELATION_REVOKE", null);
        }
    }

    public final void requireRole(Role inviteRole) {
        // A mismatch is reported as WRONG_ROLE; a matching role returns with nothing changed.
        if (this.role != inviteRole) {
            ErrorReporter.report("WRONG_ROLE", "Command is invalid for local role", null);
        }
    }

    public final RetiredEpoch buildEpoch(String str, RetirementKind retirementKind, long j, String str2, String str3, RetirementReason retirementReason) {
        // A negative retirement time is refused before the offer is read.
        if (j < 0) {
            ErrorReporter.report("INVALID_CLOCK", "Lifecycle retirement clock is invalid", null);
            return null;
        }
        BootstrapOffer offer = getOffer();
        // The epoch being retired must be the digest of the stored offer. The tombstone records
        // that offer's id and, when a relation exists, its relation id.
        if (BootstrapCodec.offerDigest(offer).value.equals(str)) {
            Transcript relation = getRelation();
            return new RetiredEpoch(str, offer.offerId, relation != null ? relation.relation.value : null, retirementKind, j, str2, str3, retirementReason);
        }
        ErrorReporter.report("INVALID_DURABLE_STATE", "Current offer digest differs from currentEpoch", null);
        return null;
    }

    public final String computeTranscriptDigest() {
        try {
            Transcript relation = getRelation();
            // A review handle can only be derived once a transcript exists.
            if (relation == null) {
                ErrorReporter.report("PRECONDITION_FAILED", "Bootstrap transcript is absent", null);
                return null;
            }
            BootstrapCapsule capsule = (BootstrapCapsule) this.capsuleLazy.getValue();
            byte[] bArrEncodeCapsule = BootstrapCodec.encodeCapsule(capsule);
            // Stage one hashes a fixed label, a zero byte and the encoded capsule with SHA-256.
            // The zero byte separates label from data, so the boundary between them cannot shift.
            byte[] bytes = "LSSP/0-EXP6-BOOTSTRAP-CAPSULE-DIGEST".getBytes(Charsets.UTF_8);
            HexDigest hexDigest;
            try {
                MessageDigest capsuleDigest = MessageDigest.getInstance("SHA-256");
                capsuleDigest.update(bytes);
                capsuleDigest.update((byte) 0);
                String hex = ByteArrays.joinToString(capsuleDigest.digest(bArrEncodeCapsule), new ByteHexFormatter(7));
                // The hex text must be 64 lowercase hex characters before it is wrapped as a
                // HexDigest; anything else is reported as INVALID_DIGEST.
                if (!Pattern.compile("[0-9a-f]{64}").matcher(hex).matches()) {
                    RelationProtocol.fail(VerificationError.INVALID_DIGEST, "Expected 32-byte lowercase hex", null);
                }
                hexDigest = new HexDigest(hex);
            } finally {
                // The capsule encoding and the fresh label array are wiped once hashed. getBytes
                // returned a new array, so wiping it leaves the string literal untouched.
                Arrays.fill(bArrEncodeCapsule, 0, bArrEncodeCapsule.length, (byte) 0);
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            }
            byte[] bytes2 = hexDigest.toBytes();
            byte[] bytes3 = relation.transcript.transcriptDigest.toBytes();
            try {
                // Stage two hashes TRANSCRIPT_DOMAIN, a zero byte, the transcript digest bytes and
                // then the stage-one digest bytes. The hex result is what validateDurableState
                // compares with a stored review handle.
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                instance.update(TRANSCRIPT_DOMAIN);
                instance.update((byte) 0);
                instance.update(bytes3);
                return ByteArrays.joinToString(instance.digest(bytes2), new ByteHexFormatter(6));
            } finally {
                Arrays.fill(bytes2, 0, bytes2.length, (byte) 0);
                Arrays.fill(bytes3, 0, bytes3.length, (byte) 0);
            }
        } catch (Throwable th) {
            // Checked exceptions from MessageDigest.getInstance pass through unchanged, without
            // being wrapped.
            throw rethrow(th);
        }
    }

    /**
     * The code both phones show for a review handle (the meeting's topic): six decimal digits from
     * the handle's first four bytes, in two groups of three, as CodeComparisonView groups them.
     */
    public static String comparisonCode(String reviewHandle) {
        // Takes the first 8 hex characters as a number, keeps it modulo 1000000, and pads to six
        // digits by adding 1000000 and dropping the leading 1. Example: 0000ff01 is 65281, then
        // 1065281, then 065281, shown as 065 281. A handle shorter than 8 characters, or one that
        // is not hex there, throws from substring or parseLong.
        String digits = Long.toString(1000000L + Long.parseLong(reviewHandle.substring(0, 8), 16) % 1000000L).substring(1);
        return digits.substring(0, 3) + " " + digits.substring(3);
    }

    public final OutboundArtifact buildRelationEvent(RelationEvent relationEvent, long j) {
        long validUntil = relationEvent.validUntil;
        // The delivery window is the smaller of 30000 ms and the time left before the deadline.
        // For FRIEND_ACCEPT the deadline is first moved 60000 ms earlier, matching the minimum the
        // invitee demands before accepting. Example: accept validUntil j+75000 leaves 15000;
        // validUntil j+60500 leaves 500.
        long jMin = Math.min(30000L, (relationEvent.type == EventType.FRIEND_ACCEPT ? validUntil - 60000L : validUntil) - j);
        // Below 1000 ms the event is reported EXPIRED and no wire is built.
        if (jMin >= 1000L) {
            String nonce = newNonce();
            HexDigest eventDigest = relationEvent.getSettings();
            long expiresAt = RelationProtocol.addLifetime(j, jMin);
            RelationAttempt relationAttempt = new RelationAttempt(AttemptKind.EVENT_ATTEMPT, relationEvent, eventDigest, nonce, j, expiresAt);
            IdentityRecord peerRecord = requirePeerEndpoint().identity.keys;
            RelationEndpoints binding = currentBinding();
            // Sealed with the local key pair toward the peer's identity, using the local-to-peer
            // binding. The attempt records its digest, a fresh nonce, j as creation time and the
            // computed expiry.
            byte[] sealed = RelationSealer.seal(relationAttempt, this.localIdentity, peerRecord, binding, j);
            return new OutboundArtifact(WireType.RELATION_WIRE, sealed, BinaryReader.attemptMetadata(relationAttempt));
        }
        ErrorReporter.report("EXPIRED", "Relation event is no longer deliverable", null);
        return null;
    }

    public final OutboundArtifact buildReceiptWire(RelationReceipt relationReceipt, long j) {
        String nonce = newNonce();
        HexDigest receiptDigest = relationReceipt.getSettings();
        // Receipts always get a fixed 30000 ms lifetime and, unlike events, no deadline check.
        long expiresAt = RelationProtocol.addLifetime(j, 30000L);
        RelationAttempt relationAttempt = new RelationAttempt(AttemptKind.RECEIPT_ATTEMPT, relationReceipt, receiptDigest, nonce, j, expiresAt);
        IdentityRecord peerRecord = requirePeerEndpoint().identity.keys;
        RelationEndpoints binding = currentBinding();
        byte[] sealed = RelationSealer.seal(relationAttempt, this.localIdentity, peerRecord, binding, j);
        return new OutboundArtifact(WireType.RELATION_WIRE, sealed, BinaryReader.attemptMetadata(relationAttempt));
    }

    public final PortStatus describeState() {
        Transcript relation = getRelation();
        BootstrapEndpoint endpointTrustFindPeerEndpoint = findPeerEndpoint();
        BootstrapRecord record = this.state;
        SessionPhase exchangeState = record.phase;
        byte[] bArr = record.offerBytes;
        int ordinal = exchangeState.ordinal();
        Long lValueOf;
        // Phase ordinals 1 to 3 report the offer's expiry when an offer is stored.
        if (ordinal == 1 || ordinal == 2 || ordinal == 3) {
            lValueOf = bArr != null ? Long.valueOf(getOffer().expiresAt) : null;
        } else if (ordinal == 4) {
            // Ordinal 4 reports the earlier of the offer and request expiries, ignoring either one
            // if absent. Example: offer 5000 and request 4000 give 4000.
            lValueOf = (Long) ListUtil.minOrNull(ByteArrays.filterNotNull(new Long[]{bArr != null ? Long.valueOf(getOffer().expiresAt) : null, record.requestBytes != null ? Long.valueOf(getRequest().expiresAt) : null}));
        } else {
            lValueOf = null;
        }
        String strValueOf;
        if (relation != null && this.control != null) {
            int relationOrdinal = exchangeState.ordinal();
            // A relation status is given only with both transcript and control. Ordinal 5 maps to
            // ACCEPT_SENT, 7 to ACTIVE, and every other phase, ordinal 6 included, to PENDING.
            strValueOf = relationOrdinal != 5 ? relationOrdinal != 7 ? "PENDING" : "ACTIVE" : "ACCEPT_SENT";
        } else {
            strValueOf = null;
        }
        String strValueOf2;
        switch (exchangeState.ordinal()) {
            case 0:
                strValueOf2 = "EMPTY";
                break;
            case 1:
                strValueOf2 = "OFFER_CREATED";
                break;
            case 2:
                strValueOf2 = "REQUEST_RESERVED";
                break;
            case 3:
                strValueOf2 = "WAITING_CONFIRMATION";
                break;
            case 4:
                strValueOf2 = "REQUEST_PREPARED";
                break;
            // Ordinals 5 and 6 share one label, so the status text alone cannot tell them apart.
            case 5:
            case 6:
                strValueOf2 = "CONFIRMED";
                break;
            case 7:
                strValueOf2 = "ACTIVE";
                break;
            default:
                ThrowHelpers.noWhenBranchMatched();
                return null;
        }
        String str = relation != null ? relation.relation.value : null;
        String str2 = endpointTrustFindPeerEndpoint != null ? endpointTrustFindPeerEndpoint.identity.keys.personId.value : null;
        String reviewHandle = record.reviewHandle;
        String currentEpoch = record.currentEpoch;
        long j = record.lifecycleGeneration;
        RetiredEpoch retiredEpoch = record.lastRetiredEpoch;
        return new PortStatus(strValueOf2, strValueOf, str, str2, reviewHandle, currentEpoch, j, retiredEpoch != null ? retiredEpoch.epochId : null, lValueOf);
    }

    public final String newNonce() {
        // 18 random bytes encode to exactly 24 URL-safe Base64 characters. 18 is a multiple of 3,
        // so there would be no padding anyway.
        byte[] bArr = new byte[18];
        try {
            this.random.nextBytes(bArr);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bArr);
        } finally {
            // The raw bytes are wiped once encoded; only the text form leaves the method.
            Arrays.fill(bArr, 0, 18, (byte) 0);
        }
    }

    public final PortTransition replay(List list) {
        // Every stored byte array is copied with Arrays.copyOf, so the replayed record shares no
        // arrays with this one. The control state goes through as it is.
        BootstrapRecord bootstrapRecordCopyWith = BootstrapRecord.copyWith(this.state, null, this.state.offerBytes != null ? Arrays.copyOf(this.state.offerBytes, this.state.offerBytes.length) : null, this.state.requestBytes != null ? Arrays.copyOf(this.state.requestBytes, this.state.requestBytes.length) : null, this.state.capsuleBytes != null ? Arrays.copyOf(this.state.capsuleBytes, this.state.capsuleBytes.length) : null, null, this.state.acceptBytes != null ? Arrays.copyOf(this.state.acceptBytes, this.state.acceptBytes.length) : null, this.state.ackBytes != null ? Arrays.copyOf(this.state.ackBytes, this.state.ackBytes.length) : null, this.state.activationReceiptBytes != null ? Arrays.copyOf(this.state.activationReceiptBytes, this.state.activationReceiptBytes.length) : null, 0L, null, null, 28959);
        DurableReliabilityState durableReliabilityState = this.control;
        // The disposition REPLAY tells the caller that nothing new was applied. The list passed in
        // becomes the outgoing artifacts.
        return transition(bootstrapRecordCopyWith, durableReliabilityState, "REPLAY", list);
    }

    public final void validateDurableState() {
        try {
            IdentityKeyPair localIdentity = this.localIdentity;
            String localDeviceId = this.localDeviceId;
            Role role = this.role;
            String installationId = this.installationId;
            BootstrapRecord record = this.state;
            BootstrapStateCodec.validate(record);
            // Validation comes before encoding, so the encoding fed into the fingerprint is one
            // the codec accepts.
            byte[] encodedState = BootstrapStateCodec.encode(record, 2);
            DurableReliabilityState control = this.control;
            byte[] encodedControl = control != null ? control.encode() : null;
            IdentityRecord localRecord = localIdentity.identity;
            byte[] fingerprintInput;
            try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
                try (DataOutputStream out = new DataOutputStream(stream)) {
                    // Every variable part is length-prefixed, so adjacent values cannot run
                    // together. Example: device ids "ab" and "abc" produce different prefixes even
                    // when the following bytes coincide.
                    out.writeInt(role.code);
                    out.writeInt(installationId.length());
                    // writeChars emits two bytes per char, while the prefix counts chars. Example:
                    // a 10-char id writes 10 and then 20 bytes.
                    out.writeChars(installationId);
                    byte[] deviceIdBytes = localDeviceId.getBytes(StandardCharsets.UTF_8);
                    out.writeInt(deviceIdBytes.length);
                    out.write(deviceIdBytes);
                    byte[] identityDigestBytes = localRecord.identityDigest().toBytes();
                    out.writeInt(identityDigestBytes.length);
                    out.write(identityDigestBytes);
                    out.writeInt(encodedState.length);
                    out.write(encodedState);
                    if (encodedControl == null) {
                        // -1 marks absent control, which keeps it distinct from a control whose
                        // encoding has zero length.
                        out.writeInt(-1);
                    } else {
                        out.writeInt(encodedControl.length);
                        out.write(encodedControl);
                    }
                }
                fingerprintInput = stream.toByteArray();
            }
            String fingerprint;
            try {
                // The fingerprint covers role, installation id, device id, local identity digest,
                // encoded state and encoded control. A change in any of them gives a new cache
                // key.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(fingerprintInput);
                fingerprint = ByteArrays.joinToString(digest, new ByteHexFormatter(6));
            } finally {
                // All intermediate encodings are wiped once the digest exists. Only the hex
                // fingerprint is kept.
                Arrays.fill(fingerprintInput, 0, fingerprintInput.length, (byte) 0);
                Arrays.fill(encodedState, 0, encodedState.length, (byte) 0);
                if (encodedControl != null) {
                    Arrays.fill(encodedControl, 0, encodedControl.length, (byte) 0);
                }
            }
            // States that already passed validation are remembered by fingerprint.
            ConcurrentHashMap verified = ValidationCache.VERIFIED;
            // On a cache hit every check below is skipped for this fingerprint.
            if (verified.containsKey(fingerprint)) {
                return;
            }
            BootstrapStateCodec.validate(record);
            SessionPhase phase = record.phase;
            byte[] activation = record.activationReceiptBytes;
            byte[] ack = record.ackBytes;
            byte[] accept = record.acceptBytes;
            String currentEpoch = record.currentEpoch;
            // The record must name this installation's person id, identity digest and device id
            // exactly.
            if (!record.localPersonId.equals(localRecord.personId.value) || !record.localIdentityDigest.equals(localRecord.identityDigest().value) || !record.localDeviceId.equals(localDeviceId)) {
                ErrorReporter.report("LOCAL_IDENTITY_MISMATCH", "Bootstrap state belongs to another installation", null);
                return;
            }
            byte[] offerBytes = record.offerBytes;
            // An offer is stored exactly when a current epoch is set. Having one without the other
            // is reported.
            if ((offerBytes == null) != (currentEpoch == null)) {
                ErrorReporter.report("INVALID_DURABLE_STATE", "currentEpoch/offer presence mismatch", null);
                return;
            }
            if (offerBytes != null) {
                BootstrapOffer offer = getOffer();
                long createdAt = offer.issuedAt;
                // The offer names its owner by identity and device id; the device id is this
                // installation's own, so the two together tie the offer to it.
                IdentityRecord owner = offer.inviter.keys;
                // The offer signature is verified at the offer's own issue time, so the check
                // gives the same answer whenever validation runs.
                BootstrapCodec.verifyOfferSignature(offer, createdAt, false);
                if (role == Role.INVITER && (!owner.equals(localRecord) || !Objects2.equal(offer.inviterDeviceId, localDeviceId))) {
                    ErrorReporter.report("LOCAL_IDENTITY_MISMATCH", "Offer is not owned by this installation", null);
                    return;
                }
                // The current epoch must be the stored offer's digest, the same link buildEpoch
                // later checks when retiring it.
                if (!BootstrapCodec.offerDigest(offer).value.equals(currentEpoch)) {
                    ErrorReporter.report("INVALID_DURABLE_STATE", "currentEpoch differs from offer digest", null);
                    return;
                }
            }
            RetiredEpoch retiredEpoch = record.lastRetiredEpoch;
            if (retiredEpoch != null) {
                String successor = retiredEpoch.successorEpoch;
                if (Objects2.equal(retiredEpoch.epochId, currentEpoch)) {
                    ErrorReporter.report("INVALID_DURABLE_STATE", "Retired epoch is still current", null);
                    return;
                }
                int reasonOrdinal = retiredEpoch.reason.ordinal();
                // Reason ordinal 0, whose message names CANCEL, must have no successor. Ordinals 1
                // and 2 must have one, and any successor must be the current epoch. Example: a
                // replacement tombstone with successor X is valid only while currentEpoch is X.
                if (reasonOrdinal != 0) {
                    if (reasonOrdinal != 1 && reasonOrdinal != 2) {
                        ThrowHelpers.noWhenBranchMatched();
                        return;
                    }
                    if (successor == null) {
                        ErrorReporter.report("INVALID_DURABLE_STATE", "Invalid replacement tombstone", null);
                        return;
                    }
                } else if (successor != null) {
                    ErrorReporter.report("INVALID_DURABLE_STATE", "Invalid CANCEL tombstone", null);
                    return;
                }
                if (successor != null && !successor.equals(currentEpoch)) {
                    ErrorReporter.report("INVALID_DURABLE_STATE", "Tombstone successor is not current", null);
                    return;
                }
            }
            if (record.requestBytes != null) {
                BootstrapRequest request = getRequest();
                BootstrapOffer offer = getOffer();
                long createdAt = request.createdAt;
                IdentityRecord owner = request.requester.keys;
                // The request binding is checked at the request's own creation time. An invitee
                // must own the stored request.
                BootstrapCodec.verifyRequestBinding(createdAt, offer, request, false);
                if (role == Role.INVITEE && (!owner.equals(localRecord) || !Objects2.equal(request.deviceId, localDeviceId))) {
                    ErrorReporter.report("LOCAL_IDENTITY_MISMATCH", "Request is not owned by this installation", null);
                    return;
                }
            }
            if (record.capsuleBytes != null) {
                // The capsule must name the stored offer twice: by offer id and by offer digest.
                BootstrapCapsule capsule = (BootstrapCapsule) this.capsuleLazy.getValue();
                if (!capsule.offerId.equals(getOffer().offerId)) {
                    ErrorReporter.report("INVALID_DURABLE_STATE", "Capsule does not bind the stored offer", null);
                    return;
                }
                HexDigest capsuleOfferDigest = capsule.offerDigest;
                if (!capsuleOfferDigest.equals(BootstrapCodec.offerDigest(getOffer()))) {
                    ErrorReporter.report("INVALID_DURABLE_STATE", "Capsule does not bind the stored offer", null);
                    return;
                }
            }
            Transcript relation = getRelation();
            BootstrapEndpoint peerEndpoint = findPeerEndpoint();
            if (relation != null) {
                BootstrapTranscript transcript = relation.transcript;
                HexDigest relationId = relation.relation;
                if (control == null) {
                    ErrorReporter.report("INVALID_DURABLE_STATE", "Relation lacks durable control basis", null);
                    return;
                }
                List bases = control.relations;
                if (peerEndpoint == null) {
                    ErrorReporter.report("INVALID_DURABLE_STATE", "Relation lacks durable control basis", null);
                    return;
                }
                String peerDevice = peerEndpoint.deviceId;
                IdentityRecord peerRecord = peerEndpoint.identity.keys;
                // Exactly one control basis must exist and match this relation's id, transcript
                // digest, peer person and peer device.
                ReliabilityRelation basis = (ReliabilityRelation) ListUtil.singleOrNull(bases);
                if (basis == null || !basis.relationId.equals(relationId.value)) {
                    ErrorReporter.report("INVALID_DURABLE_STATE", "Control basis differs from bootstrap", null);
                    return;
                }
                String basisTranscriptDigest = basis.transcriptDigest;
                HexDigest transcriptDigest = transcript.transcriptDigest;
                if (!basisTranscriptDigest.equals(transcriptDigest.value) || !basis.peerPersonId.equals(peerRecord.personId.value) || !Objects2.equal(basis.peerDeviceId, peerDevice)) {
                    ErrorReporter.report("INVALID_DURABLE_STATE", "Control basis differs from bootstrap", null);
                    return;
                }
                String reviewHandle = record.reviewHandle;
                // A stored review handle must equal a fresh computeTranscriptDigest result. A null
                // handle is not checked.
                if (reviewHandle != null && !reviewHandle.equals(computeTranscriptDigest())) {
                    ErrorReporter.report("INVALID_DURABLE_STATE", "Review handle mismatch", null);
                    return;
                }
                if (accept != null) {
                    RelationEvent acceptEvent = Decoder.decodeEvent(accept);
                    if (acceptEvent.type != EventType.FRIEND_ACCEPT || !acceptEvent.relationId.equals(relationId) || !acceptEvent.transcriptDigest.equals(transcriptDigest)) {
                        ErrorReporter.report("INVALID_DURABLE_STATE", "Stored accept binding mismatch", null);
                        return;
                    }
                    // The inviter signs FRIEND_ACCEPT.
                    IdentityRecord signer = role == Role.INVITER ? localRecord : peerRecord;
                    IdentityRecord recipient = role == Role.INVITER ? peerRecord : localRecord;
                    HexDigest recipientPersonId = recipient.personId;
                    HexDigest signerPersonId = signer.personId;
                    RelationEndpoints endpoints;
                    if (role == Role.INVITER) {
                        HexDigest signerDigest = signer.identityDigest();
                        HexDigest recipientDigest = recipient.identityDigest();
                        endpoints = new RelationEndpoints(signerPersonId, signerDigest, this.localDeviceId, recipientPersonId, recipientDigest, peerEndpoint.deviceId);
                    } else {
                        HexDigest signerDigest = signer.identityDigest();
                        HexDigest recipientDigest = recipient.identityDigest();
                        endpoints = new RelationEndpoints(signerPersonId, signerDigest, peerEndpoint.deviceId, recipientPersonId, recipientDigest, this.localDeviceId);
                    }
                    // Besides the signature, the stored accept must list exactly this side's
                    // request digest, the same rule receiveRelationWire applies on arrival.
                    if (!acceptEvent.verifySignature(signer, recipient, endpoints) || !Objects2.equal(((AcceptPayload) acceptEvent.payload).requestDigests, ListFactory.mutableListOf(getRequest().requestDigest))) {
                        ErrorReporter.report("INVALID_DURABLE_STATE", "Stored accept is invalid", null);
                        return;
                    }
                }
                if (ack != null) {
                    RelationEvent ackEvent = Decoder.decodeEvent(ack);
                    if (accept == null) {
                        ErrorReporter.report("INVALID_DURABLE_STATE", "Stored ACK lacks accept", null);
                        return;
                    }
                    RelationEvent acceptEvent = Decoder.decodeEvent(accept);
                    // A stored ack needs a stored accept, and must match its relation, transcript,
                    // validUntil and acceptId, the rules receiveRelationWire enforces when the ack
                    // arrives.
                    if (ackEvent.type != EventType.RELATION_ACK || !ackEvent.relationId.equals(relationId) || !ackEvent.transcriptDigest.equals(transcriptDigest) || ackEvent.validUntil != acceptEvent.validUntil || !((AckPayload) ackEvent.payload).acceptId.equals(((AcceptPayload) acceptEvent.payload).acceptId)) {
                        ErrorReporter.report("INVALID_DURABLE_STATE", "Stored ACK binding mismatch", null);
                        return;
                    }
                    // The invitee signs RELATION_ACK.
                    IdentityRecord signer = role == Role.INVITEE ? localRecord : peerRecord;
                    IdentityRecord recipient = role == Role.INVITEE ? peerRecord : localRecord;
                    HexDigest recipientPersonId = recipient.personId;
                    HexDigest signerPersonId = signer.personId;
                    RelationEndpoints endpoints;
                    if (role == Role.INVITEE) {
                        HexDigest signerDigest = signer.identityDigest();
                        HexDigest recipientDigest = recipient.identityDigest();
                        endpoints = new RelationEndpoints(signerPersonId, signerDigest, this.localDeviceId, recipientPersonId, recipientDigest, peerEndpoint.deviceId);
                    } else {
                        HexDigest signerDigest = signer.identityDigest();
                        HexDigest recipientDigest = recipient.identityDigest();
                        endpoints = new RelationEndpoints(signerPersonId, signerDigest, peerEndpoint.deviceId, recipientPersonId, recipientDigest, this.localDeviceId);
                    }
                    if (!ackEvent.verifySignature(signer, recipient, endpoints)) {
                        ErrorReporter.report("INVALID_DURABLE_STATE", "Stored ACK signature mismatch", null);
                        return;
                    }
                }
                if (activation != null) {
                    if (ack == null) {
                        ErrorReporter.report("INVALID_DURABLE_STATE", "Activation lacks ACK", null);
                        return;
                    }
                    RelationEvent ackEvent = Decoder.decodeEvent(ack);
                    // An activation receipt needs an ack and must verify as the peer's receipt for
                    // that ack.
                    Decoder.verifiedReceipt(ProtocolUtil.parseSemanticReceipt(activation), ackEvent, peerRecord, peerEndpoint.deviceId, localRecord, this.localDeviceId);
                }
                Collection inbound = control.inboundReceipts;
                Collection unconfirmed = control.unconfirmedOutbound;
                List completed = control.completedOutbound;
                Collection outbox = control.outbox;
                ReliabilityRelation soleBasis = (ReliabilityRelation) ListUtil.single(bases);
                BasisState expectedBasisState;
                // Each phase fixes the basis state: ordinals 2 to 4 PENDING, 5 ACCEPT_SENT, 6 and
                // 7 ACTIVE. Ordinals 0 and 1 may not hold a relation at all.
                switch (phase.ordinal()) {
                    case 2:
                    case 3:
                    case 4:
                        expectedBasisState = BasisState.PENDING;
                        break;
                    case 5:
                        expectedBasisState = BasisState.ACCEPT_SENT;
                        break;
                    case 6:
                    case 7:
                        expectedBasisState = BasisState.ACTIVE;
                        break;
                    default:
                        ErrorReporter.report("INVALID_DURABLE_STATE", "Bootstrap phase cannot own a relation reducer", null);
                        return;
                }
                if (soleBasis.state != expectedBasisState) {
                    ErrorReporter.report("INVALID_DURABLE_STATE", "Bootstrap/reducer phase mismatch", null);
                    return;
                }
                RelationEvent acceptEvent = accept != null ? Decoder.decodeEvent(accept) : null;
                ReliableEvent acceptReliable;
                if (acceptEvent != null) {
                    if (role == Role.INVITER) {
                        // The inviter signed the accept, so it is rebuilt as outbound; the invitee
                        // rebuilds it as inbound. The ack below is mirrored the other way.
                        acceptReliable = Decoder.reliableOutbound(acceptEvent, localRecord, localDeviceId, peerRecord, peerDevice);
                    } else {
                        acceptReliable = Decoder.reliableInbound(acceptEvent, localRecord, localDeviceId, peerRecord, peerDevice);
                    }
                } else {
                    acceptReliable = null;
                }
                RelationEvent ackEvent = ack != null ? Decoder.decodeEvent(ack) : null;
                ReliableEvent ackReliable;
                if (ackEvent != null) {
                    if (role == Role.INVITEE) {
                        ackReliable = Decoder.reliableOutbound(ackEvent, localRecord, localDeviceId, peerRecord, peerDevice);
                    } else {
                        ackReliable = Decoder.reliableInbound(ackEvent, localRecord, localDeviceId, peerRecord, peerDevice);
                    }
                } else {
                    ackReliable = null;
                }
                // Unconfirmed entries are never allowed in bootstrap control, whatever the phase.
                if (!unconfirmed.isEmpty()) {
                    throwInvalidDurableState("bootstrap control can never be REMOTE_UNCONFIRMED");
                }
                ValuePair rolePhase = new ValuePair(role, phase);
                // The pre-control pairs (inviter with authenticated request or observed return,
                // invitee with committed request) must have empty outbox, inbound, completed and
                // unconfirmed lists.
                if (!HashUtil.equalsPair(Role.INVITER, SessionPhase.REQUEST_AUTHENTICATED, rolePhase) && !HashUtil.equalsPair(Role.INVITER, SessionPhase.RETURN_OBSERVED, rolePhase) && !HashUtil.equalsPair(Role.INVITEE, SessionPhase.REQUEST_COMMITTED, rolePhase)) {
                    if (HashUtil.equalsPair(Role.INVITER, SessionPhase.ACCEPT_COMMITTED, rolePhase)) {
                        if (acceptReliable == null) {
                            throwInvalidDurableState("ACCEPT_COMMITTED lacks exact ACCEPT");
                        }
                        // The inviter's accept may still be queued, or may be completed with an
                        // APPLIED receipt. No inbound event may exist yet, because the ack has not
                        // arrived.
                        requirePendingOrApplied(control, acceptReliable, "inviter ACCEPT must be pending or completed with exact APPLIED receipt");
                        if (!inbound.isEmpty()) {
                            throwInvalidDurableState("inviter ACCEPT_COMMITTED cannot contain inbound events");
                        }
                    } else if (HashUtil.equalsPair(Role.INVITER, SessionPhase.ACTIVE, rolePhase)) {
                        if (acceptReliable == null) {
                            throwInvalidDurableState("ACTIVE lacks exact ACCEPT");
                        }
                        if (ackReliable == null) {
                            throwInvalidDurableState("ACTIVE lacks exact ACK");
                        }
                        // An active inviter keeps its accept history and must hold the ack as its
                        // one inbound APPLIED entry.
                        requirePendingOrApplied(control, acceptReliable, "inviter ACTIVE must retain pending or exact APPLIED ACCEPT history");
                        requireInboundApplied(control, ackReliable, "inviter ACTIVE must contain exact inbound APPLIED ACK");
                    } else if (HashUtil.equalsPair(Role.INVITEE, SessionPhase.ACK_COMMITTED, rolePhase)) {
                        if (acceptReliable == null) {
                            throwInvalidDurableState("ACK_COMMITTED lacks exact ACCEPT");
                        }
                        if (ackReliable == null) {
                            throwInvalidDurableState("ACK_COMMITTED lacks exact ACK");
                        }
                        requireInboundApplied(control, acceptReliable, "invitee ACK_COMMITTED must contain exact inbound APPLIED ACCEPT");
                        // This is the shape receiveRelationWire leaves after an accept: the accept
                        // applied inbound, the ack as the lone outbox entry, and nothing
                        // completed.
                        if (!Objects2.equal(outbox, ListFactory.mutableListOf(ackReliable)) || !completed.isEmpty()) {
                            throwInvalidDurableState("invitee ACK_COMMITTED must contain exact ACK only in outbox");
                        }
                    } else {
                        if (!HashUtil.equalsPair(Role.INVITEE, SessionPhase.ACTIVE, rolePhase)) {
                            throwInvalidDurableState("role/phase cannot own this relation reducer");
                        }
                        if (acceptReliable == null) {
                            throwInvalidDurableState("ACTIVE lacks exact ACCEPT");
                        }
                        if (ackReliable == null) {
                            throwInvalidDurableState("ACTIVE lacks exact ACK");
                        }
                        requireInboundApplied(control, acceptReliable, "invitee ACTIVE must contain exact inbound APPLIED ACCEPT");
                        if (!outbox.isEmpty()) {
                            throwInvalidDurableState("invitee ACTIVE cannot retain ACK in outbox");
                        }
                        // An active invitee has an empty outbox and exactly one completed record:
                        // its ack with an APPLIED receipt. If that record is missing or different,
                        // the check above throws, so completedAck is non-null below.
                        ReceiptRecord completedAck = (ReceiptRecord) ListUtil.singleOrNull(completed);
                        if (!Objects2.equal(completedAck != null ? completedAck.event : null, ackReliable)) {
                            throwInvalidDurableState("invitee ACTIVE must contain exact completed APPLIED ACK");
                        }
                        if (completedAck.receipt.result != ReceiptResult.APPLIED) {
                            throwInvalidDurableState("invitee ACTIVE must contain exact completed APPLIED ACK");
                        }
                        if (activation == null) {
                            throwInvalidDurableState("invitee ACTIVE lacks activation receipt");
                        }
                        // The stored activation receipt must verify against the ack and equal the
                        // completed record's receipt exactly.
                        TerminalReceipt activationReceipt = Decoder.verifiedReceipt(ProtocolUtil.parseSemanticReceipt(activation), ackEvent, peerRecord, peerEndpoint.deviceId, localRecord, this.localDeviceId);
                        if (!completedAck.receipt.equals(activationReceipt) || activationReceipt.result != ReceiptResult.APPLIED) {
                            throwInvalidDurableState("activation receipt is not the exact completed ACK receipt");
                        }
                    }
                } else if (!outbox.isEmpty() || !inbound.isEmpty() || !completed.isEmpty() || !unconfirmed.isEmpty()) {
                    throwInvalidDurableState("pre-control phase contains an event");
                }
            } else if (control != null) {
                ErrorReporter.report("INVALID_DURABLE_STATE", "Control exists without relation", null);
                return;
            }
            // The cache is capped by clearing it wholesale. Example: with 64 fingerprints stored,
            // the next new one empties the map first and is then stored alone.
            if (verified.size() >= 64) {
                verified.clear();
            }
            // A fingerprint is recorded only when a run reaches this point, after every check has
            // passed.
            verified.put(fingerprint, Boolean.TRUE);
        } catch (Throwable th) {
            // Checked exceptions thrown by the streams or the digest escape unchanged through
            // rethrow.
            throw rethrow(th);
        }
    }

    public BootstrapReducer(Role inviteRole, String str, IdentityKeyPair identityKeyPair, String str2, BootstrapRecord bootstrapRecord, DurableReliabilityState durableReliabilityState) {
        // Uses a new SecureRandom and a clockMillis of 300000.
        this(inviteRole, str, identityKeyPair, str2, bootstrapRecord, durableReliabilityState, new SecureRandom(), 300000L);
    }

    /** Rethrows any throwable unchanged without declaring checked exceptions. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast to T does nothing at run time, so the throwable escapes as
        // it is. The RuntimeException return type lets callers write throw rethrow(th) to satisfy
        // the compiler.
        throw (T) thrown;
    }
}
