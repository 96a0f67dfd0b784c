package unnamed;

import org.draranex.app.DraraNexMeetingActivity;

/**
 * Click on a person's replace (mode 0) or block (mode 1) row in the meeting screen: the
 * MeetingStateUpdater of the same choice closes the person sheet through callback and records the
 * person's session id on the activity as the one to replace or to block.
 */
public final class ActionLambda2 implements Transform {
    public final Task callback;
    public final DraraNexMeetingActivity activity;
    public final MeetingConnection peer;
    public final int mode;

    public ActionLambda2(Task callback, DraraNexMeetingActivity activity, MeetingConnection peer, int mode) {
        this.callback = callback;
        this.activity = activity;
        this.peer = peer;
        this.mode = mode;
    }

    @Override
    public Object transform(Object view) {
        return new MeetingStateUpdater(this.callback, this.activity, this.peer, this.mode).get();
    }
}
