package unnamed;

import java.net.ConnectException;
import java.net.SocketAddress;

/** Runs when a connect took too long: the pending connect fails and the channel is closed. */
public final class ConnectTimeout implements Runnable {
    public final SocketChannelUnsafe unsafe;
    public final int timeoutMillis;
    public final SocketAddress remoteAddress;

    public ConnectTimeout(SocketChannelUnsafe unsafe, int timeoutMillis, SocketAddress remoteAddress) {
        this.unsafe = unsafe;
        this.timeoutMillis = timeoutMillis;
        this.remoteAddress = remoteAddress;
    }

    @Override
    public void run() {
        OutboundPromise promise = unsafe.outbound.connectPromise;
        if (promise != null && !promise.isDone() && promise.completeExceptionally(
                new ConnectException("connection timed out after " + timeoutMillis + " ms: " + remoteAddress))) {
            unsafe.close();
        }
    }
}
