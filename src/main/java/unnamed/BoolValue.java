package unnamed;

import org.draranex.app.DraraNexMeetingActivity;

/**
 * Click on a person's table row in the meeting screen: closes the person sheet through callback,
 * then opens the tables, on the proposal screen when an open relay lets you set a table.
 */
public final class BoolValue implements Transform {
    public final int kind;
    public final Task callback;
    public final DraraNexMeetingActivity activity;
    public final boolean propose;

    public BoolValue(int kind, Task callback, DraraNexMeetingActivity activity, boolean propose) {
        this.kind = kind;
        this.callback = callback;
        this.activity = activity;
        this.propose = propose;
    }

    @Override
    public final Object apply(Object view) {
        callback.invoke();
        return new MeetingViewHandler(activity, propose).transform(view);
    }
}
