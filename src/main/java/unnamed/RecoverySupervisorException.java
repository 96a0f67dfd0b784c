/*
 * An illegal-state exception that keeps the pairing error and puts its enum name after a fixed
 * message prefix.
 */
package unnamed;

public final class RecoverySupervisorException
extends IllegalStateException {
    public final PairingError failure;

    public RecoverySupervisorException(PairingError pairingError) {
        super(ResourceUtils.concat("Recovery supervisor failure: ", pairingError.name()));
        this.failure = pairingError;
    }
}
