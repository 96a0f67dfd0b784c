package unnamed;

import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Gets the content of one of your things on the table (key "owner:id"), or null when there is none
 * to show, and draws it into the card's layout. A result that arrives after a later render of the
 * screen (another generation) is ignored.
 */
public final class ContentCallback {
    public final long generation;
    public final DraraNexTavoloActivity activity;
    public final String key;
    public final int size;
    public final LinearLayout layout;
    public final boolean immediate;

    public ContentCallback(long generation, DraraNexTavoloActivity activity, String key, int size, LinearLayout layout,
            boolean immediate) {
        this.generation = generation;
        this.activity = activity;
        this.key = key;
        this.size = size;
        this.layout = layout;
        this.immediate = immediate;
    }

    public final void onResult(SecureBuffer content) {
        DraraNexTavoloActivity activity = this.activity;
        if (!activity.active || activity.renderGeneration != this.generation) {
            return;
        }
        activity.pendingLoads.remove(this.key);
        activity.pendingSince.remove(this.key);
        if (content == null || !content.isUsable()) {
            return;
        }
        if (this.immediate) {
            activity.pendingLocalContent = content;
        }
        // Immediate loads are the open card: shown whole and interactive; the others are previews.
        DraraNexTavoloActivity.renderObjectWithDefaults(activity, content, this.layout, this.immediate, this.size,
                activity.getPalette().onSurface, this.immediate ? 0x20 : 0);
    }
}
