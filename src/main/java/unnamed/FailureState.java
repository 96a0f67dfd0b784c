package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** Marks that a step of a membership exchange has completed; later calls change nothing. */
public final class FailureState {
    public final AtomicBoolean completed = new AtomicBoolean();

    public final void complete() {
        completed.set(true);
    }

    public final boolean isComplete() {
        return completed.get();
    }
}
