/*
 * IOException base that keeps its cause in its own field and returns that field from getCause(),
 * so the cause is never passed to the superclass.
 */
package unnamed;

import java.io.IOException;

public abstract class WrappedIOException extends IOException {
    public final Throwable cause;

    public WrappedIOException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    @Override // java.lang.Throwable
    public final Throwable getCause() {
        return this.cause;
    }
}
