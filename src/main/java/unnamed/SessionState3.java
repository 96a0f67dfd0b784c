package unnamed;

/**
 * Where a shared-note view stands: OPEN until the first terminal state, which records why it
 * ended.
 */
public enum SessionState3 {
    OPEN,
    CALLER_CLOSED,
    AUTHORITY_OR_LEASE_ENDED,
    STATUS_FAILED,
    STATUS_UNAVAILABLE,
    FRESHNESS_EXPIRED
}
