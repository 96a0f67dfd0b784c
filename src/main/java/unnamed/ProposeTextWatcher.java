/*
 * Keeps a shared field map in step with one edited text field and, while the activity shows the
 * "propose" screen, debounces the activity's tableEventTask on its main handler. The task runs 250
 * ms after the last edit.
 */
package unnamed;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Map;

import org.draranex.app.DraraNexTavoloActivity;

public final class ProposeTextWatcher implements TextWatcher {
    public final Map fields;
    public final String key;
    public final DraraNexTavoloActivity activity;

    public ProposeTextWatcher(Map fields, String key, DraraNexTavoloActivity activity) {
        this.fields = fields;
        this.key = key;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        DraraNexTavoloActivity activity = this.activity;
        TableEventTask expansionSummaryValue = activity.tableEventTask;
        Handler handler = activity.mainHandler;
        // A null Editable is stored as the empty string, so the map never receives null for this
        // key.
        String summary = s == null ? null : s.toString();
        if (summary == null) {
            summary = "";
        }

        // The map is updated on every screen. Only the rescheduling of the task depends on the
        // screen being "propose".
        this.fields.put(this.key, summary);
        if (Objects2.areEqual(activity.screen, "propose")) {
            // Dropping the pending run before posting again collapses bursts. For example, edits
            // at 0, 100 and 200 ms give a single run at 450 ms.
            handler.removeCallbacks(expansionSummaryValue);
            handler.postDelayed(expansionSummaryValue, 250L);
        }

    }
}
