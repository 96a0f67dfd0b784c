/*
 * An IllegalStateException that carries a separate detail string beside its message, with or
 * without a cause.
 */
package unnamed;

public final class ContextStateException extends IllegalStateException {
    public final String detail;

    public ContextStateException(String detail, String message) {
        super(message, null);
        this.detail = detail;
    }

    public ContextStateException(String detail, String message, Throwable cause) {
        super(message, cause);
        this.detail = detail;
    }
}
