/*
 * IllegalArgumentException subtype that carries both a message and a cause.
 */
package unnamed;

public final class InvalidArgumentException extends IllegalArgumentException {
    public InvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
