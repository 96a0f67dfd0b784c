/*
 * Unchecked failure carrying an ErrorKind whose name ends the message; a null reason fails in the
 * constructor.
 */
package unnamed;

public final class RecoveryCryptoException extends IllegalArgumentException {
    public final ErrorKind reason;

    public RecoveryCryptoException(ErrorKind reason) {
        super(TextUtil.concat("Recovery crypto failure: ", reason.name()));
        this.reason = reason;
    }
}
