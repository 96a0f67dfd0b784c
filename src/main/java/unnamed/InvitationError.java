package unnamed;

/**
 * Why an invitation link could not be read.
 */
public enum InvitationError {
    MALFORMED,
    UNSUPPORTED
}
