package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Connects a socket to an address within a timeout in milliseconds. */
public interface SocketConnector {
    void connect(Socket socket, InetSocketAddress address, int timeoutMillis) throws IOException;
}
