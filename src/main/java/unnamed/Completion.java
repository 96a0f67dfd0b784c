package unnamed;

/** Result that a producer completes through {@link #complete} or {@link #completeExceptionally}. */
public interface Completion extends ResultFuture {
    /**
     * Adds a listener and returns a Completion, so calls can be chained.
     */
    Completion attach(CompletionListener listener);

    boolean complete(Object result);

    boolean isDone();

    boolean completeExceptionally(Throwable exception);
}
