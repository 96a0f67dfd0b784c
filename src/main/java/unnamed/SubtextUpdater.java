/*
 * Runnable posted with a text and a mode: mode 0 shows the text as a notice after a fixed prefix,
 * and any other mode puts it on the activity's top sub-text view and fades that view in.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import org.draranex.app.DraraNexTavoloActivity;

public final class SubtextUpdater implements Runnable {
    public final int mode;
    public final DraraNexTavoloActivity activity;
    public final String text;

    public SubtextUpdater(DraraNexTavoloActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text    = text;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                DraraNexTavoloActivity activity1 = this.activity;
                // The notice is skipped once the activity is no longer active.
                if (activity1.active) {
                    activity1.showNotice("Nelle tue cose, un regalo di ".concat(this.text));
                    return;
                }
                return;
            default:
                DraraNexTavoloActivity activity2 = this.activity;
                TextView textView = activity2.topSubText;
                if (textView != null) {
                    // topSubText must be initialised. If it is null, the call fails and no text is
                    // set.
                    textView.setText(this.text);
                    // The field is read again before animating; the view goes to full opacity over
                    // 400 ms.
                    View view = activity2.topSubText;
                    if (view != null) {
                        view.animate().alpha(1.0f).setDuration(400L).start();
                        return;
                    } else {
                        // A missing view here, as in the outer check, ends in throwUninitialized
                        // for topSubText.
                        Objects2.throwUninitialized("topSubText");
                        throw null;
                    }
                } else {
                    Objects2.throwUninitialized("topSubText");
                    throw null;
                }
        }
    }
}
