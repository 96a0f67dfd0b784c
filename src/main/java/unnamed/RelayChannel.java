package unnamed;

/**
 * The relay channel of a live table, opened for one participant. It stays open until closed or
 * revoked; a membership context attached to it is closed with it.
 */
public final class RelayChannel implements AutoCloseable {
    public final TableController controller;
    public final LiveTableHandle handle;
    public final Participant participant;
    public volatile boolean closed;
    public volatile boolean revoked;
    public RelayMembershipContext membership;
    /** The channel's local content database. */
    public final ChannelDatabase database = new ChannelDatabase();
    /** The route of the table the channel was opened on. */
    public final PeerRoute route;

    public RelayChannel(TableController controller, LiveTableHandle handle, Participant participant) {
        this.controller = controller;
        this.handle = handle;
        this.participant = participant;
        this.route = PeerRoute.of(handle);
    }

    public final boolean isOpen() {
        return !this.closed && !this.revoked;
    }

    /** Binds the relay membership used on this channel; a closed channel takes none. */
    public final synchronized void attachMembership(RelayMembershipContext context) {
        if (!isOpen()) {
            throw new RelayServiceException(ErrorKind2.CLOSED);
        }
        RelayMembershipContext previous = this.membership;
        this.membership = context;
        if (previous != null && previous != context) {
            previous.close();
        }
    }

    /** Marks the channel revoked: it no longer counts as open. */
    public final void revoke() {
        this.revoked = true;
    }

    @Override
    public final synchronized void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        RelayMembershipContext context = this.membership;
        this.membership = null;
        if (context != null) {
            context.close();
        }
    }

    @Override
    public final String toString() {
        return "RelayChannel(REDACTED)";
    }
}
