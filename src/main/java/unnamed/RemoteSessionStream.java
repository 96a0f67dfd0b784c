/*
 * Adapts one keyed secure session to CipherKeyHolder. Every method fetches the SecureCoordinator
 * from storage.legacyData() anew and acts on the entry for key. getKeyInfo wraps a found session
 * with guard. close ends the peer only if it still belongs to lease. setKey stores key material
 * and notifies owner.
 */
package unnamed;

public final class RemoteSessionStream implements CipherKeyHolder {
    public final PumpSession guard;
    public final LiveTableHandle storage;
    public final String key;
    public final AppSession owner;
    public final ChannelRegistry lease;

    public RemoteSessionStream(PumpSession pumpBindingManager, LiveTableHandle sessionSlot, String backendNodeId, AppSession rootActivity, ChannelRegistry token) {
        this.guard = pumpBindingManager;
        this.storage = sessionSlot;
        this.key = backendNodeId;
        this.owner = rootActivity;
        this.lease = token;
    }

    @Override // unnamed.CipherKeyHolder
    public final StreamChunk getKeyInfo() {
        // Returns null when the coordinator has no session under key; otherwise the payload is
        // paired with a Condition built from guard and that session.
        CertificateBase handshakeSession = ((SecureCoordinator) this.storage.legacyData().closeable).findSession(this.key);
        if (handshakeSession != null) {
            byte[] payload = (byte[]) handshakeSession.payload;
            Condition condition = new Condition(this.guard, handshakeSession, 4);
            return new StreamChunk(condition, payload);
        }
        return null;
    }

    @Override // unnamed.CipherKeyHolder
    public final void reset() {
        ((SecureCoordinator) this.storage.legacyData().closeable).reset();
    }

    @Override // unnamed.CipherKeyHolder
    public final void close() {
        SecureSessionBundle sessionBundle = this.storage.legacyData();
        ChannelRegistry expectedHandshake = this.lease;
        expectedHandshake.getClass();
        SecureCoordinator security = (SecureCoordinator) sessionBundle.closeable;
        security.getClass();
        PeerLink existingSession = (PeerLink) security.peers.get(this.key);
        if (existingSession != null) {
            // Identity comparison: a peer under the same key whose buffer is a different registry
            // is left open.
            if (!(existingSession.buffer == expectedHandshake)) {
                existingSession = null;
            }
            if (existingSession != null) {
                security.closeSession(existingSession);
            }
        }
    }

    @Override // unnamed.CipherKeyHolder
    public final void setKey(byte[] key) {
        AppSession owner = this.owner;
        String uid = this.key;
        LiveTableHandle storage = this.storage;
        // A null key fails here with NullPointerException before guard is consulted.
        key.getClass();
        PumpSession guard = this.guard;
        // An invalid guard makes setKey throw IllegalStateException with "Check failed." and store
        // nothing.
        if (guard.isValid()) {
            ((SecureCoordinator) storage.legacyData().closeable).storeKey(uid, key);
            // Guard is checked again after storeKey, so onPeerReady is skipped if it became
            // invalid meanwhile, while onKeyStored still runs.
            if (guard.isValid()) {
                SecureCoordinator security = (SecureCoordinator) storage.legacyData().closeable;
                security.getClass();
                PeerLink link = (PeerLink) security.peers.get(uid);
                // notify the owner only once per guard
                if (link != null && link.ready && link.isActive() && guard.ready.compareAndSet(false, true)) {
                    owner.onPeerReady();
                }
            }
            owner.onKeyStored();
            return;
        }
        ThrowHelpers.throwIllegalState("Check failed.");
    }
}
