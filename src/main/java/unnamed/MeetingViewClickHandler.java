/*
 * A click handler for one meeting list row, whose behaviour is fixed by the action given at
 * construction. Action 0 runs a restore under the activity's "meeting-restore" loading indicator.
 * Any other action asks the activity's controller to clean up the row's relay with the given
 * selection. Both return Unit.
 */
package unnamed;

import android.view.View;

import org.draranex.app.DraraNexMeetingActivity;

public final class MeetingViewClickHandler implements Transform {
    public final int action;
    public final DraraNexMeetingActivity activity;
    public final RelayCatalog listItem;
    public final MeetingCleanupSelection callback;

    @Override
    public final Object apply(Object obj) {
        View v = (View) obj;
        switch (this.action) {
            case 0:
                int i = DraraNexMeetingActivity.ZERO;
                // getClass throws on a null view, so a missing click target fails at once instead
                // of reaching the restore.
                v.getClass();
                // DispatchTask3 in mode 3 carries the activity, the row and the selection into the
                // restore.
                this.activity.runWithLoading("meeting-restore", new DispatchTask3(this.activity, this.listItem, this.callback, 3));
                return Unit.INSTANCE;
            default:
                int i2 = DraraNexMeetingActivity.ZERO;
                v.getClass();
                // The cleanup runs as DispatchedTask mode 20 under a fresh UI token, so a later
                // screen action supersedes it.
                PersonaConnection controller = this.activity.getController();
                PersonaConnection.connectWithDefaults(controller, null, new DispatchedTask(controller,
                        controller.resultHolder.current(), this.listItem.relay, ListFactory.listOf(this.callback), 20), 7);
                return Unit.INSTANCE;
        }
    }

    public MeetingViewClickHandler(DraraNexMeetingActivity draraNexMeetingActivity, RelayCatalog listItem, MeetingCleanupSelection meetingCleanupSelection, int i) {
        this.action = i;
        this.activity = draraNexMeetingActivity;
        this.listItem = listItem;
        this.callback = meetingCleanupSelection;
    }
}
