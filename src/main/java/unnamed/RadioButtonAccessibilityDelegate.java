package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

/**
 * Makes a chooser row read as a radio button: checkable, and checked when it is the selected one.
 */
public final class RadioButtonAccessibilityDelegate extends View.AccessibilityDelegate {
    public final boolean selected;

    public RadioButtonAccessibilityDelegate(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(RadioButton.class.getName());
        info.setCheckable(true);
        info.setChecked(this.selected);
    }
}
