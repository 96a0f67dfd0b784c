package unnamed;

/**
 * Unchecked IllegalArgumentException that keeps both message and cause.
 */
public final class WrappedArgumentException extends IllegalArgumentException {

    /**
     * Constructs a WrappedArgumentException using the specified exception message and cause.
     * @param message the exception message
     * @param cause the cause of the exception
     */
    public WrappedArgumentException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
