package unnamed;

/** A future of the event-loop side: v is whether it succeeded, a adds a listener. */
public interface mj0 extends ResultFuture {
    default boolean v() {
        return isSuccess();
    }

    default mj0 a(CompletionListener listener) {
        addListener(listener);
        return this;
    }
}
