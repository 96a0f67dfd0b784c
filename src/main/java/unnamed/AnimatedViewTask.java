/*
 * Runnable posted against a SpeakerHintView, where kind picks one of three actions on the host's
 * fields: attach the pending speaker with a fade-in, hand it to replaceSpeaker, or empty the hint
 * container. It reads and writes the host's state directly, with no state of its own beyond kind.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class AnimatedViewTask implements Runnable {
    public final int kind;

    public final SpeakerHintView host;

    public AnimatedViewTask(SpeakerHintView host, int i) {
        kind = i;
        this.host = host;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        SpeakerHintView host = this.host;
        switch (kind) {
            case 0:
                View view = host.pendingSpeaker;
                // Only a detached view is added, because addView rejects a child that already has
                // a parent.
                if (view != null && view.getParent() == null) {
                    // When leavingSpeaker is set, only hintShown is set to true and the view is
                    // not added.
                    if (host.leavingSpeaker != null) {
                        host.hintShown = true;
                    } else {
                        host.hintShown = false;
                        ViewGroup container = host.contentContainer;
                        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                        params.topMargin = host.dpToPx(14);
                        container.addView(view, params);
                        // The fade-in is skipped when the system has animators disabled, which
                        // leaves the view fully opaque.
                        if (ValueAnimator.areAnimatorsEnabled()) {
                            view.setAlpha(0.0f);
                            view.animate().alpha(1.0f).setDuration(1400L).setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR).start();
                        }
                        // The host's hideHintTask is queued to run 9000 ms after the speaker is
                        // added.
                        host.postDelayed(host.hideHintTask, 9000L);
                    }
                }
                return;
            case 1:
                LinearLayout linearLayout = host.pendingSpeaker;
                if (linearLayout != null) {
                    host.replaceSpeaker(linearLayout);
                }
                return;
            default:
                // Any other kind value: alpha goes back to 1 after emptying, so the next hint
                // added to the container starts visible.
                host.hintFadingOut = false;
                LinearLayout hintContainer = host.hintContainer;
                hintContainer.removeAllViews();
                hintContainer.setAlpha(1.0f);
                return;
        }
    }
}
