package unnamed;

import android.view.View;

import org.draranex.app.DraraNexTavoloActivity;

/** A tap on a card, or on its post-it, opens the card, where its notes are read, if the tap handler lets it through. */
public final class PostItClickListener implements View.OnClickListener {
    public final TapHandler handler;
    public final DraraNexTavoloActivity activity;
    public final TableCard slot;
    public final int mode;

    public PostItClickListener(TapHandler handler, DraraNexTavoloActivity activity, TableCard slot, int mode) {
        this.handler = handler;
        this.activity = activity;
        this.slot = slot;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (handler.allow() && !activity.state.collapsed) {
            activity.openObject(slot.objectDescription, false, view);
        }
    }
}
