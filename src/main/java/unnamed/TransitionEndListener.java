/*
 * Animator listener that, when an animation ends, passes the state captured at construction to
 * ViewAnimations.finishFlight: the BooleanHolder, the animator, the views, the bitmap and the
 * callback.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class TransitionEndListener extends AnimatorListenerAdapter {
    public final BooleanHolder host;
    public final ValueAnimator animator;
    public final View view;
    public final ImageView imageView;
    public final ViewGroup container;
    public final Bitmap bitmap;
    public final Task callback;

    public TransitionEndListener(BooleanHolder cancelFlag, ValueAnimator valueAnimator, View view, ImageView imageView, ViewGroup viewGroup, Bitmap bitmap, Task task) {
        this.host = cancelFlag;
        this.animator = valueAnimator;
        this.view = view;
        this.imageView = imageView;
        this.container = viewGroup;
        this.bitmap = bitmap;
        this.callback = task;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        // Only null-checks the animator it is given; finishFlight receives the animator stored at
        // construction instead.
        animator.getClass();
        Bitmap bitmap = this.bitmap;
        Task task = this.callback;
        ViewAnimations.finishFlight(this.host, this.animator, this.view, this.imageView, this.container, bitmap, task);
    }
}
