package unnamed;

/**
 * Where a tracked opening on a relay client stands: waiting in the queue, or started.
 */
public enum OpeningState {
    QUEUED,
    RUNNING
}
