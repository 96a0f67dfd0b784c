package unnamed;

import java.net.SocketAddress;

/**
 * A handler of inbound and outbound events: each outbound operation is passed on towards the head
 * of the pipeline unless a subclass overrides it.
 */
public class ForwardingOutboundHandler extends ChannelInboundAdapter {
    public void connect(Channel4 ctx, SocketAddress remoteAddress, SocketAddress localAddress, OutboundPromise promise) {
        ((Connection3) ctx).connect(remoteAddress, localAddress, promise);
    }

    public void read(Channel4 ctx) {
        ((Connection3) ctx).read();
    }

    public void write(Channel4 ctx, Object msg, OutboundPromise promise) {
        ((Connection3) ctx).write(msg, promise);
    }

    public void flush(Channel4 ctx) {
        ((Connection3) ctx).flush();
    }

    public void close(Channel4 ctx, OutboundPromise promise) {
        ((Connection3) ctx).close(promise);
    }
}
