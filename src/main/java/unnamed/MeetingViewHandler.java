/*
 * A function object for the meeting screen whose behaviour is fixed by the constructor that built
 * it. Kind 0 opens the Tavolo activity, asking it to propose when share is set, and finishes the
 * meeting screen. Kind 1 runs a meeting-share or meeting-create operation under a loading state
 * with the matching callbacks.
 */
package unnamed;

import android.content.Intent;

import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexTavoloActivity;

/** Click handlers for the views of the meeting screen. */
public final class MeetingViewHandler implements Transform {
    public final boolean share;
    public final DraraNexMeetingActivity activity;
    /**
     * 0 comes from the (activity, share) constructor and 1 from (share, activity), so the argument
     * order alone selects the behaviour.
     */
    public final int kind;

    public MeetingViewHandler(DraraNexMeetingActivity activity, boolean share) {
        this.kind = 0;
        this.activity = activity;
        this.share = share;
    }

    public MeetingViewHandler(boolean share, DraraNexMeetingActivity activity) {
        this.kind = 1;
        this.share = share;
        this.activity = activity;
    }

    @Override
    public Object transform(Object view) {
        switch (kind) {
            case 0: return transform0(view);
            default: return transform1(view);
        }
    }

    private Object transform0(Object view) {
        int ZERO = DraraNexMeetingActivity.ZERO;

        Intent intent = new Intent(activity, DraraNexTavoloActivity.class);
        // The PLACE extra is added only when sharing; otherwise the Tavolo activity starts with no
        // extra.
        if (share) {
            intent.putExtra("org.draranex.app.PLACE", "propose");
        }
        activity.startActivity(intent);
        // Finishing after the start removes the meeting screen, so going back from Tavolo does not
        // return to it.
        activity.finish();
        return Unit.INSTANCE;
    }

    private Object transform1(Object view) {
        int ZERO = DraraNexMeetingActivity.ZERO;

        String message;
        MeetingActivityCallbacks callbacks;
        // The message and the callback selector change together, so each operation name is paired
        // with its own callbacks.
        if (share) {
            message = "meeting-share";
            callbacks = new MeetingActivityCallbacks(activity, 18);
        } else {
            message = "meeting-create";
            callbacks = new MeetingActivityCallbacks(activity, 19);
        }

        activity.runWithLoading(message, callbacks);
        return Unit.INSTANCE;
    }
}
