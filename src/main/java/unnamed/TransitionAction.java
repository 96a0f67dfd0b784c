package unnamed;

import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexTavoloActivity;

/**
 * A step that is run, or asked whether it may still run, later. The mode says what first and
 * second hold: 1 a meeting screen and the authority it started under, 6 a table screen and the
 * table an upload is for, 7 an opening lease and the check its relay must pass.
 */
public final class TransitionAction implements Task {
    public final int mode;
    public final Object first;
    public final Object second;
    public final long value;

    public TransitionAction(Object first, Object second, long value, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.value = value;
    }

    public TransitionAction(Object first, long value, Object second, int mode) {
        this(first, second, value, mode);
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 1: {
                // The account must still stand under the authority the screen showed; then the
                // meeting state is fetched again from the relay.
                DraraNexMeetingActivity activity = (DraraNexMeetingActivity) this.first;
                PersonaConnection controller = activity.getController();
                controller.verifyInvite((Challenge2) this.second);
                controller.reload();
                return Unit.INSTANCE;
            }
            case 6: {
                // The upload is still wanted only for the same account and table on a live screen.
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.first;
                return Boolean.valueOf(!activity.isFinishing() && activity.currentAccountId == this.value
                        && activity.cardHost == this.second);
            }
            default: {
                // Mode 7: an opening may start while its lease holds, its deadline (a nanoTime
                // value) is ahead and the control check passes.
                RelayOpeningLease lease = (RelayOpeningLease) this.first;
                ActionTask controlAction = (ActionTask) this.second;
                return Boolean.valueOf(RelayOpeningLease.isValid(lease) && this.value - System.nanoTime() > 0L
                        && ((Boolean) controlAction.run()).booleanValue());
            }
        }
    }
}
