/*
 * Future extended with completion listeners, blocking waits with or without a timeout, and
 * non-blocking reads of the outcome: success flag, failure cause and current value.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public interface ResultFuture<T> extends Future<T> {
    ResultFuture addListener(CompletionListener listener);
    ResultFuture await() throws InterruptedException;
    boolean await(long timeout, TimeUnit unit) throws InterruptedException;
    ResultFuture removeListener(CompletionListener listener);
    Throwable cause();
    boolean isSuccess();
    T getNow();
}
