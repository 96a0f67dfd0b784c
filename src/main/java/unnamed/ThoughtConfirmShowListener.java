/*
 * When the confirm dialog appears, marks its window secure and gives the positive button a handler
 * that sends the thought. The handler receives the captured model, inputs, label and activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import org.draranex.app.DraraNexTavoloActivity;

public final class ThoughtConfirmShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final DraraNexTavoloActivity activity;
    public final String label;
    public final Participant model;
    public final EditText titleInput;
    public final EditText bodyInput;

    public ThoughtConfirmShowListener(Participant model, AlertDialog dialog, EditText titleInput, EditText bodyInput, String label, DraraNexTavoloActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
        this.label = label;
        this.model = model;
        this.titleInput = titleInput;
        this.bodyInput = bodyInput;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Window window = this.dialog.getWindow();
        if (window != null) {
            // FLAG_SECURE
            window.addFlags(8192);
        }
        // -1 is DialogInterface.BUTTON_POSITIVE. getButton returns the button only once the dialog
        // is shown, which is why this code runs in onShow.
        View button = this.dialog.getButton(-1);
        button.setTag("table-thought-confirm");
        // Setting the listener on the button replaces AlertDialog's default auto-dismiss handler.
        // SendThoughtClickListener then decides when the dialog closes.
        button.setOnClickListener(new SendThoughtClickListener(this.model, this.dialog, this.titleInput, this.bodyInput, this.label, this.activity));
    }
}
