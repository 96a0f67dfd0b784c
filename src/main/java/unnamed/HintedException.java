/*
 * Exception type that pairs an ErrorDetails value with an integer shutdown hint. Its static
 * factories format the message and choose the class to build: CodedException when a non-default
 * hint is requested, and DetailedException for withDetail.
 */
package unnamed;

import java.util.Arrays;

/**
 * Exception carrying an error code and a shutdown hint. Every constructor passes the hint through
 * ResourceUtils.failIfFlagged before storing it.
 */
public class HintedException extends Exception {
    public final ErrorDetails error;
    public final int shutdownHint;
    public static final int DEFAULT_FLAG;

    public HintedException(ErrorDetails error, int shutdownHint) {
        ArgumentChecks.t(error, "error");
        this.error = error;
        ResourceUtils.failIfFlagged(shutdownHint, "shutdownHint");
        this.shutdownHint = shutdownHint;
    }

    public static HintedException of(ErrorDetails kind, String message, Object ... args) {
        // The message goes straight to String.format, so unlike formatMessage this path does not
        // tolerate a null message. The result carries hint 3 through the two-argument constructor.
        return new HintedException(kind, String.format(message, args));
    }

    public static HintedException ofCause(ErrorDetails kind, Throwable cause, String message, Object ... args) {
        // The cause-carrying variant also uses hint 3, but builds its text with formatMessage.
        return new HintedException(3, kind, HintedException.formatMessage(message, args), cause);
    }

    public static String formatMessage(String message, Object[] args) {
        if (message != null) return String.format(message, args);
        // Example: a null message with args [a, 2] gives "Unexpected error: [a, 2]", and with no
        // args the text is just "Unexpected error".
        if (args.length != 0) return ("Unexpected error: " + Arrays.toString(args));
        return "Unexpected error";
    }

    public static HintedException withDetail(ErrorDetails kind, String message, Class detailType, String detailValue) {
        DetailedException errorRecord;
        // Which DetailedException constructor runs depends on ByteArrayConfig.level. Either way,
        // Errors.setOriginStack then records the origin with the detail type and value.
        if (ByteArrayConfig.level >= 7) {
            errorRecord = new DetailedException(0, kind, message);
        } else {
            errorRecord = new DetailedException(kind, message, 3, null);
        }
        Errors.setOriginStack(errorRecord, detailType, detailValue);
        return errorRecord;
    }

    public static HintedException create(int shutdownHint, ErrorDetails kind, String message, Object ... args) {
        // Example: a hint of 0 (DEFAULT_FLAG) yields a plain HintedException with hint 3, while
        // any other hint yields a CodedException given that hint.
        if (shutdownHint == DEFAULT_FLAG) {
            return HintedException.of(kind, message, args);
        }
        return new CodedException(shutdownHint, kind, String.format(message, args));
    }

    public static HintedException createWithCause(int shutdownHint, ErrorDetails kind, Throwable cause, String message, Object ... args) {
        if (shutdownHint == DEFAULT_FLAG) {
            return HintedException.ofCause(kind, cause, message, args);
        }
        return new CodedException(shutdownHint, kind, HintedException.formatMessage(message, args), cause);
    }

    public HintedException(ErrorDetails kind, String message) {
        this(kind, message, 3, null);
    }

    public HintedException(ErrorDetails kind, String message, int shutdownHint, HashUtil marker) {
        super(message);
        this.error = kind;
        ResourceUtils.failIfFlagged(shutdownHint, "shutdownHint");
        this.shutdownHint = shutdownHint;
    }

    public HintedException(int shutdownHint, ErrorDetails error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
        ResourceUtils.failIfFlagged(shutdownHint, "shutdownHint");
        this.shutdownHint = shutdownHint;
    }

    static {
        DEFAULT_FLAG = 0;
    }

    public HintedException(int shutdownHint, ErrorDetails error, String message) {
        // Uses the Throwable constructor with no cause, suppression disabled and a writable stack
        // trace.
        super(message, null, false, true);
        this.error = error;
        ResourceUtils.failIfFlagged(3, "shutdownHint");
        this.shutdownHint = 3;
    }
}
