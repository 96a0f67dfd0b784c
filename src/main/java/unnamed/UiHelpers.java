package unnamed;

import android.app.Activity;

/** Small screen helpers of the recovery screens. */
public final class UiHelpers {
    private UiHelpers() {
    }

    /**
     * Opens a bottom sheet whose content fill draws; fill gets the content column and a task that
     * closes the sheet. Returns the sheet, already shown.
     */
    public static ScrollableDialog runWith(Activity activity, BinaryOperation fill) {
        ScrollableDialog dialog = new ScrollableDialog(activity, fill);
        dialog.show();
        return dialog;
    }
}
