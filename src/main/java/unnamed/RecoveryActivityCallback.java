package unnamed;

import org.draranex.app.DraraNexRecoveryActivity;

/**
 * Updates of the recovery screen. Kind 0 receives each refreshed account state with its recovery
 * file status: the status is kept and the open details dialog is refreshed, only while the screen
 * is in front.
 */
public final class RecoveryActivityCallback implements BinaryOperation {
    public final DraraNexRecoveryActivity activity;
    public final int kind;

    public RecoveryActivityCallback(DraraNexRecoveryActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object account, Object status) {
        if (activity.resumed && !activity.isFinishing() && !activity.isDestroyed()
                && status instanceof RecoveryFileStatus) {
            activity.fileState = (RecoveryFileStatus) status;
            activity.refreshDetails();
        }
        return Unit.INSTANCE;
    }
}
