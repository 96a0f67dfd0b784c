/*
 * Exception type that only passes a message and cause to WrappedIOException.
 */
package unnamed;

public final class WrappedException extends WrappedIOException
{
    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
