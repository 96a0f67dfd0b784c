package unnamed;

/**
 * An HTTP/2 protocol error with its error code. A StreamHeaderException concerns one stream only;
 * any other ends the connection.
 */
public class HeaderException extends Exception {
    /** The code reported when an error carries none of its own. */
    public static final int DEFAULT_CODE = ErrorCode3.PROTOCOL_ERROR.ordinal();

    public final ErrorCode3 error;

    public HeaderException(ErrorCode3 error, String message) {
        super(message);
        this.error = error;
    }

    public HeaderException(ErrorCode3 error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    /** A connection error with a message formatted from the arguments. */
    public static HeaderException of(ErrorCode3 error, String format, Object... args) {
        return new HeaderException(error, String.format(format, args));
    }

    /** An error of the given stream; stream 0 is the connection itself. */
    public static HeaderException streamError(int streamId, ErrorCode3 error, String format, Object... args) {
        String message = String.format(format, args);
        return streamId == 0 ? new HeaderException(error, message) : new StreamHeaderException(streamId, error, message);
    }
}
