package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ScrollView;

/**
 * When the dialog shows, slides the scroll view up from below its final position and fades in the
 * backdrop.
 */
public final class ScrollRevealListener implements DialogInterface.OnShowListener {
    public final CancelFlag settings;
    public final ScrollableDialog dialog;
    public final Activity activity;
    public final ScrollView scrollView;
    public final RegexPattern backdrop;

    public ScrollRevealListener(
            CancelFlag settings,
            ScrollableDialog dialog,
            Activity activity,
            ScrollView scrollView,
            RegexPattern backdrop) {
        this.settings = settings;
        this.dialog = dialog;
        this.activity = activity;
        this.scrollView = scrollView;
        this.backdrop = backdrop;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // A set flag suppresses the whole reveal.
        if (this.settings.flag) {
            return;
        }
        // The translation is applied only when the animation will really run, including when the
        // system animator scale is not zero. Otherwise the view could be left off-screen.
        if (!this.dialog.isShowing() || this.activity.isDestroyed() || !android.animation.ValueAnimator.areAnimatorsEnabled()) {
            return;
        }

        ScrollView scroll = this.scrollView;
        // Start off-screen by at least 300dp, then slide up into place.
        float measured = scroll.getHeight();
        // 300dp in pixels, rounded: at density 2.625 this gives 788. A view not yet laid out has
        // height 0 and also falls back to this.
        float minimum = (int) (300.0f * this.activity.getResources().getDisplayMetrics().density + 0.5f);
        if (measured < minimum) {
            measured = minimum;
        }

        scroll.setTranslationY(measured);
        scroll.animate().translationY(0.0f).setDuration(560L)
                .setInterpolator(ViewAnimations.SETTLE_INTERPOLATOR).start();
        CborFields.fadeInBackdrop(
                this.backdrop, this.dialog, this.scrollView, this.activity, 0.0f, 0.45f, 320L);
    }
}
