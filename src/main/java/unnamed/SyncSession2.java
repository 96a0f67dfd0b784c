package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One meeting session between this device and a peer: its key and id, the side it plays (mode 0
 * or 1) and its phase, the invitation and introductions exchanged, the trackers and stores it
 * writes to, and the meeting it shows. Calls that change it hold its monitor; once closed it
 * takes no more work.
 */
public final class SyncSession2 implements AutoCloseable {
    public final String key;
    public final String id;
    public final int mode;
    public final MeetingInvitation2 config;
    public final MeetingIntroduction localPairing;
    public final SecureSession3 tracker;
    public final SessionState4 retryLimits;
    public final SecureVault vault;
    public final Store localStorage;
    public final Store store;
    public final SecureWireSession wireSession;
    public final Route localRoute;
    public final Map timings = new LinkedHashMap();
    /** The evidence the bootstrap exchange has committed, as the review steps read it. */
    public final EvidenceSource evidenceSource = new EvidenceSource();
    /** This device's own introduction (the local pairing), over which consents are signed. */
    public final MeetingIntroduction identity;
    /** The account the session runs under (its wire session's), null for a session without one. */
    public final ExistingAccount account;
    /** The lease on the session's identity keys that the vault is opened under; closing the session ends it. */
    public final AccountLiveLease closeGuard;
    /**
     * What a route seal reads of the session: its wall clock (milliseconds), its route state (the
     * local route) and the resources it keeps its seal sequence in (the local store).
     */
    public final EpochClock clock = new NoopSupplier(30);
    /** Runs the session's transfer steps, each bounded by the service's response timeout. */
    public final SessionExecutor executor = new SessionExecutor();
    public final Route routeState;
    public final Store resources;
    /**
     * The offer and transport sides of the meeting, whose keys open the bundles the peer seals;
     * set once the offer is made or taken and the transport is up, null before.
     */
    public volatile MeetingOfferState offerState;
    public volatile MeetingTransportState transportState;
    /** This side's bootstrap exchange as it stands: the offer made or taken, then the request. */
    public volatile BootstrapReducer bootstrap;
    public int phase;
    /** The invitee's return link (its capsule link), which its QR shows for the inviter to read. */
    public volatile String returnLink;
    /** The last sequence read from the peer's mailbox. */
    public long cursor;
    public MeetingIntroduction introduction;
    public String meetingId;
    public String topic;
    public boolean archived;
    public volatile boolean closed;

    public SyncSession2(String key, String id, int mode, MeetingInvitation2 config, MeetingIntroduction localPairing,
                        SecureSession3 tracker, SessionState4 retryLimits, SecureVault vault, Store localStorage, Store store,
                        SecureWireSession wireSession, Route localRoute) {
        this.key = key;
        this.id = id;
        this.meetingId = id;
        this.mode = mode;
        this.config = config;
        this.localPairing = localPairing;
        this.identity = localPairing;
        this.account = wireSession != null ? wireSession.sessionAccount : null;
        this.closeGuard = new AccountLiveLease(wireSession != null ? wireSession.identityKeys : null);
        this.tracker = tracker;
        this.retryLimits = retryLimits;
        this.vault = vault;
        this.localStorage = localStorage;
        this.store = store;
        this.wireSession = wireSession;
        this.localRoute = localRoute;
        this.routeState = localRoute;
        this.resources = localStorage;
    }

    /** Fails once the session is closed. */
    public final void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Session closed");
        }
    }

    /**
     * The steps of saving an index connection (IndexProofTask): the peer must be the one this
     * session introduced for the evidence, relationId the committed relation's id, and the stored
     * remote proof the peer's own; committing stores this device's proof as the local proof.
     */
    public final synchronized void verifyMembership(MeetingIntroduction peer, String relationId, CommittedEvidence evidence) {
        ProtocolCodecs.ensure(introductionFor(evidence) == peer && evidence.relation != null && relationId.equals(evidence.relation.relation.value), ErrorCode2.INVALID_STATE);
    }

    public final synchronized void verifyRemoteProof(MeetingIntroduction peer, CommittedEvidence evidence) {
        byte[] remote = localStorage.readSecret("remote-proof");
        try {
            ProtocolCodecs.ensure(introductionFor(evidence) == peer && remote != null && peer.proof != null && java.security.MessageDigest.isEqual(remote, peer.proof), ErrorCode2.INVALID_STATE);
        } finally {
            if (remote != null) {
                java.util.Arrays.fill(remote, (byte) 0);
            }
        }
    }

    public final synchronized void commitLocalProof(MeetingIntroduction peer, CommittedEvidence evidence) {
        checkOpen();
        ProtocolCodecs.ensure(introductionFor(evidence) == peer && identity.proof != null, ErrorCode2.INVALID_STATE);
        if (!localStorage.contains("local-proof")) {
            localStorage.put("local-proof", identity.proof);
        }
    }

    /** Readies the session for a publication: it must still be open. */
    public final synchronized void prepare() {
        checkOpen();
    }

    /** Fails unless the caller holds the session's monitor and the session is open. */
    public final void checkLocked() {
        if (!Thread.holdsLock(this)) {
            throw new IllegalStateException("Check failed.");
        }
        checkOpen();
    }

    /**
     * The meeting as it stands: phase 0 waits for the peer, 1 needs the user's review, 2 is
     * connecting and 3 connected; a closed session, or any other phase, has expired. A meeting
     * waiting with its invitation ready is recording: its QR and link may be shown.
     */
    public final synchronized MeetingSnapshot snapshot() {
        PeerState[] states = PeerState.values();
        PeerState state = closed || phase < 0 || phase >= PeerState.EXPIRED.ordinal() ? PeerState.EXPIRED : states[phase];
        // An inviter's notes are the review handle of the return it has read, which its confirmation names;
        // an invitee's are its own transcript digest, which its code comes from.
        String review = bootstrap == null ? null : mode == 0 ? bootstrap.state.reviewHandle : bootstrap.computeTranscriptDigest();
        return new MeetingSnapshot(meetingId != null ? meetingId : id, state, null, null, pendingMessage() != null, false, topic, false, 0L,
                state == PeerState.CONNECTED, state == PeerState.EXPIRED, review, archived);
    }

    /**
     * The link still waiting for the peer: set while the session is open in phase 0 (waiting for
     * the peer), the invitation for the inviter and the return link for the invitee, null once the
     * peer has joined or the session closed.
     */
    public final synchronized String pendingMessage() {
        return !closed && phase == 0 && config != null ? (mode == 1 ? returnLink : config.link) : null;
    }

    /**
     * Runs one step of the bootstrap exchange on this side's reducer, keeps the evidence it has
     * committed, and puts what it sends, the relation events and receipts, into the peer's mailbox
     * (mode 0 writes A to B, mode 1 B to A). Once the relation is active the peer is saved and the
     * inviter's meeting is connected; the invitee's then needs the user's review.
     */
    public final synchronized void reply(InviteAction action) {
        checkOpen();
        PortTransition next = (PortTransition) new ControlAuth(null, bootstrap, action, ((Number) WallClock.INSTANCE.get()).longValue()).invoke();
        bootstrap = next.next;
        evidenceSource.set(bootstrap.collectOutgoing());
        for (Object item : next.result.outgoing) {
            OutboundArtifact artifact = (OutboundArtifact) item;
            if (artifact.kind != WireType.EXTERNAL_LINK) {
                tracker.putItem(retryLimits, mode, artifact.content, ProtocolCodecs.randomBytes(16));
            }
        }
        if (bootstrap.state.phase == SessionPhase.ACTIVE && phase == 2) {
            saveContact();
            phase = mode == 0 ? 3 : 1;
        }
    }

    /**
     * The peer becomes a contact once the relation is active: its account is pinned with the
     * relation (SecureVault.createRecord), its proof kept as the remote proof, and the connection
     * saved in the account's meeting index (IndexProofTask), where the people page reads it.
     */
    public final synchronized void saveContact() {
        MeetingIntroduction peer = introduction;
        CommittedEvidence evidence = evidenceSource.get();
        vault.createRecord(peer.contact.signerKey.identityRecord.personId.hex, IdentityRecoveryCodec.serializeAccountDescriptor(peer.descriptor),
                peer.contact.encoded(), evidence.relation.relation.toByteArray(), tracker.logger.reporter, closeGuard, 0L);
        localStorage.put("remote-proof", peer.proof);
        new IndexProofTask(this, peer, evidence, 2).call();
    }

    /**
     * Seals data for the peer with the given key under the route, tagged with its purpose (0 for
     * the pairing key, 1 for the stored local proof). The sealing runs as a traced route step.
     */
    public final byte[] sealPayload(byte[] data, int purpose, byte[] key, Route route) {
        return (byte[]) new CallbackDispatcher(this, route, key, 2).invoke(data, Integer.valueOf(purpose));
    }

    /**
     * The peer's introduction behind the committed evidence: this session's, once the peer has
     * introduced itself; null with no evidence or no introduction yet.
     */
    public final synchronized MeetingIntroduction introductionFor(CommittedEvidence evidence) {
        return evidence != null ? introduction : null;
    }

    /**
     * Whether the consent with the peer still waits for its renewal: the peer is not pinned as a
     * contact yet, or the consent upgrade marker is still stored.
     */
    public final boolean isRenewalPending(AccountContactPin pin) {
        return pin == null || localStorage.hasFlag("upgrade-consent");
    }

    /** The peer's fingerprint: the hex digest of its account key, as contacts and renewals name it. */
    public static String fingerprintOf(MeetingIntroduction peer) {
        return ByteArrays.joinToString(peer.descriptor.keyOne.digest(), new HexDigitTransform(0));
    }

    /**
     * The renewal binding for the peer: its fingerprint and certificate epoch, the digests of the
     * two keys and of the committed ack, the peer's descriptor and certificate.
     */
    public final synchronized ContactRenewalBinding renewalFor(MeetingIntroduction peer, CommittedEvidence evidence) {
        checkLocked();
        byte[] ack = evidence.ackBytes != null ? evidence.ackBytes : new byte[0];
        return new ContactRenewalBinding(fingerprintOf(peer), peer.contact.epoch, ProtocolCodecs.sha256Of(identity.keyBytes()),
                ProtocolCodecs.sha256Of(peer.keyBytes()), ProtocolCodecs.sha256Of(ack),
                IdentityRecoveryCodec.serializeAccountDescriptor(peer.descriptor), peer.contact.encoded());
    }

    /**
     * The renewal stored for the peer: null when none was stored, else the binding for the peer
     * and evidence, which must encode to the stored one.
     */
    public final synchronized ContactRenewalBinding loadRenewal(MeetingIntroduction peer, CommittedEvidence evidence) {
        byte[] stored = store.get("contact-renewal");
        if (stored == null) {
            return null;
        }
        ContactRenewalBinding binding = renewalFor(peer, evidence);
        ProtocolCodecs.ensure(java.util.Arrays.equals(binding.encode(), stored), ErrorCode2.AUTHORITY_CHANGED);
        return binding;
    }

    /**
     * Resumes the meeting with the stored resume token: the token is kept and the session connects.
     * A reviewed meeting's token is its review handle: the inviter confirms that review and its
     * accept goes to the peer.
     */
    public final synchronized MeetingSnapshot resume(String token) {
        checkLocked();
        store.put("resume-token", ProtocolCodecs.utf8(token));
        phase = 2;
        if (bootstrap != null) {
            reply(new ConfirmAndReplyAction(token));
        }
        return snapshot();
    }

    /**
     * Certifies the peer behind committed evidence: the certificate's subject is the peer (its
     * fingerprint, device name, this session's key and the peer's key in hex), its payload the
     * peer's device certificate and its signature the peer's proof.
     */
    public final synchronized CertificateBase certify(MeetingIntroduction peer, CommittedEvidence evidence) {
        checkLocked();
        long now = System.currentTimeMillis();
        String name = peer.contact.deviceName != null ? peer.contact.deviceName : "";
        CertificateBase certificate = new CertificateBase(0);
        certificate.subject = new Peer(now, now, fingerprintOf(peer), name, key,
                ByteArrays.joinToString(peer.keyBytes(), new HexDigitTransform(0)));
        certificate.payload = peer.contact.encoded();
        certificate.signature = peer.proof;
        return certificate;
    }

    /** Takes the certified peer as this session's introduction; the session connects, as a renewal or not. */
    public final synchronized void apply(MeetingIntroduction peer, CertificateBase certificate, boolean renewal) {
        checkLocked();
        ProtocolCodecs.ensure(((Peer) certificate.subject).id.equals(fingerprintOf(peer)), ErrorCode2.INVALID_STATE);
        introduction = peer;
        archived = renewal;
        phase = 2;
    }

    /** Whether the consent with the peer named by fingerprint still needs its upgrade marker. */
    public final boolean needsConsentUpgrade(MeetingIntroduction peer, String fingerprint) {
        return fingerprintOf(peer).equals(fingerprint) && !localStorage.hasFlag("upgrade-consent") && !store.hasFlag("upgrade-consent");
    }

    /** The consent stored for the peer; fails when none is stored. */
    public final synchronized ConsentRecord loadConsentRecord(MeetingIntroduction peer, CommittedEvidence evidence) {
        checkLocked();
        byte[] consent = store.get("consent");
        ProtocolCodecs.ensure(evidence != null && consent != null, ErrorCode2.INVALID_STATE);
        return new ConsentRecord(new Contact(fingerprintOf(peer), peer.contact.deviceName), consent);
    }

    /**
     * Checks that the consent record names the peer, that the peer's device certificate belongs to
     * its account descriptor, and that the renewal flag matches the session's.
     */
    public final void verifyAuthority(MeetingIntroduction peer, ConsentRecord record, boolean renewal) {
        ProtocolCodecs.ensure(record.payload.fingerprint.equals(fingerprintOf(peer)) && renewal == archived, ErrorCode2.INVALID_STATE);
        IdentityRecoveryCodec.parseDeviceEpochCertificate(peer.contact.encoded(), peer.descriptor);
    }

    /**
     * Sends the stored consent to the peer's mailbox (mode 0 writes A to B, mode 1 B to A) and
     * marks the meeting connected. A relay rejection propagates.
     */
    public final synchronized void flush() {
        checkLocked();
        byte[] consent = store.get("consent");
        if (consent != null) {
            // The consent bytes as the item, under a fresh 16-byte nonce.
            byte[] nonce = new byte[16];
            new java.security.SecureRandom().nextBytes(nonce);
            tracker.putItem(retryLimits, mode, consent, nonce);
        }
        phase = 3;
    }

    /** A retryable relay rejection leaves the meeting connecting, for a later flush; any other is rethrown. */
    public final synchronized void handleRetryable(RelayRejectedException e) {
        if (!e.retryable) {
            throw e;
        }
        phase = 2;
    }

    @Override
    public final synchronized void close() {
        closed = true;
        closeGuard.close();
    }

    @Override
    public final String toString() {
        return "SyncSession2(REDACTED)";
    }
}
