/*
 * Illegal-argument exception that carries a CapsuleError and builds its message from a fixed
 * prefix and the error's name().
 */
package unnamed;

public final class RecoveryControlException extends IllegalArgumentException {
    public final CapsuleError failure;

    public RecoveryControlException(CapsuleError id) {
        super(ResourceUtils.concat("Recovery control failure: ", id.name()));
        this.failure = id;
    }
}
