/*
 * On detach from the window, hands the animator, views, snapshot bitmap, task and BooleanHolder
 * captured at construction to ViewAnimations.finishFlight. Attaching only null-checks the view.
 * All of this state is final and set once by the constructor.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class AnimatedViewDetachListener implements View.OnAttachStateChangeListener {

    public final ValueAnimator animator;

    public final BooleanHolder owner;

    public final View view;

    public final ImageView imageView;

    public final ViewGroup container;

    public final Bitmap snapshot;

    public final Task onDetach;

    public AnimatedViewDetachListener(BooleanHolder booleanHolder, ValueAnimator valueAnimator, View view, ImageView imageView, ViewGroup viewGroup, Bitmap bitmap, Task task) {
        this.owner = booleanHolder;
        this.animator = valueAnimator;
        this.view = view;
        this.imageView = imageView;
        this.container = viewGroup;
        this.snapshot = bitmap;
        this.onDetach = task;
    }


    public final void onViewAttachedToWindow(View view) {
        view.getClass();
    }

    public final void onViewDetachedFromWindow(View view) {
        view.getClass();
        // The view passed in is only null-checked. finishFlight receives the stored view, which
        // need not be the one that fired the callback.
        ViewAnimations.finishFlight(this.owner, this.animator, this.view, this.imageView, this.container, this.snapshot, this.onDetach);
    }
}
