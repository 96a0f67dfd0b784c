/*
 * Flag that starts active and is cleared by close, so repeated closes change nothing; toString
 * shows no state.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RecoveryGuard implements AutoCloseable {
    public final AtomicBoolean active = new AtomicBoolean(true);

    @Override
    public final void close() {
        this.active.set(false);
    }

    @Override
    public final String toString() {
        return "AccountRecoveryGuard(process-only)";
    }
}
