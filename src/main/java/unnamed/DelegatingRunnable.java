/*
 * Lets destroy on the held recovery session run wherever a Runnable is accepted.
 */
package unnamed;

public final class DelegatingRunnable implements Runnable {
    public final RecoverySession target;

    public DelegatingRunnable(final RecoverySession target) {
        this.target = target;
    }

    @Override
    public final void run() {
        this.target.destroy();
    }
}
