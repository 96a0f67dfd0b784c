/*
 * Passes each frame's animated Float value to one of several custom views, chosen by kind, where
 * it is stored as that view's progress, phase or offset before a redraw. The kind given to the
 * constructor must match the view's class, because each case casts the view to its type.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class ViewAnimatorListener
implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final View view;

    public ViewAnimatorListener(View receiver, int i) {
        this.kind = i;
        this.view = receiver;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator value) {
        switch (this.kind) {
            case 0: {
                ShimmerView shimmerView = (ShimmerView)this.view;
                Object object = value.getAnimatedValue();
                float v = ((Float)object).floatValue();
                shimmerView.setAt(v);
                shimmerView.invalidate();
                break;
            }
            case 1: {
                QrScanOverlayView overlayView = (QrScanOverlayView)this.view;
                Object object = value.getAnimatedValue();
                float v = ((Float)object).floatValue();
                overlayView.progress = v;
                overlayView.invalidate();
                break;
            }
            case 2: {
                GiftRevealView revealView = (GiftRevealView)this.view;
                Object object = value.getAnimatedValue();
                Float v = (Float)object;
                // The boxed value is also passed to the view's callback, when one is set, before
                // the redraw.
                revealView.progress = v;
                SwitchTask2 listener = revealView.callback;
                if (listener != null) {
                    listener.invoke(v);
                }
                revealView.invalidate();
                break;
            }
            case 3: {
                PulseContainerView container = (PulseContainerView)this.view;
                PulseView pulseView = (PulseView)container.contentView;
                Object object = value.getAnimatedValue();
                // The pulse reaches full strength at 70% of the animation and holds there: 0.35
                // gives 0.5, and anything from 0.7 up gives 1.
                float pulse = ((Float)object).floatValue() / 0.7f;
                pulseView.setPulse(pulse > 1.0f ? 1.0f : pulse);
                pulseView.invalidate();
                break;
            }
            case 4: {
                LoadingDotsView2 dotsView = (LoadingDotsView2)this.view;
                Object object = value.getAnimatedValue();
                float v = ((Float)object).floatValue();
                dotsView.phase = v;
                dotsView.invalidate();
                break;
            }
            case 5: {
                WoodShadowLayout layout = (WoodShadowLayout)this.view;
                Object object = value.getAnimatedValue();
                float v = ((Float)object).floatValue();
                WoodDrawable wood = layout.wood;
                // Below 0.62 the progress is -1. Above it, the last 38% of the animation is
                // rescaled to 0..1 and eased, so 0.81 feeds (0.81 - 0.62) / 0.38 = 0.5 into the
                // interpolator.
                wood.progress = v < 0.62f ? -1.0f : ViewAnimations.EASE_IN_OUT_INTERPOLATOR.getInterpolation((v - 0.62f) / 0.38f);
                wood.invalidateSelf();
                break;
            }
            case 7:
                // Moves the view directly, without touching any drawable.
                this.view.setTranslationY((Float) value.getAnimatedValue());
                break;
            // Any other kind is treated as a WoodView.
            default: {
                WoodView woodView = (WoodView)this.view;
                Object object = value.getAnimatedValue();
                float v = ((Float)object).floatValue();
                WoodDrawable wood = woodView.wood;
                // Same mapping as kind 5, applied to a WoodView's drawable.
                wood.progress = v < 0.62f ? -1.0f : ViewAnimations.EASE_IN_OUT_INTERPOLATOR.getInterpolation((v - 0.62f) / 0.38f);
                wood.invalidateSelf();
            }
        }
    }
}
