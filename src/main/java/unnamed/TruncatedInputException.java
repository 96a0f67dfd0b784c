/*
 * An EOFException subclass that only forwards its message, so existing EOFException handlers catch
 * it too.
 */
package unnamed;

import java.io.EOFException;

public final class TruncatedInputException extends EOFException {
    public TruncatedInputException(String str) {
        super(str);
    }
}
