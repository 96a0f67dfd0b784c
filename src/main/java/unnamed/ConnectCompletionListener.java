/*
 * Completes a connect attempt once its result future finishes. On failure it closes the channel
 * and fails the promise with the cause. On success it passes the future's address result, the
 * remote address and the promise to ConnectionHelper.completeConnect.
 */
package unnamed;

import java.net.SocketAddress;

public final class ConnectCompletionListener implements CompletionListener {
    public final Channel channel;
    public final OutboundPromise promise;
    public final SocketAddress remoteAddress;

    @Override
    public final void onComplete(ResultFuture resultFuture) {
        final Throwable cause = resultFuture.cause();
        OutboundPromise outboundPromise = this.promise;
        if (cause != null) {
            this.channel.close();
            outboundPromise.completeExceptionally(cause);
        } else {
            // A promise that is already done is left alone, so it is not completed a second time.
            if (!outboundPromise.isDone()) {
                ConnectionHelper.completeConnect((SocketAddress) resultFuture.getNow(), this.remoteAddress, outboundPromise);
            }
        }
    }

    public ConnectCompletionListener(Channel channel, OutboundPromise promise, SocketAddress socketAddress) {
        this.channel = channel;
        this.promise = promise;
        this.remoteAddress = socketAddress;
    }

}
