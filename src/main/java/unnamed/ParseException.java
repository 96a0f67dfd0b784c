package unnamed;

/**
 * A value that could not be encoded or decoded under its profile; reason is the error code, such
 * as CborError.LIMIT_EXCEEDED when a byte budget was exceeded.
 */
public final class ParseException extends IllegalArgumentException {
    public final Enum reason;

    public ParseException(Enum reason, String message, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }
}
