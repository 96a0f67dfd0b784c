package unnamed;

/**
 * A bootstrap offer or request could not be sealed or opened.
 */
public final class BootstrapException extends RuntimeException {
    public BootstrapException(String message, Throwable cause) {
        super(message, cause);
    }
}
