/*
 * Loads a receipt for a Uri through RecoveryDocumentManager. Mode 0 wraps a mode-1 copy in a
 * DispatchTask3 and runs it through the manager's inFlightTracker. Any other mode calls
 * loadReceipt directly.
 */
package unnamed;

import android.net.Uri;

public final class UriLoadTask implements Task {
    public final int mode;
    public final RecoveryDocumentManager owner;
    public final Uri uri;
    public final AccountSnapshot callback;

    public UriLoadTask(RecoveryDocumentManager owner, Uri uri, AccountSnapshot synchronize, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.uri = uri;
        this.callback = synchronize;
    }

    @Override
    public final Object call() {
        int selectedMode = this.mode;
        AccountSnapshot act = this.callback;
        Uri candidate = this.uri;
        RecoveryDocumentManager handler = this.owner;
        switch (selectedMode) {
            case 0:
                // This copy has the same owner, uri and callback, and its mode 1 runs loadReceipt
                // directly when it is called.
                UriLoadTask fallbackTask = new UriLoadTask(handler, candidate, act, 1);

                DispatchTask3 dispatchRunnable = new DispatchTask3(candidate, handler, fallbackTask, 1);
                Object dispatchResult = handler.inFlightTracker.track(dispatchRunnable);
                // The cast requires track to return an AccountSnapshot, or null. Any other type
                // throws ClassCastException.
                return (AccountSnapshot) dispatchResult;
            default:
                return handler.loadReceipt(candidate, act);
        }
    }
}
