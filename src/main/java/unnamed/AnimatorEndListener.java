package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** Removes the one-off shimmer from the speaker hint once its sweep has ended or been cancelled. */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final ViewGroup container;
    public final View shimmer;

    public AnimatorEndListener(ViewGroup container, View shimmer) {
        this.container = container;
        this.shimmer = shimmer;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        container.removeView(shimmer);
    }
}
