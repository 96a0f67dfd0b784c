/*
 * An IllegalArgumentException whose message joins the prefix "Recovery wire failure: " with the
 * code's name.
 */
package unnamed;

public final class RecoveryWireException2 extends IllegalArgumentException {
    public RecoveryWireException2(WireErrorCode recoveryWireCodecFailure) {
        super(ResourceUtils.concat("Recovery wire failure: ", recoveryWireCodecFailure.name()));
    }
}
