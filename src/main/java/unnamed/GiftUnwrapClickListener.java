package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * A tap on a gift's seal opens it: the seal plays its opening (ViewAnimatorListener kind 2 drives
 * its progress), the hidden content fades in, and at the end the seal is removed and the content
 * becomes readable (DeferredAction3 kind 4). Only the gift still shown on the gift detail screen
 * opens; with animators off it opens at once.
 */
public final class GiftUnwrapClickListener implements View.OnClickListener {
    public final DraraNexTavoloActivity activity;
    public final long giftId;
    public final RecoveryFileEntry gift;
    public final GiftRevealView seal;
    public final LinearLayout content;
    public final FrameLayout wrap;
    public final TextView notice;

    public GiftUnwrapClickListener(DraraNexTavoloActivity activity, long giftId, RecoveryFileEntry gift, GiftRevealView seal,
            LinearLayout content, FrameLayout wrap, TextView notice) {
        this.activity = activity;
        this.giftId = giftId;
        this.gift = gift;
        this.seal = seal;
        this.content = content;
        this.wrap = wrap;
        this.notice = notice;
    }

    @Override
    public final void onClick(View view) {
        final GiftRevealView seal = this.seal;
        if (!activity.active || giftId != activity.activeGiftId || !Objects2.equals(activity.screen, "giftDetail")
                || seal.animating || seal.opened) {
            return;
        }
        view.performHapticFeedback(6);
        seal.endCallback = new DeferredAction3(activity, giftId, wrap, seal, content, notice);
        if (!ValueAnimator.areAnimatorsEnabled()) {
            content.setAlpha(1.0F);
            seal.open();
            return;
        }
        seal.animating = true;
        ValueAnimator opening = ValueAnimator.ofFloat(0.0F, 1.0F);
        opening.setDuration(1100L);
        opening.setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR);
        opening.addUpdateListener(new ViewAnimatorListener(seal, 2));
        opening.addListener(new AnimationEndHandler(3, seal));
        seal.progressAnimator = opening;
        // The content shows through as the seal opens.
        content.animate().alpha(1.0F).setStartDelay(550L).setDuration(550L).start();
        opening.start();
    }
}
