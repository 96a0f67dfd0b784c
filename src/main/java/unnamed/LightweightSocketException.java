/*
 * A SocketException whose fillInStackTrace returns itself without recording a stack, so each
 * instance is cheap to create and throw.
 */
package unnamed;

import java.net.SocketException;

public final class LightweightSocketException extends SocketException {
    public LightweightSocketException(String str) {
        super(str);
    }

    @Override // java.lang.Throwable
    public final Throwable fillInStackTrace() {
        return this;
    }
}
