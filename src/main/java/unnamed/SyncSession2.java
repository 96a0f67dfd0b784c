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
    public int phase;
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
        this.mode = mode;
        this.config = config;
        this.localPairing = localPairing;
        this.tracker = tracker;
        this.retryLimits = retryLimits;
        this.vault = vault;
        this.localStorage = localStorage;
        this.store = store;
        this.wireSession = wireSession;
        this.localRoute = localRoute;
    }

    /** Fails once the session is closed. */
    public final void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Session closed");
        }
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
     * connecting and 3 connected; a closed session, or any other phase, has expired.
     */
    public final synchronized MeetingSnapshot snapshot() {
        PeerState[] states = PeerState.values();
        PeerState state = closed || phase < 0 || phase >= PeerState.EXPIRED.ordinal() ? PeerState.EXPIRED : states[phase];
        return new MeetingSnapshot(meetingId != null ? meetingId : id, state, null, null, false, false, topic, false, 0L,
                state == PeerState.CONNECTED, state == PeerState.EXPIRED, null, archived);
    }

    /**
     * The invitation link still waiting for the peer: set while the session is open in phase 0
     * (waiting for the peer), null once the peer has joined or the session closed.
     */
    public final synchronized String pendingMessage() {
        return !closed && phase == 0 && config != null ? config.link : null;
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

    @Override
    public final synchronized void close() {
        closed = true;
    }

    @Override
    public final String toString() {
        return "SyncSession2(REDACTED)";
    }
}
