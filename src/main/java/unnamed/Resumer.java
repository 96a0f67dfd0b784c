package unnamed;

/**
 * Resumes a TLS handler's work on its event loop once a delegated task of the engine is done:
 * kind 1 reads on (unwrapping what is waiting), kind 0 runs the next delegated task.
 */
public final class Resumer implements Runnable {
    public final PipelineTask task;
    public final int kind;

    public Resumer(PipelineTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            task.deliverRead();
        } else {
            task.run();
        }
    }
}
