/*
 * A Runnable with two modes chosen by constructor argument order: (View, ViewGroup) scales the
 * view to 2.1 times its size while fading it out over 1000 ms, and when that ends it runs a second
 * instance built as (ViewGroup, View), which removes the view from its parent.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public final class FadeOutRunnable implements Runnable {
    // 0: animate the view out, 1: remove it from its parent.
    public final int kind;
    public final View view;
    public final ViewGroup parent;

    public FadeOutRunnable(ViewGroup viewGroup, View view) {
        this.kind = 1;
        this.parent = viewGroup;
        this.view = view;
    }

    public FadeOutRunnable(View view, ViewGroup viewGroup) {
        this.kind = 0;
        this.view = view;
        this.parent = viewGroup;
    }

    @Override
    public final void run() {
        int i = this.kind;
        View view = this.view;
        ViewGroup viewGroup = this.parent;
        switch (i) {
            case 0:
                // The end action builds the remove-mode instance, so removal waits until the
                // animation has finished.
                view.animate().scaleX(2.1F).scaleY(2.1F).alpha(0.0F).setDuration(1000L).setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR)
                        .withEndAction(new FadeOutRunnable(viewGroup, view)).start();
                return;
            default:
                viewGroup.removeView(view);
                return;
        }
    }
}
