/*
 * Handles a table-membership click for one table snapshot, with kind choosing the action. Kinds 0
 * and 1 start a MembershipDecision on the activity's TableController for the table's id and
 * revision, kind 2 opens the table's proposal, and any other kind asks for confirmation before the
 * user leaves or closes the table. The argument passed to d is ignored. The confirmation path
 * reads the activity's session state and replaces its current dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;

import org.draranex.app.DraraNexTavoloActivity;

public final class TableMembershipClickListener implements KotlinFunction1 {
    public final int kind;
    public final DraraNexTavoloActivity activity;
    public final SocialTableSnapshot event;

    public TableMembershipClickListener(DraraNexTavoloActivity draraNexTavoloActivity, SocialTableSnapshot socialTableSnapshot, int i) {
        this.kind = i;
        this.activity = draraNexTavoloActivity;
        this.event = socialTableSnapshot;
    }

    @Override
    public final Object d(Object it) {
        SocialTableSnapshot event = this.event;
        DraraNexTavoloActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                TableController controller = activity.getController();
                String tableId = event.tableId;
                long revision = event.revision;
                // Kinds 0 and 1 differ only in the last MembershipDecision argument, 1 here and 0
                // below; the controller, table id and revision come from this listener's snapshot.
                TableController.launch(controller, null, null, new MembershipDecision(controller, tableId, revision, 1), 3);
                return UnitType.a;
            }
            case 1: {
                TableController controller = activity.getController();
                String tableId = event.tableId;
                long revision = event.revision;
                TableController.launch(controller, null, null, new MembershipDecision(controller, tableId, revision, 0), 3);
                return UnitType.a;
            }
            case 2:
                activity.openProposal(event);
                return UnitType.a;
            default:
                // The dialog is built only while the activity is active and its state is not
                // collapsed; otherwise the click does nothing and still returns the unit value.
                if (activity.active && !activity.state.collapsed) {
                    AccountSnapshot current = activity.state.session;
                    // The user counts as administrator when the table's administrator account id
                    // equals the session detail; with no session the comparison is against null
                    // and the user is treated as a member who leaves.
                    boolean areEqual = event.administratorAccountId.equals(current != null ? current.detail : null);
                    // The positive button reads "Chiudi il tavolo" for the administrator and
                    // "Lascia il tavolo" for anyone else, matching the wording chosen for the
                    // title and message.
                    String str = areEqual ? "Chiudi il tavolo" : "Lascia il tavolo";
                    AccountSnapshot session = activity.state.session;
                    if (session != null) {
                        String detail = session.detail;
                        // The session detail is handed to ClickHandler for the confirm action, so
                        // without a session or a detail no dialog is shown.
                        if (detail != null) {
                            Dialog dialog = activity.dialog;
                            if (dialog != null) {
                                // The previous dialog is dismissed first, so the activity tracks
                                // only the dialog created here.
                                dialog.dismiss();
                            }
                            activity.contactSource = event;
                            // The message joins the participant names with ", " and adds the
                            // close-for-everyone or leave text; only the positive button carries a
                            // handler, and "Annulla" just closes the dialog.
                            AlertDialog.Builder positiveButton = new AlertDialog.Builder(activity).setTitle(ResourceUtils.concat3(areEqual ? "Chiudi «" : "Lasci «", event.name, areEqual ? "» per tutti?" : "»?")).setMessage("Al tavolo: " + CollectionExtensions.O1(event.participants, ", ", new ActivityAction3(event, 0), 30) + ".\n\n" + (areEqual ? "Il tavolo si chiude per tutti. Chi non è collegato lo saprà quando riapre l’app." : "Non potrai più sederti a questo tavolo. Chi l’ha apparecchiato potrà riproporlo a chi resta, e tutti dovranno dire di sì di nuovo.") + "\n\nLe tue cose e i regali che hai tenuto restano con te.").setNegativeButton("Annulla", null).setPositiveButton(str, new ClickHandler(activity, detail, event, 2));
                            AlertDialog create = positiveButton.create();
                            // The dismiss handler receives the dialog it belongs to.
                            create.setOnDismissListener(new DialogDismissHandler(activity, create, 0));
                            create.show();
                            // Buttons -1 and -2 are the positive and negative AlertDialog buttons;
                            // getButton returns them only after show, so tagging has to come after
                            // show.
                            create.getButton(-1).setTag("table-membership-end-confirm");
                            create.getButton(-2).setTag("table-membership-end-cancel");
                            // Keeping the dialog lets the next click dismiss it.
                            activity.dialog = create;
                        }
                    }
                }
                return UnitType.a;
        }
    }
}
