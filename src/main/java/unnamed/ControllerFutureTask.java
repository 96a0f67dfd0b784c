package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Runs on the notification controller's single worker. Mode 3 is a barrier: it completes the
 * future, so the future completes only once every task queued before it has finished.
 */
public final class ControllerFutureTask implements Runnable {
    public final NotificationController controller;
    public final CompletableFuture future;
    public final int mode;

    public ControllerFutureTask(NotificationController controller, CompletableFuture future, int mode) {
        this.controller = controller;
        this.future = future;
        this.mode = mode;
    }

    @Override
    public final void run() {
        this.future.complete(Unit.INSTANCE);
    }
}
