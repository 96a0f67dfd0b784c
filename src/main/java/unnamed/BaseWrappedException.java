/*
 * Final BaseException subtype that carries either a message or a wrapped cause.
 */
package unnamed;

public final class BaseWrappedException extends BaseException {

    public BaseWrappedException(String s) {
        super(s);
    }

    public BaseWrappedException(Throwable throwable) {
        super(throwable);
    }

}
