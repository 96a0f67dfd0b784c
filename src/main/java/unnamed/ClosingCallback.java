package unnamed;

/**
 * Decompiled failure-callback lambdas picked by mode. Mode 0 is registered by a ManagedSession
 * on its coordinator: when a link callback fails, the session's ticket is closed on the channel
 * that built it, as ManagedSession.close does, so a broken session is not kept in use.
 */
public final class ClosingCallback implements ActionHandler {
    public final RoutedChannel channel;
    public final ManagedSession session;
    public final int mode;

    public ClosingCallback(RoutedChannel channel, ManagedSession session, int mode) {
        this.channel = channel;
        this.session = session;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object coordinator, Object peerId, Object error) {
        switch (this.mode) {
            case 0:
                PendingRoute route = this.session.descriptor;
                this.channel.closeTicket(route, true, route.isDurable());
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("ClosingCallback mode " + this.mode);
        }
    }
}
