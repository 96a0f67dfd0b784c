package unnamed;

/** A listener of an event-loop future: d runs with the future once it completes. */
public interface EventLoopFutureListener extends CompletionListener {
    void d(EventLoopFuture resultFuture);

    @Override
    default void onComplete(ResultFuture future) {
        d((EventLoopFuture) future);
    }
}
