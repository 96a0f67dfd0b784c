package unnamed;

import java.net.SocketAddress;

/** Finishes a bootstrap's connect once the remote address is resolved: the connect runs on the channel's event loop. */
public final class ConnectionHelper {
    private ConnectionHelper() {
    }

    public static void completeConnect(SocketAddress remoteAddress, SocketAddress localAddress, OutboundPromise promise) {
        Channel channel = promise.channel();
        // AddressTask kind 1 takes the local address first and connects without it when it is null.
        channel.eventLoop().execute(new AddressTask(localAddress, channel, remoteAddress, promise));
    }
}
