package unnamed;

/** The logger of the worker threads, which reports the exceptions that escape them. */
public final class WorkerThreads {
    public static final Logger2 LOG = LoggerFactory3.getLogger(WorkerThreads.class.getName());

    private WorkerThreads() {
    }
}
