package unnamed;

/** Where a session runs its follow-up work. */
public interface TaskRunner {
    void execute(Runnable task);
}
