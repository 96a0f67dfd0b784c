package unnamed;

/**
 * Kind 9: reports, on the TLS handler's event loop, that a delegated task of its engine failed:
 * the handler is flagged and the failure goes down the pipeline.
 */
public final class ExceptionTask implements Runnable {
    public final PipelineTask task;
    public final Throwable cause;
    public final int kind;

    public ExceptionTask(PipelineTask task, Throwable cause, int kind) {
        this.task = task;
        this.cause = cause;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((Constants) task.context).setFlag(Constants.FLAG_TASK_FAILED);
        task.fireExceptionCaught(cause);
    }
}
