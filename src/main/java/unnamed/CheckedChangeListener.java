package unnamed;

import android.widget.Button;
import android.widget.CompoundButton;

/**
 * Enables the two digital-copy buttons only while the risk checkbox is ticked.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Button first;
    public final Button second;
    public final CompoundButton checkBox;

    public CheckedChangeListener(Button first, Button second, CompoundButton checkBox) {
        this.first = first;
        this.second = second;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        first.setEnabled(checked);
        second.setEnabled(checked);
    }
}
