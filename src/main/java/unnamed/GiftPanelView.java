/*
 * Builds one of two panels inside a LinearLayout. In mode 1 the content is a PulseDotView beside a
 * label. Attaching the view starts an endless 2400 ms ValueAnimator whose updates go to an
 * AnimatorUpdateHandler, and cancel or detaching stops it. In other modes the content is an inner
 * vertical list, tagged for lookup and placed under an explanatory text. resetContent undoes any
 * animation on that list, and cancel and detach call it.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Mode 1 shows a pulsing "now" marker with its label; any other mode shows
 * the list of kept gift copies.
 */
public final class GiftPanelView extends LinearLayout {
	public static final int MODE_GIFT_LIST = 0;
	/**
	 * Holds the mode-1 pulse ValueAnimator. It stays null until the view is attached with
	 * animators enabled, so every use checks for null.
	 */
	public Object animator;
	public final int mode;
	public final ThemeColors palette;
	public final View content;
	/** The gift list's loading line, while it shows. */
	public TextView statusView;

	public GiftPanelView(DraraNexTavoloActivity activity, int mode) {
		super(activity);
		this.mode = mode;
		switch (mode) {
			case 1: {
				ThemeColors colors = palette = TableProtocol.getThemeColors(activity);
				PulseDotView dot = new PulseDotView(activity, this);
				content = dot;
				setOrientation(LinearLayout.HORIZONTAL);
				setGravity(Gravity.CENTER_VERTICAL);
				addView(dot, new LinearLayout.LayoutParams(TableProtocol.dpToPx(activity, 16.0F), TableProtocol.dpToPx(activity, 16.0F)));
				TextView label = TableProtocol.createStyledText(activity, "ADESSO", 10.0F, 600, colors.warningText);
				label.setLetterSpacing(0.16F);
				addView(label);
				// The dot and label are hidden from accessibility services as a whole.
				setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
				break;
			}
			default: {
				palette = TableProtocol.getThemeColors(activity);
				LinearLayout list = new LinearLayout(activity);
				list.setOrientation(LinearLayout.VERTICAL);
				list.setClipChildren(false);
				list.setClipToPadding(false);
				list.setTag("gift-list-content");
				content = list;
				setOrientation(LinearLayout.VERTICAL);
				setClipChildren(false);
				setClipToPadding(false);
				setSaveEnabled(false);
				addView(TableProtocol.createBodyText(activity,
						"Le copie che qualcuno ti ha regalato e che hai scelto di tenere. Restano nel tuo telefono e si aprono anche senza sederti."));
				addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				break;
			}
		}
	}

	public void resetContent() {
		// The cast holds only in modes other than 1, where content is the inner list. The steps
		// below snap the list back to full opacity and no offset.
		LinearLayout list = (LinearLayout) content;
		list.animate().cancel();
		list.setAlpha(1.0F);
		list.setTranslationY(0.0F);
	}

	/** Stops what the panel is animating: the list's entrance, or the marker's pulse. */
	public final void cancel() {
		if (mode == 1) {
			if (animator != null) {
				((ValueAnimator) animator).cancel();
			}
		} else {
			resetContent();
		}
	}

	@Override
	public void onAttachedToWindow() {
		switch (mode) {
			case 1:
				super.onAttachedToWindow();
				// When the system disables animations, no pulse is created and the dot stays
				// still.
				if (ValueAnimator.areAnimatorsEnabled()) {
					ValueAnimator pulse = ValueAnimator.ofFloat(0.0F, 1.0F);
					pulse.setDuration(2400L);
					pulse.setRepeatCount(ValueAnimator.INFINITE);
					pulse.setInterpolator(new LinearInterpolator());
					pulse.addUpdateListener(new AnimatorUpdateHandler(this, 3));
					pulse.start();
					// Keep every pulse in phase with the uptime clock.
					pulse.setCurrentPlayTime(SystemClock.uptimeMillis() % 2400L);
					animator = pulse;
				}
				return;
			default:
				super.onAttachedToWindow();
				return;
		}
	}

	@Override
	public final void onDetachedFromWindow() {
		switch (mode) {
			case 0:
				resetContent();
				super.onDetachedFromWindow();
				return;
			// Any mode other than 0 lands here. In the shown code only the mode-1 attach stores a
			// ValueAnimator in the field, so the cast matches.
			default: {
				ValueAnimator running = (ValueAnimator) animator;
				if (running != null) {
					running.cancel();
				}
				super.onDetachedFromWindow();
				return;
			}
		}
	}
}
