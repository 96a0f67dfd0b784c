/*
 * An IllegalStateException with the given message, whose cause is dropped when bit 16 of defaults
 * is set.
 */
package unnamed;

public final class StateViolationException extends IllegalStateException {
    public StateViolationException(String code, String message, Exception cause, int defaults) {
        super(message, (defaults & 16) != 0 ? null : cause);
    }
}
