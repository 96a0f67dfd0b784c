/*
 * Back-gesture callback that forwards to one of several action objects, chosen by an integer mode.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackDispatcher implements OnBackInvokedCallback {
    public final int mode;
    public final Supplier callback;

    public BackDispatcher(int mode, Supplier callback) {
        this.mode    = mode;
        this.callback = callback;
    }

    @Override
    public final void onBackInvoked() {
        // Modes 0 to 3 cast callback to a fixed type and any other mode to ActivityTask; a
        // callback of the wrong type fails with ClassCastException.
        switch (this.mode) {
            case 0: ((ActivityAction2) this.callback).invoke(); break;
            case 1: ((DispatchTask6) this.callback).invoke(); break;
            case 3: ((RecoveryActivityAction) this.callback).invoke(); break;
            case 2: ((MeetingActivityCallbacks) this.callback).invoke(); break;
            default: ((ActivityTask) this.callback).invoke(); break;
        }
    }
}
