package unnamed;

/**
 * A command for the pairing coordinator's queue: the notify connection it belongs to, the task
 * that sends it (returning the request's future), and the release step, which runs exactly once,
 * whether the command was sent or dropped. Commands built from a task alone release nothing.
 */
public final class QueuedCommand {
    public static final Task NO_RELEASE = new NoopSupplier(10);

    public final RelayNotifyClient connection;
    public final Task task;
    public final Task release;

    public QueuedCommand(RelayNotifyClient connection, Task task, Task release) {
        this.connection = connection;
        this.task = task;
        this.release = release;
    }

    public QueuedCommand(RelayNotifyClient connection, Task task) {
        this(connection, task, NO_RELEASE);
    }

    @Override
    public final String toString() {
        return "QueuedCommand(REDACTED)";
    }
}
