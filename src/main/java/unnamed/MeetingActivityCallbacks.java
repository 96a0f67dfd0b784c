/*
 * Runs one meeting-screen action per call to get(), chosen by the kind fixed at construction and
 * always applied to the same activity. Kinds 8 and 9 are value suppliers: kind 8 gives the current
 * account and kind 9 gives a resumed-and-unlocked check. Kind 0 hands new instances of both, plus
 * a SyncStep, to a RefreshScheduler. Most other kinds set activity flags and then call
 * renderScreen, start another screen, or call the activity's PersonaConnection to refresh, connect
 * or start a QR invite. Only kinds 0, 3, 8 and 9 return their own value.
 */
package unnamed;

import android.content.Intent;

import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexQrActivity;
import org.draranex.app.DraraNexRelaysActivity;

/**
 * One Task per meeting-screen callback, with kind selecting the action. Kinds that return no value
 * yield UnitType.a.
 */
public final class MeetingActivityCallbacks implements Task {
    /**
     * Selects the switch branch in get(); kind 21 and any value outside 0..22 fall to the default
     * branch, which calls createInvite(false).
     */
    public final int kind;
    public final DraraNexMeetingActivity activity;

    public MeetingActivityCallbacks(DraraNexMeetingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object get() {
        int i = this.kind;
        // str stays null for the whole call, and z stays true unless kind 3 or 9 clears it, so in
        // the other branches they act as plain null and true.
        String str = null;
        DraraNexMeetingActivity activity = this.activity;
        boolean z = true;
        switch (i) {
            case 0: {
                int zero = DraraNexMeetingActivity.ZERO;
                // The scheduler gets fresh callbacks bound to the same activity: kind 8 reads the
                // account and kind 9 runs the resumed, not-finishing, unlocked check.
                return new RefreshScheduler(activity,
                        new MeetingActivityCallbacks(activity, 8),
                        new MeetingActivityCallbacks(activity, 9),
                        new SyncStep(7, activity));
            }
            case 1:
                // The flag is set and pendingId cleared before renderScreen, so the redraw sees
                // showPeople true and no pending id.
                activity.showPeople = z;
                activity.pendingId = str;
                activity.renderScreen();
                break;
            case 2: {
                int zero = DraraNexMeetingActivity.ZERO;
                // Kinds 2 and 14 are the same: a local refresh through the activity's controller.
                activity.getController().refreshLocal();
                break;
            }
            case 3: {
                int zero = DraraNexMeetingActivity.ZERO;
                // night mode is active when the UI mode's night bits equal UI_MODE_NIGHT_YES
                if ((activity.getResources().getConfiguration().uiMode & 48) != 32) {
                    z = false;
                }
                return new ThemeColors(z);
            }
            case 4: {
                int zero = DraraNexMeetingActivity.ZERO;
                // QR state is cleared before the relays screen opens with the GUESTS extra set to
                // true.
                activity.clearQrState();
                activity.startActivity(new Intent(activity, DraraNexRelaysActivity.class).putExtra("org.draranex.app.relays.GUESTS", z));
                break;
            }
            case 5: {
                int zero = DraraNexMeetingActivity.ZERO;
                // Clears QR state first, then sets showArchived and drops pendingId before the
                // redraw.
                activity.clearQrState();
                activity.showArchived = z;
                activity.pendingId = str;
                activity.renderScreen();
                break;
            }
            case 6: {
                int zero = DraraNexMeetingActivity.ZERO;
                // Kinds 6 and 7 behave identically; both only call goBack.
                activity.goBack();
                break;
            }
            case 7: {
                int zero = DraraNexMeetingActivity.ZERO;
                activity.goBack();
                break;
            }
            case 8:
                // Reads meetingState.account on every get() call rather than capturing it at
                // construction.
                return activity.meetingState.account;
            case 9:
                // Kind 9 returns true only when the activity is resumed, not finishing, not
                // destroyed, and AppLockGate.isLocked is false.
                if (!activity.resumed || activity.isFinishing() || activity.isDestroyed() || AppLockGate.isLocked(activity)) {
                    z = false;
                }
                return z;
            case 10: {
                int zero = DraraNexMeetingActivity.ZERO;
                // Kinds 10 and 17 both open the QR screen for a result with request code 48, which
                // Android hands back to the activity's onActivityResult.
                activity.startActivityForResult(new Intent(activity, DraraNexQrActivity.class), 48);
                break;
            }
            case 11:
                // Passes the result of comparing proximity with "far"; kind 19 always passes true.
                activity.createInvite(Objects2.equal(activity.proximity, "far"));
                break;
            case 12:
                MeetingPage meetingPage = activity.meetingState;
                // Kind 12 does nothing while a connect is running. Otherwise it resets relaySelection
                // to non-encryption with both values null, feeds it rightPanel when present, and
                // forces the welcome view.
                if (!meetingPage.connecting) {
                    MultiModeCodec multiModeCodec = activity.relaySelection;
                    multiModeCodec.forEncryption = false;
                    multiModeCodec.primary = str;
                    multiModeCodec.secondary = str;
                    RelayCatalog relayCatalog = meetingPage.rightPanel;
                    if (relayCatalog != null) {
                        multiModeCodec.handleEvent(relayCatalog);
                    }
                    activity.forceWelcome = z;
                    activity.pendingId = str;
                    activity.renderScreen();
                }
                break;
            case 13:
                // Kind 13 opens the relays screen in non-import mode, and only while no connect is
                // running.
                if (!activity.meetingState.connecting) {
                    activity.startActivity(new Intent(activity, DraraNexRelaysActivity.class)
                            .putExtra("org.draranex.app.relays.IMPORT", false));
                }
                break;
            case 14: {
                int zero = DraraNexMeetingActivity.ZERO;
                activity.getController().refreshLocal();
                break;
            }
            case 15: {
                MeetingSnapshot meetingSnapshot = activity.meetingState.relay;
                PersonaConnection personaController = activity.getController();
                // Without a relay snapshot only a local refresh runs. With one, the controller
                // connects with a RESUME failure context tagged by the current session id, or by
                // null when there is no session.
                if (meetingSnapshot == null) {
                    personaController.refreshLocal();
                } else {
                    SyncSession2 session;
                    PersonaConnection.connectWithDefaults(personaController,
                            new MeetingActionFailureContext(SessionAction.RESUME,
                                    (session = personaController.currentSession) != null ? session.id : str),
                            new FlowTask(personaController, 3), 3);
                }
                break;
            }
            case 16: {
                int zero = DraraNexMeetingActivity.ZERO;
                PersonaConnection personaController = activity.getController();
                MeetingActionHandler meetingActionHandler = new MeetingActionHandler(activity, 24);
                // Kinds 16 and 18 are identical: a QR invite started with false and a kind-24
                // MeetingActionHandler on this activity.
                personaController.startQrInvite(false, meetingActionHandler);
                break;
            }
            case 17: {
                int zero = DraraNexMeetingActivity.ZERO;
                activity.startActivityForResult(new Intent(activity, DraraNexQrActivity.class), 48);
                break;
            }
            case 18: {
                int zero = DraraNexMeetingActivity.ZERO;
                PersonaConnection personaController = activity.getController();
                MeetingActionHandler meetingActionHandler = new MeetingActionHandler(activity, 24);
                personaController.startQrInvite(false, meetingActionHandler);
                break;
            }
            case 19: {
                int zero = DraraNexMeetingActivity.ZERO;
                activity.createInvite(z);
                break;
            }
            case 20: {
                int zero = DraraNexMeetingActivity.ZERO;
                activity.prepareQrCode();
                break;
            }
            case 22: {
                // "Accetta l'invito": the relay of the guest invitation the page shows is stored for this account.
                PersonaConnection personaController = activity.getController();
                // Follows the same connectWithDefaults path as kind 15, but with an OTHER failure
                // context carrying 2 and a FlowTask of kind 8.
                PersonaConnection.connectWithDefaults(personaController, new MeetingActionFailureContext(SessionAction.OTHER, 2),
                        new FlowTask(personaController, 8), 3);
                break;
            }
            default: {
                int zero = DraraNexMeetingActivity.ZERO;
                activity.createInvite(false);
                break;
            }
        }
        return UnitType.a;
    }
}
