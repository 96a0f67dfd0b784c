/*
 * Packages one socket operation, a connect or a bind, as a PrivilegedExceptionAction, the form
 * privileged-action runners accept. The constructor stores the target, the address and an
 * operation code, and run switches on that code to pick the call.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.security.PrivilegedExceptionAction;

public final class ConnectAction implements PrivilegedExceptionAction {
    public final int kind;
    public final Closeable property;
    public final SocketAddress address;

    /**
     * The property must be a SocketChannel for kinds 0 and 1 and a Socket for any other kind, or
     * run throws ClassCastException.
     */
    public ConnectAction(Closeable closeable, SocketAddress socketAddress, int i) {
        this.kind = i;
        this.property = closeable;
        this.address = socketAddress;
    }

    // 0 connects the channel, 1 binds the channel, anything else binds the socket.
    @Override
    public final Object run() throws IOException {
        int i = this.kind;
        SocketAddress socketAddress = this.address;
        switch (i) {
            case 0:
                // connect returns true when the connection is made at once, and false when a
                // non-blocking channel's connection is still pending.
                return Boolean.valueOf(((SocketChannel) this.property).connect(socketAddress));
            case 1:
                ((SocketChannel) this.property).bind(socketAddress);
                return null;
            default:
                ((Socket) this.property).bind(socketAddress);
                return null;
        }
    }
}
