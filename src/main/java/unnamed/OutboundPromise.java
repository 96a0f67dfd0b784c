package unnamed;

/**
 * A writable result of a channel operation. A void promise (isVoid) takes no listeners and
 * reports failures to the pipeline instead; unvoid() gives a promise that can be listened to.
 */
public interface OutboundPromise extends WritePromise, ChannelResult, EventHandle, Completion {
    OutboundPromise setSuccess();

    OutboundPromise setFailure(Throwable cause);

    default boolean trySuccess() {
        return trySuccess(null);
    }

    boolean trySuccess(Object value);

    boolean tryFailure(Throwable cause);

    boolean setUncancellable();

    boolean isVoid();

    default OutboundPromise unvoid() {
        return this;
    }

    default OutboundPromise succeed() {
        return setSuccess();
    }

    /** Completes the promise unless it is done already, so nothing waits on it any longer. */
    default void release() {
        trySuccess();
    }

    @Override
    default boolean complete(Object value) {
        return trySuccess(value);
    }

    @Override
    default boolean completeExceptionally(Throwable cause) {
        return tryFailure(cause);
    }

    @Override
    default Completion attach(CompletionListener listener) {
        addListener(listener);
        return this;
    }
}
