package unnamed;

import android.widget.LinearLayout;

/** The row where a shared card's content is drawn: its container, the card, and the size in pixels to draw it at. */
public final class CardSlotEntry {
    public final LinearLayout container;
    public final ObjectDescription descriptor;
    public final int sizePx;

    public CardSlotEntry(LinearLayout container, ObjectDescription descriptor, int sizePx) {
        this.container = container;
        this.descriptor = descriptor;
        this.sizePx = sizePx;
    }
}
