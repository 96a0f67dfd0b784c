package unnamed;

import java.util.ArrayList;

import org.draranex.app.DraraNexApplication;

/**
 * Runs one of the account-opening sequences on a PersonaConnection, chosen by kind: 0 reconnects
 * to a link, 2 opens a new meeting on a relay service, 3 takes the invitee's return link, any
 * other value reopens the vault and refreshes the connection list.
 */
public final class SessionTask3 implements Task {
    public final int kind;
    public final PersonaConnection target;
    public final String argument;

    public SessionTask3(PersonaConnection activity, String str, int value) {
        this.kind = value;
        this.target = activity;
        this.argument = str;
    }

    @Override
    public final Object run() {
        switch (this.kind) {
            // Order matters: the old connection is torn down and state reset before the service is
            // loaded and the new link is opened for accountId.
            case 0: {
                PersonaConnection activity = this.target;
                String accountId = this.argument;
                activity.disconnect();
                activity.resetState();
                activity.loadService();
                activity.openLink(accountId);
                return Unit.INSTANCE;
            }
            case 2:
                // Opens a new meeting on the relay service the argument names.
                this.target.openMeeting(this.argument);
                return Unit.INSTANCE;
            case 3:
                // The invitee's return link, read while the meeting waits for review.
                this.target.confirmReturn(this.argument);
                return Unit.INSTANCE;
            default: {
                PersonaConnection activity2 = this.target;
                String accountId = this.argument;
                activity2.loadService();
                SyncSession2 session = activity2.currentSession;
                Unit it = null;
                // With a live session, the vault is opened under the session's lock with its close
                // guard; without one, the account's vault is opened with no guard.
                if (session != null) {
                    synchronized (session) {
                        session.vault.open(accountId, session.closeGuard);
                    }
                } else {
                    activity2.requireAccount().open(accountId, null);
                }
                MeetingPage current = activity2.state;
                DraraNexApplication application = activity2.app;
                SecureVault vault = activity2.requireAccount();
                Basis location = activity2.serviceStore;
                if (location != null) {
                    TimingRecorder recorder = activity2.eventLog;
                    IndexHost accountVault = new IndexHost(application, vault, recorder);
                    ArrayList list;
                    // accountVault is closed on both paths: on failure it is closed with the
                    // original throwable, which is then rethrown; on success it is closed with
                    // null.
                    try {
                        list = accountVault.collectConnections(location);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            Objects2.closeFinally(accountVault, th);
                        }
                    }
                    Objects2.closeFinally(accountVault, null);
                    // The new page state is a copy of the current one that carries the freshly
                    // collected connection list.
                    activity2.updateState(MeetingPage.copy$default(current, null, false, null, list, null, null, false, null, null,
                            null, null, null, null, null, false, null, false, false, 0L, null, null, null, 4194263));
                    it = Unit.INSTANCE;
                } else {
                    // A missing serviceStore is reported as an error; the method returns null only
                    // if that report does not throw.
                    ErrorReporter.throwMessage("Required value was null.");
                }
                return it;
            }
        }
    }
}
