/*
 * Callback receiving a completed ResultFuture, which may propagate InterruptedException or
 * ExecutionException.
 */
package unnamed;

import java.util.EventListener;
import java.util.concurrent.ExecutionException;

public interface CompletionListener extends EventListener {
    void onComplete(ResultFuture event) throws InterruptedException, ExecutionException;
}
