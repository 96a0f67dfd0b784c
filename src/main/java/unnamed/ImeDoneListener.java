/*
 * Holds one activity and returns true only for IME_ACTION_SEND, after calling submitInput.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Submits the activity's input when the keyboard's send action fires.
 */
public final class ImeDoneListener implements TextView.OnEditorActionListener {
  public final DraraNexTavoloActivity activity;

  public ImeDoneListener(DraraNexTavoloActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    int done = DraraNexTavoloActivity.DEFAULT_ZERO;
    // Returning true consumes the action, so the keyboard's own handling is skipped. Other
    // actions, such as done or next, return false and get default handling.
    if (actionId == EditorInfo.IME_ACTION_SEND) {
      activity.submitInput();
      return true;
    }
    return false;
  }
}
