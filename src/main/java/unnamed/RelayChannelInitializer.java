package unnamed;

import javax.net.ssl.SSLEngine;

/**
 * Sets up a new relay socket channel: the slot holds the channel, its pipeline gets the TLS
 * handler and the close handler that fails and retires the slot, and once the TLS handshake is
 * done HandshakeHandler puts the HTTP/2 handlers in place.
 */
public final class RelayChannelInitializer extends ChannelHandle {
    public final FutureSlot slot;
    public final RelayClient relayClient;
    public final Constants sslHandler;
    public final long deadline;
    public final SSLEngine engine;

    public RelayChannelInitializer(FutureSlot slot, RelayClient relayClient, Constants sslHandler, long deadline, SSLEngine engine) {
        this.slot = slot;
        this.relayClient = relayClient;
        this.sslHandler = sslHandler;
        this.deadline = deadline;
        this.engine = engine;
    }

    @Override
    public final void handle(Channel channel) {
        Callback5 socket = (Callback5) channel;
        this.slot.pendingState = socket;
        socket.V.l("tls", this.sslHandler);
        socket.V.l("close", new ConnectionCloseHandler(this.slot, this.relayClient));
        this.sslHandler.handshake.a(new HandshakeHandler(this.relayClient, this.deadline, this.engine, this.slot, socket));
    }
}
