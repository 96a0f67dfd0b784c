/*
 * Turns a two-argument callback into a hop onto the activity's UI thread. apply casts its
 * arguments to a RelayOwnerSetup and a Throwable. It posts a RelayVerifyResultTask, built from
 * those two and the five values captured at construction.
 */
package unnamed;

import org.draranex.app.DraraNexRelaysActivity;

public final class RelayResultHandler implements BinaryOperation {
    public final DraraNexRelaysActivity activity;
    public final ExpiringEntry session;
    public final PendingResult pendingResult;
    public final boolean onboard;
    public final Challenge2 challenge;

    public RelayResultHandler(DraraNexRelaysActivity relays, ExpiringEntry session, PendingResult pendingResult, boolean onboard, Challenge2 challenge) {

        this.activity = relays;
        this.session = session;
        this.pendingResult = pendingResult;
        this.onboard = onboard;
        this.challenge = challenge;
    }

    @Override
    public final Object apply(Object setup, Object error) {
        // Both values are passed on unchanged, and UnitType.a is always returned.
        RelayOwnerSetup ownerSetup = (RelayOwnerSetup) setup;
        Throwable failure = (Throwable) error;
        // The task is only queued here, so apply returns before the task runs and cannot see what
        // it does.
        this.activity.runOnUiThread(new RelayVerifyResultTask(this.activity, this.session, this.pendingResult, failure, this.onboard, this.challenge, ownerSetup));
        return UnitType.a;
    }
}
