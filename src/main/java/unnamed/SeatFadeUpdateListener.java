package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

/**
 * Fades a seat out of the speaker hint: the seat goes from its starting alpha to transparent, and
 * its name (when there is one) drifts up a little as it fades.
 */
public final class SeatFadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View seat;
    public final float startAlpha;
    public final SpeakerHintView hint;
    public final TextView nameText;

    public SeatFadeUpdateListener(View seat, float startAlpha, SpeakerHintView hint, TextView nameText) {
        this.seat = seat;
        this.startAlpha = startAlpha;
        this.hint = hint;
        this.nameText = nameText;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        seat.setAlpha(startAlpha * (1.0F - fraction));
        if (nameText != null) {
            nameText.setTranslationY(-hint.dpToPx(6) * fraction);
        }
    }
}
