package unnamed;

import java.util.concurrent.Callable;

import org.draranex.app.DraraNexApplication;

/**
 * A read of the account run on a worker thread. Mode 26: the current account snapshot, read
 * through the application's account authority.
 */
public final class ValueTask implements Callable {
    public final DraraNexApplication app;
    public final int mode;

    public ValueTask(DraraNexApplication app, int mode) {
        this.app = app;
        this.mode = mode;
    }

    @Override
    public final Object call() {
        return app.withAccountAuthority(new org.draranex.app.DraraNexRelaysActivity.AccountRead());
    }
}
