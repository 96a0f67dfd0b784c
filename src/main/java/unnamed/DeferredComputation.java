/*
 * Defers owner.evaluate(argument) until a() is called; every mode value takes the same call, so
 * mode does not change the result.
 */
package unnamed;

public final class DeferredComputation implements KotlinFunction0 {
    // Selects the merged lambda variant
    public final int mode;
    public final CertificateBase owner;
    public final IdentityRecoveryCodec argument;

    @Override
    public final Object a() {
        switch (mode) {
            case 0:
                return owner.evaluate(argument);
            default:
                return owner.evaluate(argument);
        }
    }

    /**
     * Arguments arrive as owner, argument, mode, unlike the field order.
     */
    public DeferredComputation(CertificateBase certificateBase, IdentityRecoveryCodec identityRecoveryCodec, int i) {
        this.mode = i;
        this.owner = certificateBase;
        this.argument = identityRecoveryCodec;
    }
}
