package unnamed;

/**
 * Listens on a pending connect's promise: when the caller cancels the connect, the connect
 * timeout is cancelled, the pending promise is dropped and the channel is closed.
 */
public final class ConnectCancelListener implements CompletionListener {
    public final SocketChannelUnsafe unsafe;

    public ConnectCancelListener(SocketChannelUnsafe unsafe) {
        this.unsafe = unsafe;
    }

    @Override
    public final void onComplete(ResultFuture event) {
        if (event.isCancelled()) {
            TimeoutFuture timeout = unsafe.outbound.connectTimeout;
            if (timeout != null) {
                timeout.cancel(false);
            }
            unsafe.outbound.connectPromise = null;
            unsafe.close();
        }
    }
}
