/*
 * Waits for a resource stored in a shared cancellable state and returns it as a
 * RelayAccountRuntimeLease. awaitLease blocks on the state's future, then reads the resource under
 * the state's lock, failing if the scope was closed or nothing was stored; close closes that same
 * state.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class RelayLeaseScope implements AutoCloseable {
    public final CancellableResource leaseState = new CancellableResource();
    // The lease state, under the name starters read when they fail the scope.
    public final CancellableResource outcome = leaseState;

    @Override
    public void close() {
        leaseState.close();
    }

    public RelayAccountRuntimeLease awaitLease() {
        try {
            CancellableResource state = leaseState;
            AutoCloseable resource;
            try {
                state.future.get();
                synchronized (state.lock) {
                    if (state.closed) {
                        throw new CancellationException("Relay lease scope closed");
                    }
                    resource = state.resource;
                    if (resource == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                }
            } catch (InterruptedException e) {
                state.close();
                throw e;
            } catch (ExecutionException e) {
                state.close();
                Throwable cause = e.getCause();
                throw cause != null ? cause : e;
            }
            return (RelayAccountRuntimeLease) resource;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public String toString() {
        return "RelayLeaseScope(REDACTED)";
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
