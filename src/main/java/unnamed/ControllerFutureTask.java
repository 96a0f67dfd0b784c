package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Runs on the notification controller's single worker. Mode 3 turns the alerts off (the DISABLE
 * request): it completes the future only once every task queued before it has finished.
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
        // After every task queued before it: the alerts are off, and the stored profile that would
        // restart the listener after a boot is deleted.
        try {
            synchronized (this.controller.choices) {
                this.controller.choices.choice = Boolean.FALSE;
            }
            this.controller.syncCoordinator.store.deleteKeyFromKeyStore();
            this.future.complete(Unit.INSTANCE);
        } catch (Throwable failure) {
            this.future.completeExceptionally(failure);
        }
    }
}
