/*
 * Lets several runnables race to perform one action and report its outcome through one future.
 * Whichever caller wins compareAndSet on the shared flag runs the action; the others return
 * without touching the future. The flag is set before the action runs, so a failed action is never
 * retried by later callers, and the future stays completed exceptionally.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs action at most once across all callers sharing flag. It then completes future with UnitType.a,
 * or exceptionally with the thrown exception.
 */
public final class OnceRunnable implements Runnable {
    /**
     * Chooses the branch in run; the two branches behave identically.
     */
    public final int index;
    public final AtomicBoolean flag;
    public final DispatchTask6 action;
    public final CompletableFuture future;

    public OnceRunnable(AtomicBoolean atomicBoolean, DispatchTask6 dispatchTask6, CompletableFuture completableFuture, int i) {
        this.index = i;
        this.flag = atomicBoolean;
        this.action = dispatchTask6;
        this.future = completableFuture;
    }

    @Override
    public final void run() {
        Object obj = UnitType.a;
        CompletableFuture completableFuture = this.future;
        DispatchTask6 dispatchTask6 = this.action;
        AtomicBoolean atomicBoolean = this.flag;
        switch (this.index) {
            case 0:
                // compareAndSet(false, true) succeeds for exactly one caller per flag. If three
                // runnables share a flag, only the first to arrive runs the action.
                if (atomicBoolean.compareAndSet(false, true)) {
                    try {
                        dispatchTask6.get();
                        completableFuture.complete(obj);
                        return;
                    } catch (Exception e) {
                        completableFuture.completeExceptionally(e);
                        return;
                    }
                }
                return;
            default:
                if (atomicBoolean.compareAndSet(false, true)) {
                    try {
                        dispatchTask6.get();
                        completableFuture.complete(obj);
                        return;
                    } catch (Exception e2) {
                        completableFuture.completeExceptionally(e2);
                        return;
                    }
                }
                return;
        }
    }
}
