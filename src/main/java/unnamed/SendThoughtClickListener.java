/*
 * Handles the send click in a dialog that shows a titled thought to one chosen participant. It
 * acts only while the activity is active and its state title still equals personaId; otherwise it
 * just closes the dialog. It rechecks that the target is still current, requires both text fields
 * to pass StringExtensions.n0, then starts the send through the table controller and closes the
 * dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import org.draranex.app.DraraNexTavoloActivity;

public final class SendThoughtClickListener implements View.OnClickListener {
    public final DraraNexTavoloActivity activity;
    public final String personaId;
    public final AlertDialog dialog;
    public final Participant target;
    public final EditText titleField;
    public final EditText bodyField;

    public SendThoughtClickListener(Participant target, AlertDialog dialog, EditText titleField, EditText bodyField,
            String personaId, DraraNexTavoloActivity activity) {
        this.activity = activity;
        this.personaId = personaId;
        this.dialog = dialog;
        this.target = target;
        this.titleField = titleField;
        this.bodyField = bodyField;
    }

    @Override
    public final void onClick(View view) {
        DraraNexTavoloActivity activity = this.activity;
        String personaId = this.personaId;
        Dialog dialog = this.dialog;
        Participant target = this.target;
        EditText titleField = this.titleField;
        EditText bodyField = this.bodyField;
        // A click that arrives after the activity became inactive, or after its state title
        // changed, closes the dialog without sending anything.
        if (activity.active && KotlinIntrinsics.k(activity.state.title, personaId)) {
            // If the target is no longer current, the dialog stays open and the user is asked to
            // close it and choose again.
            if (!activity.getController().isCurrent(target)) {
                activity.showMessage("Il tavolo o la presenza della persona scelta \u00e8 cambiato. Chiudi e scegli di nuovo a chi mostrare il pensiero.");
                return;
            }
            Editable title = titleField.getText();
            title.getClass();
            // Each field failing StringExtensions.n0 gets an inline error and keeps the dialog open.
            if (StringExtensions.n0(title)) {
                titleField.setError("Scrivi un titolo");
                return;
            }
            Editable body = bodyField.getText();
            body.getClass();
            if (StringExtensions.n0(body)) {
                bodyField.setError("Scrivi il pensiero");
                return;
            }
            TableController controller = activity.getController();
            String titleText = titleField.getText().toString();
            String bodyText = bodyField.getText().toString();
            controller.getClass();
            titleText.getClass();
            bodyText.getClass();
            // The connection is read once here and given to both the check and the handler, so
            // both work on the same LiveTableHandle.
            LiveTableHandle connection = controller.connection;
            // The body is sent as bytes in KotlinCharsets.a, and the title as a String.
            byte[] bodyBytes = bodyText.getBytes(KotlinCharsets.a);
            bodyBytes.getClass();
            EpochMatchCheck check = new EpochMatchCheck(connection, controller, target);
            TableController.launch(controller, new RelayMessageDecoder(bodyBytes, 6), null,
                    new ObjectClickHandler(check, controller, bodyBytes, titleText, connection, target), 2);
            // The dialog closes once launch returns. Failed validation earlier leaves it open.
            dialog.dismiss();
            return;
        }
        dialog.dismiss();
    }
}
