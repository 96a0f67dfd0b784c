/*
 * An IO exception that keeps a short error code. Its message is the code's description, followed
 * by "; " and the text when text is given.
 */
package unnamed;

public final class CodedException2 extends WrappedIOException {
    public final short errorCode;

    public CodedException2(short sh, String str, Exception cause) {
        super(str != null ? Curve25519Field.describeCode(sh) + "; " + str : Curve25519Field.describeCode(sh), cause);
        errorCode = sh;
    }
}
