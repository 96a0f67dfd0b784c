package unnamed;

/** The result of an operation on a channel, seen from the handlers: finished() is isDone() and protocol() the channel. */
public interface EventHandle extends CompletionCheck {
    default boolean finished() {
        return isDone();
    }

    default Channel protocol() {
        return channel();
    }

    /** Adds a listener, run once the operation completes. */
    default EventHandle addCallback(CompletionListener listener) {
        addListener(listener);
        return this;
    }
}
