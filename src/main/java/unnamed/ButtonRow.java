package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/** A horizontal row of buttons, aligned to the end and at least rowHeight pixels tall. */
public final class ButtonRow extends LinearLayout {
    public ButtonRow(Context context, int rowHeight) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        setMinimumHeight(rowHeight);
    }
}
