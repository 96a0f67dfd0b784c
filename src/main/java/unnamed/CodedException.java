/*
 * A HintedException that also carries an integer code; both constructors pass details, message and
 * the flag 1 to the superclass, one with a cause.
 */
package unnamed;

public class CodedException extends HintedException {
    public final int code;

    public CodedException(int code, ErrorDetails details, String message) {
        super(details, message, 1, null);
        this.code = code;
    }

    public CodedException(int code, ErrorDetails details, String message, Throwable cause) {
        super(1, details, message, cause);
        this.code = code;
    }
}
