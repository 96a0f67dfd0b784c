/*
 * A horizontal status row with an indeterminate spinner and a message, hidden while message is
 * null. setMessage records when a message starts and schedules slowHintTask for 15 seconds later.
 * refreshText appends a longer-than-expected note once that time has passed. Attaching the view
 * reschedules the task for the time still left, and detaching cancels it.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.draranex.app.alpha4.R;

public final class OperationProgressView extends LinearLayout {
    public String message;
    public final TextView messageView;
    public long startedAt;
    public final ActionRunnable slowHintTask;

    public OperationProgressView(Context context) {
        super(context);
        TextView miuixTextField = new TextView(context);
        Typeface font = getResources().getFont(R.font.dm_sans);
        miuixTextField.setText("");
        miuixTextField.setTextSize(15.0f);
        miuixTextField.setTypeface(font);
        // 0x30 masks the night mode bits, 32 means night mode is on
        miuixTextField.setTextColor(Color.parseColor((miuixTextField.getResources().getConfiguration().uiMode & 0x30) == 32 ? "#F3EFE4" : "#20382D"));
        miuixTextField.setIncludeFontPadding(false);
        miuixTextField.setSaveEnabled(false);
        miuixTextField.setLineSpacing(0.0f, 1.18f);
        // 0 is BREAK_STRATEGY_SIMPLE and HYPHENATION_FREQUENCY_NONE, so lines break simply and
        // words are never hyphenated.
        miuixTextField.setBreakStrategy(0);
        miuixTextField.setHyphenationFrequency(0);
        this.messageView = miuixTextField;
        this.slowHintTask = new ActionRunnable(4, this);
        // Orientation 0 is HORIZONTAL and gravity 16 is CENTER_VERTICAL, so the spinner and text
        // sit side by side, vertically centred.
        setOrientation(0);
        setGravity(16);
        setPadding(dpToPx(24), dpToPx(10), dpToPx(24), dpToPx(10));
        setSaveEnabled(false);
        setTag("operation-progress");
        // Starts GONE (8); setMessage makes it VISIBLE (0) only for a non-null message.
        setVisibility(8);
        // Accent colour, lighter in night mode; it tints the spinner and also replaces the text
        // colour set on the field above.
        int parseColor = Color.parseColor((getResources().getConfiguration().uiMode & 0x30) == 32 ? "#A7B8FF" : "#244EDC");
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(parseColor));
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip the spinner, and
        // live region 1 (polite) announces changes to the message.
        progressBar.setImportantForAccessibility(2);
        addView(progressBar, new LayoutParams(dpToPx(24), dpToPx(24)));
        this.messageView.setTextColor(parseColor);
        this.messageView.setAccessibilityLiveRegion(1);
        // Width 0 with weight 1 lets the text take all the width left after the spinner, and its
        // height wraps the content.
        LayoutParams layoutParams = new LayoutParams(0, -2, 1.0f);
        layoutParams.setMarginStart(dpToPx(12));
        addView(this.messageView, layoutParams);
    }

    public final int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    public final void refreshText() {
        String text = this.message;
        if (text != null) {
            // The note appears once at least 15000 ms of elapsed realtime have passed since
            // startedAt, which setMessage sets.
            if (SystemClock.elapsedRealtime() - this.startedAt >= 15000) {
                text = text.concat("\nSta impiegando più del previsto.");
            }
        } else {
            text = null;
        }
        String str = text == null ? "" : text;
        this.messageView.setText(str);
    }

    public final void setMessage(String str) {
        // An equal message returns early, so startedAt and the pending task are not restarted.
        if (Objects2.equal(str, this.message)) {
            return;
        }
        ActionRunnable actionRunnable = this.slowHintTask;
        // The earlier task is removed first, so at most one is pending.
        removeCallbacks(actionRunnable);
        this.message = str;
        this.startedAt = SystemClock.elapsedRealtime();
        setVisibility(str == null ? 8 : 0);
        refreshText();
        if (str != null) {
            postDelayed(actionRunnable, 15000L);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        ActionRunnable actionRunnable = this.slowHintTask;
        removeCallbacks(actionRunnable);
        refreshText();
        if (this.message != null) {
            // The delay is what remains of the 15 s; a message shown 9 s ago gets 6000 ms, and one
            // shown more than 15 s ago is posted with 0.
            long delay = 15000 - (SystemClock.elapsedRealtime() - this.startedAt);
            if (delay < 0) {
                delay = 0;
            }
            postDelayed(actionRunnable, delay);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Removing the task on detach keeps it from running while the view is not attached to a
        // window.
        removeCallbacks(this.slowHintTask);
        super.onDetachedFromWindow();
    }
}
