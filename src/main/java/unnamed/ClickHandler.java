/*
 * Handles a dialog button click by running one of three confirmed actions chosen by kind, without
 * looking at the button index. Kind 0 passes an ImportSession and a tag to the account activity's
 * recoverAccount. Kind 1 clears the meeting activity's pending replacement and connects its
 * controller with a DispatchTask3 carrying the tag and token. The other kinds check that the
 * clicked table snapshot is still the latest pinned one and that the tag matches the signed-in
 * account before starting a TrustStoreUpdateTask; if a check fails, the user is told the table
 * changed.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Iterator;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class ClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;
    public final String tag;
    public final Object token;

    /**
     * This constructor always sets kind 0, so the casts in onClick's case 0 hold.
     */
    public ClickHandler(DraraNexAccountActivity activity, ImportSession token, String tag) {
        this.kind = 0;
        this.activity = activity;
        this.token = token;
        this.tag = tag;
    }

    /**
     * Kind 1 expects a DraraNexMeetingActivity and a String token. Other kinds expect a
     * DraraNexTavoloActivity and a SocialTableSnapshot token.
     */
    public ClickHandler(Activity activity, String str, Object obj, int i) {
        // The kind must match the activity and token types the caller passed, because onClick
        // casts both without checking.
        this.kind = i;
        this.activity = activity;
        this.tag = str;
        this.token = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                DraraNexAccountActivity.recoverAccount((DraraNexAccountActivity) this.activity, (ImportSession) this.token, this.tag);
                return;
            case 1:
                {
                    DraraNexMeetingActivity meetingActivity = (DraraNexMeetingActivity) this.activity;
                    String str = this.tag;
                    String str2 = (String) this.token;
                    // Pending replacement state is cleared before the label task is launched.
                    meetingActivity.replaceKey = null;
                    meetingActivity.pendingId = null;
                    PersonaConnection controller = meetingActivity.getController();
                    // The controller is passed both as the receiver and to the task, which carries
                    // the tag and token.
                    PersonaConnection.connectWithDefaults(controller, null, new DispatchTask3(controller, str, str2, 7), 7);
                    return;
                }
            default:
                {
                    DraraNexTavoloActivity tavoloActivity = (DraraNexTavoloActivity) this.activity;
                    String str3 = this.tag;
                    SocialTableSnapshot socialTableSnapshot = (SocialTableSnapshot) this.token;
                    // Filters pinned snapshots to those with the same tableId as the clicked one;
                    // this can be empty if the table was unpinned.
                    ArrayList<SocialTableSnapshot> matching = new ArrayList<>();
                    for (Object item : tavoloActivity.state.pinned) {
                        if (((SocialTableSnapshot) item).tableId.equals(socialTableSnapshot.tableId)) {
                            matching.add((SocialTableSnapshot) item);
                        }
                    }
                    // Most recent pinned snapshot of the same table
                    Iterator<SocialTableSnapshot> it = matching.iterator();
                    SocialTableSnapshot latest;
                    // With no match, latest stays null, so the equality check below fails and the
                    // change message is shown.
                    if (!it.hasNext()) {
                        latest = null;
                    } else {
                        latest = it.next();
                        if (it.hasNext()) {
                            // Example: revisions 3, 5, 5 give the first entry with revision 5.
                            long latestUpdate = latest.revision;
                            do {
                                SocialTableSnapshot next = it.next();
                                long nextUpdate = next.revision;
                                // Strict less-than keeps the earlier list entry when two snapshots
                                // share the same revision.
                                if (latestUpdate < nextUpdate) {
                                    latest = next;
                                    latestUpdate = nextUpdate;
                                }
                            } while (it.hasNext());
                        }
                    }
                    // Four conditions must all hold: active page, not collapsed, account detail
                    // equal to the tag, and the clicked snapshot still the latest; if any fails,
                    // control drops to the change message.
                    if (tavoloActivity.active) {
                        TavoloPage state = tavoloActivity.state;
                        if (!state.collapsed) {
                            AccountSnapshot account = state.session;
                            if (Objects2.areEqual(account != null ? account.detail : null, str3) && Objects2.areEqual(latest, socialTableSnapshot)) {
                                TableController tableController = tavoloActivity.getController();
                                AppSession session = tableController.session;
                                // A missing controller session ends the click silently, without
                                // the change message.
                                if (session == null) {
                                    return;
                                }
                                // The controller's own state is checked apart from the page state
                                // tested above; a null account here also returns silently.
                                AccountSnapshot currentAccount = tableController.state.session;
                                if (currentAccount != null) {
                                    String accountDetail = currentAccount.detail;
                                    if (accountDetail == null) {
                                        return;
                                    }
                                    // The foreground token read now is handed to the task with the
                                    // session, account detail and snapshot.
                                    long foregroundToken = tableController.foregroundToken.get();
                                    TableController.launch(tableController, null, null, new TrustStoreUpdateTask(tableController, foregroundToken, session, accountDetail, socialTableSnapshot), 3);
                                }
                                return;
                            }
                        }
                    }
                    tavoloActivity.showMessage("Il tavolo è cambiato. Controlla chi c’è e riprova.");
                    return;
                }
        }
    }
}
