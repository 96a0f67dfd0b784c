/*
 * IllegalArgumentException that carries an ErrorKind2 in two fields holding the same value, with
 * the kind's name in the message.
 */
package unnamed;

public final class RelayServiceException extends IllegalArgumentException {
    public final ErrorKind2 relayService;
    // The kind under the name trust-store callers read.
    public final ErrorKind2 reason;

    public RelayServiceException(ErrorKind2 errorKind2) {
        super(RelayInstallPairing2.concat("Relay service: ", errorKind2.name()));
        this.relayService = errorKind2;
        this.reason = errorKind2;
    }
}
