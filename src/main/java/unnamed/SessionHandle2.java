package unnamed;

/** A peer's handle in a meeting session: how the peer is reached, and the payload its bundles are bound to. */
public final class SessionHandle2 {
    public final PeerAddress peer;
    public final byte[] payload;

    public SessionHandle2(PeerAddress peer, byte[] payload) {
        this.peer = peer;
        this.payload = payload.clone();
    }
}
