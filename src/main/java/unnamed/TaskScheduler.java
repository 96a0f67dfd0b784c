package unnamed;

public interface TaskScheduler {

    /**
     * scheduleRepeating takes the interval first and returns an AutoCloseable handle to the
     * caller.
     */
    AutoCloseable scheduleRepeating(long interval, Task task);

    void execute(Task task);
}
