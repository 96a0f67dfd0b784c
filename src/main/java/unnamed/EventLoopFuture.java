package unnamed;

/** A future of the event-loop side: v is whether it succeeded, a adds a listener. */
public interface EventLoopFuture extends ResultFuture {
    default boolean v() {
        return isSuccess();
    }

    default EventLoopFuture a(CompletionListener listener) {
        addListener(listener);
        return this;
    }
}
