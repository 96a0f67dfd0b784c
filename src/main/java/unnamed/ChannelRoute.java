package unnamed;

/**
 * An outgoing route of a channel manager: the peer route it was made from (origin) and whether it
 * was published when made. It stays current while its channel still resolves to that same route.
 */
public final class ChannelRoute {
    public final PeerRoute origin;
    public final String channelId;
    public final boolean published;

    public ChannelRoute(PeerRoute origin, String channelId, boolean published) {
        this.origin = origin;
        this.channelId = channelId;
        this.published = published;
    }

    @Override
    public final String toString() {
        return "ChannelRoute(REDACTED)";
    }
}
