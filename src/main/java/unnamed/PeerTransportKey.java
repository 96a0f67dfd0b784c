package unnamed;

/** A transport key bound to the peer it reaches: what a sealed bundle from that peer is opened with. */
public final class PeerTransportKey {
    public final TransportKey key;
    public final PeerAddress peer;

    public PeerTransportKey(TransportKey key, PeerAddress peer) {
        this.key = key;
        this.peer = peer;
    }
}
