/*
 * Channel handler whose connect fails the promise with UnsupportedOperationException; no
 * connection is attempted, and the call is not passed on.
 */
package unnamed;

import java.net.SocketAddress;

public final class UnsupportedConnectHandler extends HandlerAdapter {
    public UnsupportedConnectHandler(ChannelHandle channelHandle) {
        super(channelHandle);
    }

    @Override
    public final void connect(SocketAddress socketAddress, SocketAddress socketAddress2, ConnectPromise connectPromise) {
        connectPromise.setFailure(new UnsupportedOperationException());
    }
}
