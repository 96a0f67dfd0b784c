/*
 * Binds a future to one non-null channel and reports fixed results. getExecutor uses the executor
 * passed to the constructor, or the channel's event loop when that is null. addListener registers
 * through the superclass and returns this future. await returns immediately. removeListener
 * changes nothing. isSuccess is false and getNow is null.
 */
package unnamed;

public abstract class AbstractChannelFuture extends SucceededFuture implements CompletionCheck {

    public final Channel channel;

    public AbstractChannelFuture(Channel channel, EventExecutor eventExecutor) {
        super(eventExecutor);
        // The channel is checked only after super has stored the executor, so a null channel fails
        // after that step.
        Checks2.requireNonNull(channel, "channel");
        this.channel = channel;
    }

    @Override
    public final EventExecutor getExecutor() {
        // The stored executor may be null, so the channel's event loop is looked up on each call
        // rather than cached.
        final EventExecutor current = (EventExecutor) executor;
        return current == null ? channel.eventLoop() : current;
    }

    @Override
    public final CompletionCheck addListener(CompletionListener listener) {
        super.addListener(listener);
        return this;
    }

    @Override
    public final ResultFuture await() {
        return this;
    }

    @Override
    public final ResultFuture removeListener(CompletionListener listener) {
        return this;
    }

    @Override
    public final Channel channel() {
        return this.channel;
    }

    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public final Object getNow() {
        return null;
    }
}
