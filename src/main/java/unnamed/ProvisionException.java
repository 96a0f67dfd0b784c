package unnamed;

/**
 * A recovery provisioning exchange failed; code says at which step (TLS, deadline, response...).
 */
public final class ProvisionException extends IllegalStateException {
    public final ErrorCode code;

    public ProvisionException(ErrorCode code) {
        super("Recovery provisioning failed: " + code.name());
        this.code = code;
    }
}
