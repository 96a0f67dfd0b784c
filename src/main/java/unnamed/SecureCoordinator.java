package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The per-peer key coordinator under a live channel: it keeps one PeerLink per peer of the roster,
 * holding the 32-byte key stored for that peer, and seals data for a peer under that key. Links
 * live while the coordinator runs and admission holds; a link past its deadline, or of a peer that
 * left the roster, is closed and its key handed to the close callback.
 */
public final class SecureCoordinator implements SecretStore {
    /** A stored key is used for at most ten minutes before refresh retires it. */
    public static final long KEY_LIFETIME_NANOS = 600000000000L;

    public IdentityKeyPair keys;
    public List peerList;
    public RosterMessage roster;
    public byte[] routeSecret;
    public final Task admission;
    public final Task clock;
    public final ContentProfile profile;
    /** Links by peer id; PeerLink.isActive checks that it still maps to itself. */
    public final ConcurrentHashMap peers = new ConcurrentHashMap();
    public final AtomicBoolean running = new AtomicBoolean(true);
    /** Invoked once when the coordinator closes. */
    public volatile Task callback;
    /** Invoked with a peer id when a key for that peer is wanted but none is held. */
    public volatile Transform dispatcher;
    public volatile BinaryOperation onClosed;
    public volatile BinaryOperation onReset;
    public volatile ActionHandler onFailed;
    public final SecureRandom random = new SecureRandom();

    public SecureCoordinator(IdentityKeyPair keys, ArrayList peerList, RosterMessage roster, byte[] routeSecret, Task admission, Task clock, ContentProfile profile) {
        this.keys = keys;
        this.peerList = ListUtil.snapshot(peerList);
        this.roster = roster;
        this.routeSecret = Arrays.copyOf(routeSecret, routeSecret.length);
        this.admission = admission;
        this.clock = clock;
        this.profile = profile;
    }

    /**
     * Registers the callbacks: closed(peerId, key) when a link closes, reset(peerId, key) when its
     * key is dropped, failed(coordinator, peerId, error) when a callback fails. Both keys handed on
     * are copies the callee may wipe.
     */
    @Override
    public final void handshake(BinaryOperation closed, BinaryOperation reset, ActionHandler failed) {
        this.onClosed = closed;
        this.onReset = reset;
        this.onFailed = failed;
    }

    public final boolean isPeer(String peerId) {
        for (Object peer : this.peerList) {
            if (((IdentityRecord) peer).personId.value.equals(peerId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isReady() {
        return this.running.get() && ((Boolean) this.admission.get()).booleanValue();
    }

    /**
     * Stores the key agreed with peerId. A link reserved for it (active, not yet ready) is filled
     * in place, so its reservation stays valid; otherwise a new link replaces (and closes) any
     * earlier one.
     */
    public final void storeKey(String peerId, byte[] key) {
        if (!isReady() || !isPeer(peerId) || key.length != 32) {
            ThrowHelpers.throwIllegalState("Check failed.");
            return;
        }
        PeerLink current = (PeerLink) this.peers.get(peerId);
        boolean reserved = current != null && !current.ready && current.payload == null && current.isActive();
        PeerLink link = reserved ? current : new PeerLink(this, peerId, null);
        link.payload = Arrays.copyOf(key, key.length);
        link.startedAt = ((Number) this.clock.invoke()).longValue();
        link.deadline = link.startedAt + KEY_LIFETIME_NANOS;
        link.ready = true;
        if (!reserved) {
            PeerLink old = (PeerLink) this.peers.put(peerId, link);
            if (old != null) {
                closeLink(old);
            }
        }
    }

    /**
     * Reserves the link for peerId before its key is agreed, replacing (and closing) any earlier
     * link. The link is not ready until storeKey fills it; its buffer is the reservation a key
     * holder later checks the link against.
     */
    public final ChannelRegistry reserve(String peerId) {
        if (!isReady() || !isPeer(peerId)) {
            ThrowHelpers.throwIllegalState("Check failed.");
            return null;
        }
        PeerLink link = new PeerLink(this, peerId, null);
        PeerLink old = (PeerLink) this.peers.put(peerId, link);
        if (old != null) {
            closeLink(old);
        }
        return link.buffer;
    }

    /** The key held for peerId while its link is ready and active, else null. */
    public final CertificateBase findSession(String peerId) {
        PeerLink link = (PeerLink) this.peers.get(peerId);
        if (link == null || !link.ready || !link.isActive()) {
            return null;
        }
        byte[] key = link.payload;
        if (key == null) {
            return null;
        }
        CertificateBase session = new CertificateBase(1);
        session.session = link;
        session.payload = Arrays.copyOf(key, key.length);
        return session;
    }

    @Override
    public final SharedSecret openSession(String peerId) {
        PeerLink link = (PeerLink) this.peers.get(peerId);
        if (link == null) {
            Transform dispatcher = this.dispatcher;
            if (dispatcher != null && isReady() && isPeer(peerId)) {
                dispatcher.transform(peerId);
            }
            Failures.raise(CloseReason.PEER_UNAVAILABLE);
        }
        return link.buildPayload();
    }

    /**
     * Seals data for peerId under the link key: a 12-byte nonce, then AES-GCM ciphertext whose
     * associated data binds the sender, the receiver and the route secret's digest.
     */
    @Override
    public final byte[] wrapPayload(String peerId, SharedSecret secret, byte[] data, Task allowed) {
        try {
            if (!((Boolean) allowed.invoke()).booleanValue() || !((Boolean) secret.identity.invoke()).booleanValue()) {
                throw new LoopbackTransportException(CloseReason.REVOKED);
            }
            PeerLink link = (PeerLink) this.peers.get(peerId);
            if (link == null || !link.isActive()) {
                throw new LoopbackTransportException(CloseReason.PEER_UNAVAILABLE);
            }
            byte[] key = secret.getSecret();
            try {
                byte[] nonce = new byte[12];
                this.random.nextBytes(nonce);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(this.keys.identity.personId.value.getBytes(StandardCharsets.UTF_8));
                digest.update((byte) 0);
                digest.update(peerId.getBytes(StandardCharsets.UTF_8));
                digest.update((byte) 0);
                digest.update(this.routeSecret);
                cipher.updateAAD(digest.digest());
                byte[] sealed = cipher.doFinal(data);
                byte[] out = Arrays.copyOf(nonce, nonce.length + sealed.length);
                System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
                return out;
            } finally {
                Arrays.fill(key, (byte) 0);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes a new identity, roster and route secret; links of peers no longer listed close. */
    @Override
    public final void sendBatch(IdentityRecord identity, ArrayList peerList, RosterMessage roster, byte[] routeSecret) {
        if (!identity.personId.value.equals(this.keys.identity.personId.value)) {
            ThrowHelpers.throwIllegalState("Check failed.");
            return;
        }
        this.peerList = ListUtil.snapshot(peerList);
        this.roster = roster;
        byte[] old = this.routeSecret;
        this.routeSecret = Arrays.copyOf(routeSecret, routeSecret.length);
        Arrays.fill(old, (byte) 0);
        for (PeerLink link : (List<PeerLink>) ListUtil.snapshot(this.peers.values())) {
            if (!isPeer(link.peerId)) {
                closeSession(link);
            }
        }
    }

    /** Closes links past their deadline and asks the dispatcher for peers without a ready link. */
    public final void refresh() {
        if (!isReady()) {
            return;
        }
        long now = ((Number) this.clock.invoke()).longValue();
        for (PeerLink link : (List<PeerLink>) ListUtil.snapshot(this.peers.values())) {
            if (!link.isActive() || (link.ready && now - link.deadline >= 0)) {
                closeSession(link);
            }
        }
        Transform dispatcher = this.dispatcher;
        if (dispatcher != null) {
            for (Object peer : this.peerList) {
                String peerId = ((IdentityRecord) peer).personId.value;
                PeerLink link = (PeerLink) this.peers.get(peerId);
                if (link == null || !link.ready) {
                    dispatcher.transform(peerId);
                }
            }
        }
    }

    /** The route a stream was opened on; set once per opening, while the coordinator runs. */
    public volatile byte[] attachedRoute;

    /** Attaches the coordinator to the route a stream opens on; fails once it is closed. */
    public final void attachResource(byte[] routeId) {
        if (!this.running.get()) {
            ThrowHelpers.throwIllegalState("Check failed.");
        }
        this.attachedRoute = Arrays.copyOf(routeId, routeId.length);
    }

    /** Closes the link if it is still the one held for its peer. */
    public final void closeSession(PeerLink link) {
        if (this.peers.remove(link.peerId, link)) {
            closeLink(link);
        }
    }

    /** Drops every held key; the links stay but are no longer ready. */
    public final void reset() {
        for (PeerLink link : (List<PeerLink>) ListUtil.snapshot(this.peers.values())) {
            byte[] key = link.payload;
            link.ready = false;
            link.payload = null;
            if (key != null) {
                notify(this.onReset, link.peerId, key);
            }
        }
    }

    private void closeLink(PeerLink link) {
        if (!link.closed.compareAndSet(false, true)) {
            return;
        }
        link.open.set(false);
        link.ready = false;
        byte[] key = link.payload;
        link.payload = null;
        if (link.transport != null) {
            link.transport.close();
        }
        if (key != null) {
            notify(this.onClosed, link.peerId, key);
        }
    }

    private void notify(BinaryOperation target, String peerId, byte[] key) {
        try {
            if (target != null) {
                target.invoke(peerId, Arrays.copyOf(key, key.length));
            }
        } catch (RuntimeException e) {
            ActionHandler failed = this.onFailed;
            if (failed == null) {
                throw e;
            }
            failed.invoke(this, peerId, e);
        } finally {
            Arrays.fill(key, (byte) 0);
        }
    }

    @Override
    public final void close() {
        if (!this.running.compareAndSet(true, false)) {
            return;
        }
        for (PeerLink link : (List<PeerLink>) ListUtil.snapshot(this.peers.values())) {
            closeSession(link);
        }
        Arrays.fill(this.routeSecret, (byte) 0);
        Task callback = this.callback;
        if (callback != null) {
            callback.invoke();
        }
    }
}
