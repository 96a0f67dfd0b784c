package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/** Progress indicator row of a screen: shows a message while work runs, and is dismissed when it ends. */
public final class Releasable extends LinearLayout {
    public final OperationProgressView progress;

    public Releasable(Context context) {
        super(context);
        setOrientation(1);
        setSaveEnabled(false);
        this.progress = new OperationProgressView(context);
        addView(this.progress);
    }

    /** Shows the message, or hides the indicator when it is null. */
    public final void dismiss(String message) {
        this.progress.setMessage(message);
    }

    public final void release() {
        dismiss(null);
    }
}
