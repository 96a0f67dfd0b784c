package unnamed;

/**
 * A trust-store failure with its reason.
 */
public final class TrustException extends RuntimeException {
    public final TrustLevel reason;

    public TrustException(TrustLevel reason) {
        super(reason.name());
        this.reason = reason;
    }
}
