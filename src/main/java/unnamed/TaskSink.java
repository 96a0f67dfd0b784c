package unnamed;

/** Takes the tasks drained from a queue. */
public interface TaskSink {
    void accept(Object task);
}
