package unnamed;

/**
 * A recovery supervisor step was refused; code says why (expired, not allowed, store failed...).
 */
public final class RecoveryException extends IllegalStateException {
    public final PairingError code;

    public RecoveryException(PairingError code) {
        super("Recovery supervisor: " + code.name());
        this.code = code;
    }
}
