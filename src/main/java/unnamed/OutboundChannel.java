/*
 * Declares the outbound operations of a channel (binding, connecting, writing, flushing, reading
 * and teardown) along with access to its addresses and handler chain.
 */
package unnamed;

import java.net.SocketAddress;

public interface OutboundChannel {
    /**
     * Operations that take an OutboundPromise are handed one to carry their outcome; disconnect,
     * flush and read take none.
     */
    void bind(SocketAddress socketAddress, OutboundPromise outboundPromise);

    void close(OutboundPromise outboundPromise);

    void connect(SocketAddress socketAddress, SocketAddress socketAddress2, OutboundPromise outboundPromise);

    void deregister(OutboundPromise outboundPromise);

    void disconnect();

    void flush();

    SocketAddress localAddress();

    HandlerChain pipeline();

    void read();

    SocketAddress remoteAddress();

    void sendEvent(RelayEvent relayEvent, Callback3 callback3);

    void shutdown(OutboundPromise outboundPromise);

    void write(Object obj, OutboundPromise outboundPromise);
}
