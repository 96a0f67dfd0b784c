/*
 * An unchecked exception that carries only a message and no cause.
 */
package unnamed;

public final class PayloadException extends RuntimeException {
    public PayloadException(String message) {
        super(message);
    }
}
