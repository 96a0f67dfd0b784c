/*
 * Handles a dialog button click for one of two activities, chosen by mode. Before starting any
 * background work, it checks that the click still matches the activity's current state. Mode 0
 * clears the account activity's confirm dialog and starts a loading operation that runs a
 * SwitchTask2 on the recovery document manager with the recovery token. Any other mode launches a
 * TrustStoreUpdateTask through the table activity's controller. The id captured at construction is
 * compared with the activity's current generation or gift id, so clicks from an older dialog do
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /** @see #onClick(DialogInterface, int) */
    public final int mode;
    public final Activity activity;
    public final long id;
    public final Object target, payload;

    public DialogClickHandler(Activity activity, long id, Object target, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.id = id;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 0 requires DraraNexAccountActivity and other modes require
        // DraraNexTavoloActivity. A mismatch throws ClassCastException at the cast.
        switch (mode) {
        case 0 -> {
            var activity = (DraraNexAccountActivity) this.activity;
            long id = this.id;
            RecoveryToken handle = (RecoveryToken) this.target;
            RecoveryDocumentManager target = (RecoveryDocumentManager) this.payload;
            // Returns without effect when the activity is not resumed or is busy, or when another
            // dialog generation has started since this one. It also returns when the pending copy
            // is no longer this very token object, which is compared by identity and not by
            // equals.
            if (!activity.resumed || activity.busy || id != activity.dialogGeneration ||
                    activity.pendingCopy != handle) {
                return;
            }
            activity.confirmDialog = null;
            DraraNexAccountActivity.runLoadingOperation(activity, new SwitchTask2(target, handle, 4),
                             null, "Preparazione dei nuovi incontri…",
                             "Non possiamo ancora proseguire. Riapri questa schermata e controlla il file di recupero.",
                             new AccountActionTask2(activity, 1), new AccountDialogTask(activity, 2), 2);
        }
        default -> {
            var activity = (DraraNexTavoloActivity) this.activity;
            long id = this.id;
            NoteSelection expected = (NoteSelection) this.target;
            Transform target = (Transform) this.payload;
            // Each condition compares something captured when the dialog was built with the live
            // activity: the id against activeGiftId, and the selection name against the state's
            // title.
            if (!activity.active ||
                    id != activity.activeGiftId ||
                    !Objects2.areEqual(activity.state.title, expected.name) ||
                    activity.state.collapsed) {
                // Il click non appartiene piu' alla sessione visibile.
                return;
            }
            TableController controller = activity.getController();
            TaggedCallback listener = new TaggedCallback(activity, id, target, 7);
            // The live table and its revision are read at click time and passed to the task along
            // with the expected selection.
            TableController.launch(controller, null, null,
                    new TrustStoreUpdateTask(controller.connection, controller, controller.revision.get(), expected, listener, 7), 3);
        }
        }
    }
}
