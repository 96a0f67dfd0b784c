package unnamed;

/**
 * A channel promise that subclasses refine: its executor is read through activeState(), and a
 * success with no value goes through setSuccess(Void), so an override of either sees every call.
 */
public class Callback3 extends ConnectPromise implements ChannelOperation, CallbackPromise {
    public Callback3(Channel channel) {
        super(channel);
    }

    public Callback3(Channel channel, ThreadMatcher executor) {
        super(channel, executor);
    }

    public ThreadMatcher activeState() {
        return (ThreadMatcher) super.executor();
    }

    @Override
    public EventExecutorRef executor() {
        return activeState();
    }

    @Override
    public OutboundPromise setSuccess() {
        return setSuccess((Void) null);
    }

    public OutboundPromise setSuccess(Void result) {
        return super.setSuccess();
    }

    public Completion setResult(Object value) {
        return setSuccess((Void) null);
    }

    public Completion fail(Throwable cause) {
        return setFailure(cause);
    }

    public boolean setValue(Object value) {
        return setSuccessValue(value);
    }

    public boolean setException(Throwable cause) {
        return setFailureCause(cause);
    }
}
