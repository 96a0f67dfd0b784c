package unnamed;

import android.widget.LinearLayout;

/** A content load waiting for its bytes: the item to show, the layout it goes into, and its size in dp. */
public final class PendingLoad {
    public final int size;
    public final ObjectDescription item;
    public final LinearLayout layout;

    public PendingLoad(int size, ObjectDescription item, LinearLayout layout) {
        this.size = size;
        this.item = item;
        this.layout = layout;
    }
}
