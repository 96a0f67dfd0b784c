package unnamed;

import org.draranex.app.DraraNexApplication;

/**
 * Completion step (result, error) checked against the state it was started in. Kind 0: the account
 * authority load of one app generation; a failure forgets the cached load so the next refresh
 * tries again; either way DelayedAction kind 0 follows. Kind 1: a notification choice of one revision, handed to DelayedAction kind 1. Kind 2 only carries a digest and a cursor.
 */
public final class StateCheckTask implements BinaryOperation {
    public final Object owner;
    public final Object value;
    public final long stamp;
    public final int kind;

    public StateCheckTask(Object owner, long stamp, int kind) {
        this.owner = owner;
        this.value = null;
        this.stamp = stamp;
        this.kind = kind;
    }

    public StateCheckTask(byte[] digest, Object cursor, int kind) {
        this.owner = digest;
        this.value = cursor;
        this.stamp = 0L;
        this.kind = kind;
    }

    @Override
    public Object accept(Object result, Object error) {
        switch (kind) {
            case 0: {
                DraraNexApplication app = (DraraNexApplication) owner;
                if (error != null && app.generation == stamp) {
                    app.cachedAccountFuture = null;
                }
                // The foreground-entry step of that generation runs on the main thread.
                app.mainHandler.post(new DelayedAction((Throwable) error, app, stamp));
                return Unit.INSTANCE;
            }
            case 1: {
                NotificationController controller = (NotificationController) owner;
                // The revision-checked result: stops the listener, or shows the alerts as unavailable.
                controller.handler.post(new DelayedAction(controller, stamp, (Throwable) error));
                return Unit.INSTANCE;
            }
            default:
                return value;
        }
    }
}
