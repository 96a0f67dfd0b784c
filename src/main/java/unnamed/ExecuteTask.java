package unnamed;

/**
 * One stage of a tunnel session run on its executor. If the work fails, the stage's cleanup
 * (the same task that runs when the executor rejects the work) runs before the session fails
 * with the stage name.
 */
public final class ExecuteTask implements Runnable {
    public final TunnelSession session;
    public final Task work;
    public final Task cleanup;
    public final String stage;
    public final int kind;

    public ExecuteTask(TunnelSession session, Task work, Task cleanup, String stage, int kind) {
        this.session = session;
        this.work = work;
        this.cleanup = cleanup;
        this.stage = stage;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            this.work.invoke();
        } catch (Throwable failure) {
            try {
                this.cleanup.invoke();
            } finally {
                this.session.fail(this.stage, failure);
            }
        }
    }
}
