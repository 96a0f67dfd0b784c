/*
 * Listens for a first connect step to complete. On failure it passes the cause to `onError` and
 * stops. On success it calls `onConnected` and then hands the same channel, addresses and
 * callbacks to the manager's `connect`.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public final class ConnectCompletion implements RemovableListener {
    public final Channel connection;
    public final ConnectCallbacks callbacks;
    public final ConnectionManager manager;
    public final SocketAddress localAddress;
    public final InetSocketAddress remoteAddress;

    public ConnectCompletion(ConnectionManager connectionManager, ConnectCallbacks relayed,
                             Channel connection,
                             InetSocketAddress remoteAddress,
                             SocketAddress localAddress) {
        this.manager = connectionManager;
        this.callbacks = relayed;
        this.connection = connection;
        this.remoteAddress = remoteAddress;
        this.localAddress = localAddress;
    }

    @Override
    public final void onComplete(ResultFuture future) {
        // The future is assumed to be a `ChannelResult`; a non-null cause marks failure.
        Throwable err = ((ChannelResult) future).cause();
        ConnectCallbacks relayed = this.callbacks;
        if (err != null) {
            relayed.onError(err);
            return;
        }
        // `onConnected` fires before the manager's `connect` begins, so the callbacks see this
        // step succeed first.
        relayed.onConnected();
        this.manager.connect(this.connection, this.remoteAddress, this.localAddress, relayed);
    }
}
