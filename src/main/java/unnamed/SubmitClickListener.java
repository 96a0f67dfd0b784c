/*
 * Handles a tap on the submit button by giving haptic feedback and then either handing the entered
 * text to a background task or shaking the field. The task is a SecureBufferTask launched on the
 * activity's TaskScope. Its continuation, a CommentSentCallback, receives every view and value
 * this listener captured, so the callback can update the same layouts and button after the task
 * runs.
 */
package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Submit-button listener. When the buffer is usable and the field holds text, launches the submit
 * task on the activity's scope; when the field is blank, shakes it.
 */
public final class SubmitClickListener implements View.OnClickListener {
    public final SecureBuffer secureBuffer;
    public final EditText editText;
    public final DraraNexTavoloActivity activity;
    public final RegexPattern server;
    public final LinearLayout primaryLayout;
    public final int index;
    public final LinearLayout secondaryLayout;
    public final View submitBtn;

    public SubmitClickListener(int index,
                               RegexPattern server,
                               SecureBuffer secureBuffer,
                               View submitBtn,
                               EditText editText,
                               LinearLayout primaryLayout,
                               LinearLayout secondaryLayout,
                               DraraNexTavoloActivity activity) {
        this.secureBuffer    = secureBuffer;
        this.editText        = editText;
        this.activity        = activity;
        this.server          = server;
        this.primaryLayout   = primaryLayout;
        this.index           = index;
        this.secondaryLayout = secondaryLayout;
        this.submitBtn       = submitBtn;
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
        SecureBuffer buffer = secureBuffer;
        // Both conditions are needed to launch: if the buffer is unusable but the field holds
        // text, the click does nothing beyond the haptic feedback.
        if (buffer.isUsable() && !StringUtils.isBlank(editText.getText())) {
            // The text becomes a String only after the blank check, so blank input never reaches
            // the task.
            String passphrase = editText.getText().toString();
            TaskScope scope = activity.activityScope();
            CommentSentCallback continuation = new CommentSentCallback(
                    index, server, buffer, submitBtn, editText, primaryLayout, secondaryLayout, activity);
            TaskScope.launch(scope, null, null,
                    new SecureBufferTask(buffer, scope, passphrase, continuation, 3), 3);
            return;
        }

        // Reached only when the launch was skipped; the field shakes for blank input whatever the
        // buffer state.
        if (StringUtils.isBlank(editText.getText())) {
            ViewAnimations.shakeHorizontally(editText);
        }
    }
}
