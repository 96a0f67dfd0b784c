/*
 * Runnable that, each time it runs, checks owner.isActive() and executes ifActive or ifInactive to
 * match. The check happens at run time, not when the runner is built.
 */
package unnamed;

public final class ConditionalRunner implements Runnable {
    public final int kind;
    public final AppSession owner;
    public final Task ifActive;
    public final Task ifInactive;

    public ConditionalRunner(AppSession rootActivity, Task block, Task block2, int i) {
        this.kind = i;
        this.owner = rootActivity;
        this.ifActive = block;
        this.ifInactive = block2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both switch branches behave alike, so kind never changes which task runs.
        switch (this.kind) {
            case 0:
                if (this.owner.isActive()) {
                    this.ifActive.execute();
                    return;
                } else {
                    this.ifInactive.execute();
                    return;
                }
            default:
                if (this.owner.isActive()) {
                    this.ifActive.execute();
                    return;
                } else {
                    this.ifInactive.execute();
                    return;
                }
        }
    }
}
