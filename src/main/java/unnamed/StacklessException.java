/*
 * A runtime exception whose shared instance carries no message or cause and disables suppression
 * and stack-trace capture, so throwing it costs almost nothing.
 */
package unnamed;

public final class StacklessException extends RuntimeException {
    public static final StacklessException SHARED_INSTANCE = new StacklessException((String) null, (Throwable) null, false, false);

    public StacklessException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
