package unnamed;

/**
 * A stored or received identity key could not be parsed or did not verify.
 */
public final class IdentityException extends IllegalArgumentException {
    public IdentityException(String message, Throwable cause) {
        super(message, cause);
    }
}
