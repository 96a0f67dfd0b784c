/*
 * Runs a store operation in one of two modes. Mode 0 runs it through the application's account
 * authority. Any other mode applies it to a shared PrivateVault, which is created over an
 * EncryptedStore on first use, flushed, and cached on the application.
 */
package unnamed;

import java.util.concurrent.Callable;

import org.draranex.app.DraraNexApplication;

public final class PrivateStoreTask implements Callable<Object> {

    public final int mode;
    public final DraraNexApplication application;
    public final Transform operation;

    public PrivateStoreTask(DraraNexApplication application, Transform operation, int mode) {
        this.mode = mode;
        this.application = application;
        this.operation = operation;
    }

    @Override
        public Object call() throws Exception {
        return switch (mode) {

            case 0 -> application.withAccountAuthority(operation);

            default -> {
                // A cached vault is reused, so only the first call in this mode builds one.
                PrivateVault shared = application.lockHandle;
                if (shared == null) {
                    EncryptedStore store = new EncryptedStore(application, "draranex-private-v1", "private-local-v1", null, 0, 12582912, false, 216);
                    try {
                        shared = new PrivateVault(store);
                        shared.flush();
                        application.lockHandle = shared;
                    } catch (Exception failure) {
                        // On failure the vault and store are closed and nothing is cached, so the
                        // next call builds them again.
                        if (shared != null) shared.close();
                        store.close();
                        throw failure;
                    }
                }
                yield operation.apply(shared);
            }

        };
    }
}
