package unnamed;

/**
 * A listener of a stream channel's writes; kind 0 follows the write of a window update and, when
 * it failed, reports the cause and closes the channel (d2.E).
 */
public final class StreamWriteListener implements CompletionListener {
    public final int kind;
    public final bo0 channel;

    public StreamWriteListener(int kind, bo0 channel) {
        this.kind = kind;
        this.channel = channel;
    }

    @Override
    public void onComplete(ResultFuture future) {
        d2.E((StreamFuture) future, channel);
    }
}
