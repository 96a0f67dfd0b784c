package unnamed;

/** The default promise of a channel operation. */
public class CompletionEvent extends Renderer implements PromiseHandle {
    public final Channel channel;

    public CompletionEvent(Channel channel) {
        this.channel = channel;
    }

    public CompletionEvent(Channel channel, ThreadMatcher executor) {
        super(executor);
        this.channel = channel;
    }

    @Override
    public final Channel channel() {
        return this.channel;
    }

    @Override
    public OutboundPromise setSuccess() {
        super.setSuccess();
        return this;
    }

    @Override
    public OutboundPromise setFailure(Throwable cause) {
        super.setFailure(cause);
        return this;
    }

    @Override
    public boolean isVoid() {
        return false;
    }
}
