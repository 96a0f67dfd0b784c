package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * Keeps a dialog from outliving the layout it was opened from: when the layout leaves the window,
 * the dialog held in dialogRef is dismissed. shownRef tracks the dialog's content while it shows.
 */
public final class AttachStateHandler implements View.OnAttachStateChangeListener {
    public final RegexPattern shownRef;
    public final RegexPattern dialogRef;
    public final int mode;

    public AttachStateHandler(RegexPattern shownRef, RegexPattern dialogRef, int mode) {
        this.shownRef = shownRef;
        this.dialogRef = dialogRef;
        this.mode = mode;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Dialog dialog = (Dialog) this.dialogRef.pattern;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
