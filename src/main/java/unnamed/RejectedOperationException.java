/*
 * IllegalStateException that carries the ErrorCode3 behind a rejection, with that code's name
 * appended to a fixed message prefix.
 */
package unnamed;

public final class RejectedOperationException extends IllegalStateException {
    public final ErrorCode3 reason;

    public RejectedOperationException(ErrorCode3 errorCode3) {
        super(RelayInstallPairing2.concat("Cerchia operation rejected: ", errorCode3.name()));
        this.reason = errorCode3;
    }
}
