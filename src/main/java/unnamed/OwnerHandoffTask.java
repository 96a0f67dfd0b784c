package unnamed;

import org.draranex.app.DraraNexRelaysActivity;

/**
 * Prepares the relay configurator handoff for the relays screen. Mode 0 runs on the screen's
 * worker: it reads the owner installation from the vault under the challenge and returns the
 * RelayOwnerHandoff. Mode 1 is the check that read uses: the screen must still be open.
 */
public final class OwnerHandoffTask implements Action2, Task {
    public final DraraNexRelaysActivity activity;
    public final Challenge2 challenge;
    public final int mode;

    public OwnerHandoffTask(DraraNexRelaysActivity activity, Challenge2 challenge, int mode) {
        this.activity = activity;
        this.challenge = challenge;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object input) {
        if (this.mode != 0) {
            throw new IllegalStateException("OwnerHandoffTask mode " + this.mode);
        }
        OwnerHandoffTask stillOpen = new OwnerHandoffTask(this.activity, this.challenge, 1);
        try {
            return (RelayOwnerHandoff) this.activity.getApp()
                    .submitTask(new RelayReadFunction(this.challenge, stillOpen, 0)).get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object call() {
        return Boolean.valueOf(!this.activity.isFinishing() && !this.activity.isDestroyed());
    }
}
