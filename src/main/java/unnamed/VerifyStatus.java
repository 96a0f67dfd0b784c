package unnamed;

/**
 * Whether a stored cleanup record has had its cancellation verified.
 */
public enum VerifyStatus {
    UNVERIFIED,
    CANCEL_VERIFIED
}
