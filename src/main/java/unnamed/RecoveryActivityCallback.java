package unnamed;

import org.draranex.app.DraraNexRecoveryActivity;

/**
 * Updates of the recovery screen. Kind 0 receives each refreshed account state with its recovery
 * file status: the status is kept and the open details dialog is refreshed, only while the screen
 * is in front. Kinds 2 ("Ho perso tutto") and 3 ("Come si ritrova l'account") fill an explanation
 * sheet: they get its content column and the task that closes it.
 */
public final class RecoveryActivityCallback implements BinaryOperation {
    public final DraraNexRecoveryActivity activity;
    public final int kind;

    public RecoveryActivityCallback(DraraNexRecoveryActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object account, Object status) {
        if (kind == 2 || kind == 3) {
            android.widget.LinearLayout column = (android.widget.LinearLayout) account;
            String title = kind == 3 ? "Come si ritrova l’account" : "Ho perso tutto";
            String body = kind == 3
                    ? "L’account si ritrova con il file di recupero e le 12 parole. I relay che custodiscono i dati restituiscono le relazioni solo a chi dimostra di possedere la chiave dell’account."
                    : "Senza il file di recupero e senza le 12 parole l’account non si può ritrovare. Si può creare un nuovo account e chiedere ai propri contatti di collegarsi di nuovo.";
            column.addView(TableProtocol.createDisplayText(activity, title, 24.0f));
            column.addView(TableProtocol.createBodyTextSmall(activity, body, 12.5f));
            column.addView(activity.createActionButton("Chiudi", "recovery-sheet-close", (Task) status));
            return Unit.INSTANCE;
        }
        if (activity.resumed && !activity.isFinishing() && !activity.isDestroyed()
                && status instanceof RecoveryFileStatus) {
            activity.fileState = (RecoveryFileStatus) status;
            activity.refreshDetails();
        }
        return Unit.INSTANCE;
    }
}
