package unnamed;

/**
 * Why a relay refused a request: access denied, the resource is gone, or the body is too large.
 */
public enum FailureReason {
    DENIED,
    GONE,
    TOO_LARGE
}
