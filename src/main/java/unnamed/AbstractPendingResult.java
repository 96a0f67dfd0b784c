/*
 * Adapts a result holder to the blocking Future get methods: each waits through await, then reads
 * cause(). With no cause it returns getNow(), a CancellationException is rethrown as is, and any
 * other failure is wrapped in an ExecutionException.
 */
package unnamed;

import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AbstractPendingResult<T> implements ResultFuture<T> {
    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!await(timeout, unit)) {
            // For a timeout of 5 and SECONDS the message reads "timeout after 5 seconds";
            // Locale.ENGLISH keeps the lowercasing independent of the device locale.
            throw new TimeoutException("timeout after " + timeout + " " + unit.name().toLowerCase(Locale.ENGLISH));
        }
        Throwable th = cause();
        if (th == null) {
            return getNow();
        }
        if (th instanceof CancellationException) {
            throw ((CancellationException) th);
        }
        throw new ExecutionException(th);
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        await();
        Throwable th = cause();
        if (th == null) {
            return getNow();
        }
        if (th instanceof CancellationException) {
            throw ((CancellationException) th);
        }
        throw new ExecutionException(th);
    }
}
