package unnamed;

import android.content.Intent;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexMeetingActivity;

/**
 * A view action over three captured values; the mode picks the action.
 * Mode 9 (DraraNexActivity, DateLabels, ContactKeyChange): the person's new phone is to be
 * confirmed, which is done among the people of the meeting screen, so that screen opens there.
 */
public final class TripleAction implements Transform {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;

    public TripleAction(Object first, Object second, Object third, int mode) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object view) {
        DraraNexActivity activity = (DraraNexActivity) first;
        activity.startActivity(new Intent(activity, DraraNexMeetingActivity.class).putExtra("org.draranex.app.PLACE", "people"));
        return Unit.INSTANCE;
    }
}
