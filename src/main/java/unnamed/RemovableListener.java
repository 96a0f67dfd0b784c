package unnamed;

import java.util.concurrent.ExecutionException;

/** A listener of channel operations: it is told through onComplete, or through operationComplete where only that is given. */
public interface RemovableListener extends CompletionListener {
    default void operationComplete(EventHandle event) throws InterruptedException, ExecutionException {
        throw new UnsupportedOperationException("operationComplete");
    }

    @Override
    default void onComplete(ResultFuture event) throws InterruptedException, ExecutionException {
        operationComplete((EventHandle) event);
    }
}
