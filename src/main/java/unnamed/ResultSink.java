package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Where the outcome of one request ends up: it takes the first outcome offered and refuses every
 * later one, so a request reports once however many paths try to settle it.
 */
public final class ResultSink {
    public final AtomicReference result = new AtomicReference();

    /** Takes outcome if none was taken yet; true when this call settled the request. */
    public final boolean accept(Object outcome) {
        return result.compareAndSet(null, outcome);
    }

    /** The outcome taken, or null while the request is open. */
    public final Object get() {
        return result.get();
    }
}
