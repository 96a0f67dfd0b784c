/*
 * A channel future that is already complete: it always reports success and never carries a failure
 * cause.
 */
package unnamed;

public final class CompletedOutcome extends AbstractChannelFuture {
    public CompletedOutcome(Channel channel, ThreadMatcher executor) {
        super(channel, executor);
    }

    @Override
    public final Throwable cause() {
        return null;
    }

    @Override
    public final boolean isSuccess() {
        return true;
    }
}
