package unnamed;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/** Connects a channel that has been registered; callbacks hear whether the connect succeeded. */
public interface ConnectionManager {
    void connect(Channel channel, InetSocketAddress remoteAddress, SocketAddress localAddress, ConnectCallbacks callbacks);
}
