/*
 * When called as a Supplier, applies a meeting-connection result to the meeting activity. It runs
 * the wrapped supplier, records the connection's sessionId in replaceKey or blockKey depending on
 * kind, clears pendingId, re-renders the screen and returns Unit.
 */
package unnamed;

import org.draranex.app.DraraNexMeetingActivity;

public final class MeetingStateUpdater implements Supplier {
    public final int kind;
    public final Supplier value;
    public final DraraNexMeetingActivity activity;
    public final MeetingConnection connection;

    public MeetingStateUpdater(Supplier supplier, DraraNexMeetingActivity draraNexMeetingActivity, MeetingConnection connection, int i) {
        this.kind = i;
        this.value = supplier;
        this.activity = draraNexMeetingActivity;
        this.connection = connection;
    }

    @Override
    public final Object get() {
        Unit unit = Unit.INSTANCE;
        MeetingConnection connection = this.connection;
        DraraNexMeetingActivity draraNexMeetingActivity = this.activity;
        Supplier supplier = this.value;
        switch (this.kind) {
            // Kind 0 sets replaceKey and any other kind sets blockKey. Both clear pendingId
            // before rendering.
            case 0: {
                int i = DraraNexMeetingActivity.ZERO;
                // The wrapped supplier runs before any field changes, so an exception from it
                // leaves the keys, pendingId and screen as they were; the default branch keeps the
                // same order.
                supplier.get();
                draraNexMeetingActivity.replaceKey = connection.sessionId;
                draraNexMeetingActivity.pendingId = null;
                draraNexMeetingActivity.renderScreen();
                return unit;
            }
            default: {
                int i = DraraNexMeetingActivity.ZERO;
                supplier.get();
                draraNexMeetingActivity.blockKey = connection.sessionId;
                draraNexMeetingActivity.pendingId = null;
                draraNexMeetingActivity.renderScreen();
                return unit;
            }
        }
    }
}
