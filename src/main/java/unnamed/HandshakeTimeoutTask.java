/*
 * Runs after a handshake timeout and fails the handshake completion if it is still pending. Only
 * the call that actually completes it exceptionally goes on to flush, fire a SentinelValue event
 * carrying the cause and close the channel. Once the timeout exception exists, the finally block
 * still fails everything on the owner's handler, if one is set, even when another completer won
 * the race.
 */
package unnamed;

public final class HandshakeTimeoutTask implements Runnable {
    public final Callback4 owner;
    public final Completion promise;
    public final long timeoutMillis;

    public HandshakeTimeoutTask(Callback4 owner, Completion promise, long timeoutMillis) {
        this.owner = owner;
        this.promise = promise;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final void run() {
        Callback4 owner = this.owner;
        Completion promise = this.promise;

        Completion completion = promise;
        if (!completion.isDone()) {
            // The message embeds timeoutMillis; for example, 10000 gives "handshake timed out
            // after 10000ms".
            HandshakeTimeoutException cause = new HandshakeTimeoutException(0, "handshake timed out after " + timeoutMillis + "ms");

            try {
                // Losing the race to another completer skips the flush, event and close, though
                // the finally block still runs.
                if (!completion.completeExceptionally(cause)) {
                    return;
                }

                Channel4 channel = Callback4.contextOf(owner);
                Logger2 logger = HandshakeSupport.LOGGER;
                ((Connection3) channel).flush();
                ((Connection3) channel).fireEvent(new SentinelValue(7, cause));
                ((Connection3) channel).close();
            } finally {
                Channel4 targetChannel = Callback4.contextOf(owner);
                HandlerBase handlerBase = owner.handler;
                if (handlerBase != null) {
                    handlerBase.failAll(targetChannel, cause);
                }

            }
        }
    }
}
