package unnamed;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;

/**
 * A non-blocking socket channel: the state its unsafe, config and pipeline share, over a
 * java.nio.channels.SocketChannel.
 */
public class Callback5 extends Http2SocketChannel {
    public static final SelectorProvider selectorProvider = SelectorProvider.provider();

    public final SocketChannel channel;
    public final SocketChannelImpl config;
    public final Subscriber subscriber;
    public final SocketChannelUnsafe unsafe;
    // The read interest, under the name the unsafe reads it when a read ends with no read pending.
    public final int writeOp = SelectionKey.OP_READ;
    public volatile SelectionKey selectionKey;
    public boolean closeReported;
    // Whether a read is still wanted; cleared once a read delivers or input ends.
    public boolean writePending;
    public OutboundPromise connectPromise;
    public SocketAddress remoteAddress;
    public TimeoutFuture connectTimeout;
    /** The void promise: closes that nobody waits for complete through it. */
    public final OutboundPromise CLOSE_REASON = new VoidChannelPromise(this, false);

    public Callback5() throws IOException {
        this(selectorProvider.openSocketChannel());
    }

    public Callback5(SocketChannel channel) throws IOException {
        this.channel = channel;
        channel.configureBlocking(false);
        this.config = new SocketChannelImpl(this, this, channel.socket());
        this.subscriber = V;
        this.unsafe = new SocketChannelUnsafe(this);
        pipeline.unsafe = unsafe;
    }

    /** Registers the socket with its loop's selector, with no interest until it connects or reads. */
    @Override
    public void doRegister() throws Exception {
        selectionKey = ((SelectorEventLoop) loop).register(channel, this);
    }

    /** The channel's config. */
    public SocketChannelImpl context() {
        return config;
    }

    public boolean isActive() {
        return channel.isOpen() && channel.isConnected();
    }

    public Fragment executor() {
        return (Fragment) loop;
    }

    /** Shuts the input down and completes the promise with the outcome. */
    public void runNow(Callback3 promise) {
        try {
            channel.shutdownInput();
            promise.setSuccess();
        } catch (Throwable t) {
            promise.setFailure(t);
        }
    }

    /** Binds to local when given and starts the connect; false leaves it waiting for OP_CONNECT. */
    public boolean doConnect(SocketAddress remote, SocketAddress local) throws IOException {
        if (local != null) {
            channel.bind(local);
        }
        boolean success = false;
        try {
            boolean connected = channel.connect(remote);
            if (!connected && selectionKey != null) {
                selectionKey.interestOps(SelectionKey.OP_CONNECT);
            }
            success = true;
            return connected;
        } finally {
            if (!success) {
                channel.close();
            }
        }
    }

    /** Drops the pending read and the read interest. */
    public void flushLater() {
        writePending = false;
        SelectionKey key = selectionKey;
        if (key != null && key.isValid() && (key.interestOps() & SelectionKey.OP_READ) != 0) {
            key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
        }
    }

    public void handleWrite() {
        flushLater();
    }

    /** Takes the channel off its selector, so that a lingering close can finish elsewhere. */
    public void forceClose() {
        SelectionKey key = selectionKey;
        if (key != null) {
            key.cancel();
        }
    }
}
