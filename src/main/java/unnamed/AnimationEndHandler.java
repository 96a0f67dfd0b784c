/*
 * Runs one cleanup step when an animation ends, chosen by kind. The target's expected type depends
 * on the kind: an ImageView for 0, a View for 1, an ActionTask for 2, a GiftRevealView for 3 and
 * an InitialAvatarView for any other kind. A target of the wrong type fails with
 * ClassCastException.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public final class AnimationEndHandler extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public AnimationEndHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        // Makes a null animator fail with NullPointerException.
        animator.getClass();
        switch (this.kind) {
            case 0:
                ImageView imageView = (ImageView) this.target;
                imageView.setColorFilter(null);
                // setRenderEffect exists only from API 31, so older devices clear just the color
                // filter.
                if (Build.VERSION.SDK_INT >= 31) {
                    imageView.setRenderEffect(null);
                    return;
                }
                return;
            case 1:
                ((View) this.target).setClipBounds(null);
                return;
            case 2:
                ((ActionTask) this.target).run();
                return;
            case 3:
                ((GiftRevealView) this.target).open();
                return;
            default:
                InitialAvatarView initialAvatarView = (InitialAvatarView) this.target;
                // A pulse of -1 followed by invalidate() makes the avatar redraw with the new
                // value.
                initialAvatarView.pulse = -1.0f;
                initialAvatarView.invalidate();
                return;
        }
    }
}
