/*
 * Carries a relay rejection as an exception of kind RELAY_REJECTED, keeping the relay error's
 * code, retry flag and details.
 */
package unnamed;

public final class RelayRejectedException extends ProtocolException3 {
    public final String canonicalCode;
    public final boolean retryable;
    public final Details details;

    public RelayRejectedException(final RelayRoute context, final RelayError error) {
        super(RelayFailure2.RELAY_REJECTED, "Relay returned a canonical error");
        this.canonicalCode = error.code;
        this.retryable = error.retryable;
        this.details = error.details;
    }
}
