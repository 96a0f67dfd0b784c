package unnamed;

import java.util.concurrent.Future;

/** A scheduled or repeating task, handed back as something to close: closing cancels it. */
public class ScheduledHandle implements AutoCloseable {
    public final Future future;
    public final int kind;

    public ScheduledHandle(Future future, int kind) {
        this.future = future;
        this.kind = kind;
    }

    @Override
    public void close() {
        // A run already in progress is allowed to finish.
        future.cancel(false);
    }
}
