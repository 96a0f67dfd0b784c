package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** Approval for an account recovery continuation; valid until closed. */
public final class RecoveryToken implements AutoCloseable {
    /**
     * Starts true; close only ever sets it false, so closing twice changes nothing.
     */
    public final AtomicBoolean open = new AtomicBoolean(true);
    /** True until the approval is used; it can be used once. */
    public final AtomicBoolean armed = new AtomicBoolean(true);

    @Override
    public final void close() {
        open.set(false);
    }

    // Never reveals the approval's contents.
    @Override
    public final String toString() {
        return "AccountRecoveryContinuationApproval(REDACTED)";
    }
}
