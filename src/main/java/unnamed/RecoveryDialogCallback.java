package unnamed;

import android.widget.LinearLayout;

import org.draranex.app.DraraNexRecoveryActivity;

/**
 * Fills the recovery details sheet. Mode 1 hands the sheet's content column to the activity as its
 * details layout; refreshDetails then draws the rows into it and redraws them on each change.
 */
public final class RecoveryDialogCallback implements BinaryOperation {
    public final DraraNexRecoveryActivity activity;
    public final int mode;

    public RecoveryDialogCallback(DraraNexRecoveryActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final Object accept(Object content, Object close) {
        this.activity.detailsLayout = (LinearLayout) content;
        return Unit.INSTANCE;
    }
}
