/*
 * Runs a two-stage feedback effect on a RecoveryPapersView. Stage 0 fires a context-click haptic,
 * tilts the papers by 2 degrees over 760 ms and posts stage 1 after 700 ms. Stage 1 builds the
 * palette from the night-mode bit, starts two pulse rings in the warning colour on the placeholder
 * (passing 0 and 260), and then runs the callback. Either stage does nothing once the view has
 * left its window.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.HapticFeedbackConstants;

public final class FeedbackAnimTask implements Runnable {
    /** @see #run() */
    public final int mode;
    public final RecoveryPapersView view;
    public final ViewAction callback;

    public FeedbackAnimTask(RecoveryPapersView view, ViewAction callback, int mode) {
        this.mode = mode;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                if (view.isAttachedToWindow()) {
                    view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                    view.papers.animate()
                        .rotation(2f).setStartDelay(0)
                        .setDuration(760)
                        .setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR).start();
                    // Because 700 ms is shorter than the 760 ms rotation, stage 1 begins while the
                    // tilt is still easing. If the view detaches in between, stage 1 skips the
                    // callback as well.
                    view.postDelayed(new FeedbackAnimTask(view, callback, 1), 700);
                }
            }
            default -> {
                if (view.isAttachedToWindow()) {
                    var context = view.getContext();
                    // Only the night bits of uiMode are kept, so a dark theme is chosen only for
                    // UI_MODE_NIGHT_YES. Undefined and NO both give the light palette.
                    var isDark = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                                 Configuration.UI_MODE_NIGHT_YES;
                    var palette = new ThemeColors(isDark);

                    var decelerate = ViewAnimations.DECELERATE_INTERPOLATOR;
                    var color = palette.warningColor;
                    ViewAnimations.animatePulseRing(view, view.placeholder, color, 0);
                    ViewAnimations.animatePulseRing(view, view.placeholder, color, 260);

                    callback.call();
                }
            }
        }
    }
}
