/*
 * Base for outbound operations that carry a padding count, an enabled flag, a stream handle and a
 * promise; subclasses decide conflicts, priority, how padding is applied and how a failure is
 * reported. When the write future completes unsuccessfully, onComplete routes its cause to fail
 * with the parent session connection's context.
 */
package unnamed;

public abstract class AbstractPaddedOperation implements RelayDefaults {
    public final SessionStack parent;
    public int padding;
    public boolean enabled;
    public final StreamHandle listener;
    public final OutboundPromise promise;

    public AbstractPaddedOperation(SessionStack parent, StreamHandle listener, int padding, boolean enabled, OutboundPromise promise) {
        this.parent = parent;
        Utils.requireNonNegative(padding, "padding");
        this.padding = padding;
        this.enabled = enabled;
        this.listener = listener;
        this.promise = promise;
    }

    @Override
    public final void onComplete(ResultFuture context) {
        // The cast assumes every future passed here is an EventHandle; any other type throws
        // ClassCastException before success is checked.
        ResultFuture future = (EventHandle) context;
        if (!future.isSuccess()) {
            fail(parent.connection().context, future.cause());
        }
    }

    public abstract boolean conflictsWith(AbstractPaddedOperation operation);

    public abstract void fail(Channel4 channel, Throwable throwable);

    public abstract void applyPadding(Channel4 channel, int padding);

    public abstract int getPriority();
}
