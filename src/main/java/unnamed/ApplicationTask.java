package unnamed;

import org.draranex.app.DraraNexApplication;

/**
 * Background work of the application. Kind 2 is the cleanup queued after a session reset: the flag
 * is cleared first, so a reset during the cleanup queues another one, then the account authority
 * opened for the old session is closed; the next operation opens it again.
 */
public final class ApplicationTask implements Runnable {
    public final int kind;
    public final DraraNexApplication app;

    public ApplicationTask(int kind, DraraNexApplication app) {
        this.kind = kind;
        this.app = app;
    }

    @Override
    public final void run() {
        app.cleanupScheduled.set(false);
        SecureVault vault;
        synchronized (app) {
            vault = app.authorityHandle;
            app.authorityHandle = null;
        }
        if (vault != null) {
            try {
                vault.close();
            } catch (Exception ignored) {
                // The vault is dropped either way.
            }
        }
    }
}
