package unnamed;

/**
 * The life of a cancellable job: offered to its runner, running, then done or cancelled.
 */
public enum JobState {
    OFFERED,
    RUNNING,
    DONE,
    CANCELLED
}
