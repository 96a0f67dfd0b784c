package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The panel in the table footer where something is composed for the table. dispose takes it apart
 * when the screen drops it: children and click handling go, and it stays disabled.
 */
public final class TableComposerView extends LinearLayout {
    public boolean disposed;

    public TableComposerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled && !disposed);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled && !disposed);
        }
    }

    public final void dispose() {
        disposed = true;
        setEnabled(false);
        setOnClickListener(null);
        removeAllViews();
    }
}
