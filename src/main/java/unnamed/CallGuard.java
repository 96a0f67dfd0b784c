package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Guards one guarded action of a call: it allows work until it is revoked or the action has
 * finished.
 */
public final class CallGuard {
    public final AtomicBoolean revoked = new AtomicBoolean();
    public final AtomicBoolean finished = new AtomicBoolean();

    public final boolean allowed() {
        return !revoked.get() && !finished.get();
    }

    /** Marks the guarded action as done; later checks fail. */
    public final void finish() {
        finished.set(true);
    }

    public final void revoke() {
        revoked.set(true);
    }
}
