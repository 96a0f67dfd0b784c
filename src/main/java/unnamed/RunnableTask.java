/*
 * Adapts a Task to Runnable by running it and discarding its result. Only kinds 3 and 4 catch
 * failures, and they drop any Throwable, including Errors, silently. Every other kind lets the
 * exception reach the caller of run.
 */
package unnamed;

public final class RunnableTask implements Runnable {
    public final int kind;
    public final Task task;

    public RunnableTask(int i, Task task) {
        this.kind = i;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.task.execute();
                return;
            case 1:
                this.task.execute();
                return;
            case 2:
                this.task.execute();
                return;
            case 3:
                try {
                    this.task.execute();
                    return;
                } catch (Throwable unused) {
                    return;
                }
            case 4:
                try {
                    this.task.execute();
                    return;
                } catch (Throwable unused2) {
                    return;
                }
            case 5:
                this.task.execute();
                return;
            case 6:
                this.task.execute();
                return;
            default:
                this.task.execute();
                return;
        }
    }
}
