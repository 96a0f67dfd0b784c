package unnamed;

/** The life of a relay request: waiting to be sent, under way, answered, or cancelled by its screen. */
public enum RequestStatus {
    PENDING,
    RUNNING,
    DONE,
    CANCELLED
}
