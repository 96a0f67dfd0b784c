package unnamed;

/**
 * A handler context's step handed to its executor. Mode 3 drains the context's pending output.
 */
public final class ContextFlushTask implements Runnable {
    public final Connection3 connection;
    public final int mode;

    public ContextFlushTask(Connection3 connection, int mode) {
        this.connection = connection;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.mode != 3) {
            throw new IllegalStateException("No context step for mode " + this.mode);
        }
        this.connection.drainPending();
    }
}
