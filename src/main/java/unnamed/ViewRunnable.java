package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * End action of a view's exit animation: takes the view off the screen once it has faded or slid
 * away. Mode 7 removes the expanded card from the activity's scroll host; every other mode removes
 * the view from the container it was given.
 */
public final class ViewRunnable implements Runnable {
    public final Object owner;
    public final View view;
    public final int mode;

    public ViewRunnable(Object owner, View view, int mode) {
        this.owner = owner;
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 7) {
            FrameLayout host = ((DraraNexTavoloActivity) owner).scrollHost;
            if (host != null) {
                host.removeView(view);
            }
            return;
        }
        ((ViewGroup) owner).removeView(view);
    }
}
