/*
 * An IllegalArgumentException that also carries a short code string beside its message and cause.
 */
package unnamed;

public final class InvalidInputException extends IllegalArgumentException {
    public final String code;

    public InvalidInputException(String code, String message, Exception cause) {
        super(message, cause);
        this.code = code;
    }
}
