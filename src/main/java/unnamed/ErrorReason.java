package unnamed;

/** Why a social-table operation was refused. */
public enum ErrorReason {
    INVALID,
    UNAUTHORIZED,
    STALE,
    CAPACITY,
    STORAGE,
    CLOSED,
    CONSENT_REQUIRED
}
