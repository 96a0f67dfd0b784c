package unnamed;

/**
 * A peer a channel manager can open sessions to: its id, the route and local device it was met
 * on, the address it was last seen at (null until seen), its public key and whether it accepts
 * start data.
 */
public final class ChannelPeer {
    public final String peerId;
    public final PeerRoute route;
    public final String localDeviceId;
    public volatile String lastAddress;
    public final byte[] publicKey;
    public volatile boolean acceptsStartData;

    public ChannelPeer(String peerId, PeerRoute route, String localDeviceId, byte[] publicKey) {
        this.peerId = peerId;
        this.route = route;
        this.localDeviceId = localDeviceId;
        this.publicKey = publicKey.clone();
    }

    @Override
    public final String toString() {
        return "ChannelPeer(REDACTED)";
    }
}
