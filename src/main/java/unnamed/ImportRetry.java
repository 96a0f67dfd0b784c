package unnamed;

import org.draranex.app.DraraNexAccountActivity;

/**
 * Runs when an import step fails (mode 1: checking the file, mode 0: recovering the account).
 * The session's words are of no further use, so it is closed and, if it is still the screen's
 * current one, dropped: a retry starts from the words again.
 */
public final class ImportRetry implements Task {
    public final DraraNexAccountActivity activity;
    public final ImportSession session;
    public final int mode;

    public ImportRetry(DraraNexAccountActivity activity, ImportSession session, int mode) {
        this.activity = activity;
        this.session = session;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        session.close();
        if (activity.importSession == session) {
            activity.importSession = null;
        }
        return Unit.INSTANCE;
    }
}
