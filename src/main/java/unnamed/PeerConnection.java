package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One connection attempt to a known peer, tied to the owner's epoch at creation. It stops counting
 * as ready once that epoch changes or another connection takes over its path.
 */
public final class PeerConnection {
    public final AppSession owner;

    public final SocialKnownContact peerInfo;

    public final Entry remoteInfo;

    /** The public conversation the peer's table frames come on, once open. */
    public volatile ConnectionLossReason publicConversation;

    public final byte[] localKey;

    public final byte[] remoteKey;

    public final Key5 binding;

    public final OwnerRef policy;

    public final Task ownerCheck;

    public final long startEpoch;

    /** The repository generation when this connection was made; a later key store makes it stale. */
    public final long streamKey;

    public final long createdNanos;

    public final SessionKeyHolder pendingQueue;

    public final Peer key;

    public TunnelSession pump;

    public volatile ControlSession session;

    public volatile String localId;

    public volatile String remoteId;

    public volatile long lastRequestId = -1;

    public volatile long lastAttemptNanos;

    public volatile long lastAckNanos;

    public volatile boolean stopped;

    public volatile boolean closed;
    /** The control connection this peer currently runs over, once one is open. */
    public volatile ConnectionRef connection;
    /** When that connection was opened (ms), taken over once the peer is set up on it. */
    public volatile long openedAt;
    /** The session generation the peer was set up under; -1 marks it out of date. */
    public volatile long generation = -1L;

    public PeerConnection(
            AppSession owner,
            SocialKnownContact peerInfo,
            Entry remoteInfo,
            byte[] localKey,
            byte[] remoteKey,
            Key5 binding,
            OwnerRef policy
    ) {
        this.owner = owner;
        this.peerInfo = peerInfo;
        this.remoteInfo = remoteInfo;
        this.localKey = localKey;
        this.remoteKey = remoteKey;
        this.binding = binding;
        this.policy = policy;
        // This check is captured once and then evaluated again on every isOwnerAvailable call.
        this.ownerCheck = owner.activeCheck(peerInfo.serviceId);
        // This is a snapshot. isOwnerAvailable compares it with the live epoch, so the instance is
        // unavailable whenever the two differ.
        this.startEpoch = owner.epoch.get();
        this.streamKey = owner.repositoryGeneration.get();
        this.createdNanos = System.nanoTime();
        this.pendingQueue = new SessionKeyHolder(7);
        this.key = new Peer(
                owner.socialTable.localEntry.epoch,
                remoteInfo.epoch,
                peerInfo.relationId,
                owner.socialTable.localEntry.deviceId,
                peerInfo.accountId,
                peerInfo.serviceId
        );
    }

    /**
     * Checks run in this order: local flags, path ownership, binding, then policy offer. A missing
     * relay, coordinator or pairing always yields false, never true.
     */
    public final boolean isReady() {
        if (stopped || !isOwnerAvailable()) {
            return false;
        }
        // Only the instance registered under the peer's path counts. A replaced connection reports
        // not ready even though it was never stopped.
        if (owner.connections.get(ProtocolCodec.pathOf(peerInfo)) != this) {
            return false;
        }
        Key5 activeBinding = binding;
        if (activeBinding != null) {
            NotifyRouter relay = owner.notifyRouter;
            if (relay != null) {
                RelationCoordinator relation = relay.coordinator;
                if (relation == null || !relation.isActive(activeBinding)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        // A policy needs its owner session to be known, not pending and ready, and it must hold a
        // live offer for this decision.
        OwnerRef decision = policy;
        if (decision != null) {
            NotifyRouter relay = owner.notifyRouter;
            if (relay == null) {
                return false;
            }
            if (!relay.pendingKeys.contains(decision.ref.ownerId)) {
                Lane session = (Lane) relay.originSessions.get(decision.ref.ownerId);
                if (session != null && relay.isSessionReady(session)) {
                    PairCoordinator source = session.pairing;
                    if (source == null) {
                        return false;
                    }
                    // The offer is read once outside the lock and again inside it. It only counts
                    // if the map still holds the same object, so an offer replaced in between
                    // reads as not accepted.
                    StopFlag response = (StopFlag) source.pendingOffers.get(decision);
                    boolean accepted = false;
                    if (response != null) {
                        synchronized (response) {
                            boolean sameResponse = source.pendingOffers.get(decision) == response;
                            // A closed response is accepted without the validity, OPENING and
                            // deadline checks. Otherwise all three must hold, and the deadline is
                            // exclusive: a clock equal to the deadline fails.
                            accepted = sameResponse
                                    && source.running
                                    && decision.ref.generation == source.generation
                                    && (response.closed
                                    || (source.isOfferValid(decision)
                                    && source.leaseStore.stateOf(decision) == RelationState.OPENING
                                    && ((Number) source.clock.get()).longValue() < decision.deadline));
                        }
                    }
                    if (!accepted) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /** Whether this connection is still allowed to carry traffic: the same checks as isReady. */
    public final boolean isActive() {
        return isReady();
    }

    /** Whether this attempt still belongs to the owner's current lifecycle: not closed, owner running at the same epoch. */
    public final boolean lifecycleCurrent() {
        return !closed && isOwnerAvailable();
    }

    /**
     * Zeroes both arrays in place, so any other holder of the same arrays also sees zeros. Null
     * arrays are skipped, and a second call has no further effect.
     */
    public final void wipeKeys() {
        if (localKey != null) {
            Arrays.fill(localKey, 0, localKey.length, (byte) 0x00);
        }
        if (remoteKey != null) {
            Arrays.fill(remoteKey, 0, remoteKey.length, (byte) 0x00);
        }
    }

    /** Ends this attempt for good: it stops counting as ready and both keys are wiped. */
    public final void close() {
        stopped = true;
        closed = true;
        wipeKeys();
    }

    // The sealed notify copy waiting to go to this peer, and the key it was sealed to.
    public volatile byte[] pendingCopy;
    public volatile String copyKey;

    /** Takes a private copy of a sealed notify binding for this peer; the caller may wipe its own. */
    public final void acceptCopy(byte[] sealed) {
        if (stopped || closed) {
            throw new IllegalStateException("Check failed.");
        }
        pendingCopy = java.util.Arrays.copyOf(sealed, sealed.length);
    }

    /** Starts the pump that carries the pending copy sealed to keyHex to the peer. */
    public final void startWorker(String keyHex) {
        copyKey = keyHex;
        getPump().open();
    }

    /**
     * Throws instead of returning null when pump was never assigned.
     */
    public final TunnelSession getPump() {
        TunnelSession value = pump;
        if (value != null) {
            return value;
        }
        Objects2.throwUninitialized("pump");
        // This line is reached only if throwUninitialized returns, and it then throws a
        // NullPointerException.
        throw null;
    }

    /**
     * The cast expects ownerCheck to yield a Boolean. A null result fails unboxing with a
     * NullPointerException.
     */
    public final boolean isOwnerAvailable() {
        return owner.isRunning()
                && (boolean) ownerCheck.get()
                && owner.epoch.get() == startEpoch;
    }

    // True while the peer is still listed with the same epoch, service and key material.
    public final boolean isPeerListed() {
        SocialTableManager table = owner.socialTable;
        // Readiness is checked first, so a stopped or displaced connection is never reported as
        // listed.
        if (!isReady()) {
            return false;
        }
        ArrayList<SocialKnownContact> peers = table.listRecords();
        if (peers.isEmpty()) {
            return false;
        }
        boolean found = false;
        for (SocialKnownContact candidate : peers) {
            // Only the first record equal to peerInfo is examined. The loop ends after it whether
            // or not it matches.
            if (!Objects2.areEqual(candidate, peerInfo)) {
                continue;
            }
            // The participant is looked up by account rather than taken from the record. If there
            // is none, the result stays false.
            Entry participant = table.findParticipant(peerInfo.accountId);
            if (participant == null) {
                break;
            }
            // Descriptor and certificate are compared by their serialized bytes, not by object
            // identity.
            found = participant.epoch == remoteInfo.epoch
                    && Arrays.equals(participant.key, remoteInfo.key)
                    && Arrays.equals(IdentityRecoveryCodec.serializeAccountDescriptor(participant.descriptor),
                    IdentityRecoveryCodec.serializeAccountDescriptor(remoteInfo.descriptor))
                    && Arrays.equals(IdentityRecoveryCodec.serializeDeviceEpochCertificate(participant.certificate),
                    IdentityRecoveryCodec.serializeDeviceEpochCertificate(remoteInfo.certificate));
            break;
        }
        return found;
    }
}
