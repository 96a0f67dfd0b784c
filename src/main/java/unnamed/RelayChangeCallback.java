/*
 * Takes a RecoveryToken and either asks the user to confirm continuing with the account on a new
 * relay, or closes the token. The dialog is shown only if the activity is resumed and not
 * finishing, and its dialogGeneration still equals meetingId. The activity's account detail must
 * also match relayId, and its expiresAt must equal accountId. On that path the token goes to
 * activity.pendingCopy and to the Continua button's DialogClickHandler together with onDone. On
 * every other path it is closed here.
 */
package unnamed;

import android.app.AlertDialog;

import org.draranex.app.DraraNexAccountActivity;

public final class RelayChangeCallback implements Transform {
    public final DraraNexAccountActivity activity;
    public final long meetingId;
    public final String relayId;
    public final long accountId;
    public final RecoveryDocumentManager onDone;

    public RelayChangeCallback(DraraNexAccountActivity activity, long meetingId, String relayId, long accountId, RecoveryDocumentManager onDone) {
        this.activity = activity;
        this.meetingId = meetingId;
        this.relayId = relayId;
        this.accountId = accountId;
        this.onDone = onDone;
    }

    @Override
    public final Object onResult(Object obj) {
        DraraNexAccountActivity activity = this.activity;
        long meetingId = this.meetingId;
        String relayId = this.relayId;
        long accountId = this.accountId;
        RecoveryDocumentManager onDone = this.onDone;
        RecoveryToken token = (RecoveryToken) obj;
        int flags = DraraNexAccountActivity.INITIAL_FLAGS;
        UnitType unit = UnitType.a;
        // Only show the dialog if the activity is still showing the same account state
        if (activity.resumed && !activity.isFinishing() && meetingId == activity.dialogGeneration) {
            AccountSnapshot account = activity.account;
            // A missing account compares as a null detail against relayId.
            if (KotlinIntrinsics.k(account != null ? account.detail : null, relayId)) {
                AccountSnapshot current = activity.account;
                if (current != null) {
                    Long expiresAt = current.expiresAt;
                    if (expiresAt != null && expiresAt.longValue() == accountId) {
                        // The token stays open for the confirm handler, and the return below skips
                        // the close at the end.
                        activity.pendingCopy = token;
                        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Continua con il tuo account")
                                .setMessage("Mantieni lo stesso account e le informazioni recuperate. Il nuovo relay non pu\u00f2 cercare le persone che conosci: incontrale di nuovo con un QR oppure scambiatevi un invito attraverso un canale che avete gi\u00e0. Confermerete il cambio di telefono.\n\nI vecchi tavoli non si trasferiscono su un altro relay. I collegamenti precedenti potranno essere recuperati se il loro relay torna disponibile e le verifiche vengono completate.")
                                .setNegativeButton("Aspetta", null)
                                .setPositiveButton("Continua", new DialogClickHandler(activity, meetingId, token, onDone, 0)).create();
                        // The dialog is kept on the activity; dismissal is routed to a
                        // DismissListener given the activity, this dialog and 1.
                        activity.confirmDialog = dialog;
                        dialog.setOnDismissListener(new DismissListener(activity, dialog, 1));
                        dialog.show();
                        return unit;
                    }
                }
            }
        }
        // Every failed check ends here, so the token is closed when no dialog will use it.
        token.close();
        return unit;
    }
}
