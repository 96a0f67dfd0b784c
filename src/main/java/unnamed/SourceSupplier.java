/*
 * A deferred task that returns the certificate source's current value each time it is invoked;
 * every kind value does the same.
 */
package unnamed;

public final class SourceSupplier implements Task {
    public final CertificateBase source;
    public final int kind;

    @Override
    public final Object invoke() {
        int n2 = this.kind;
        CertificateBase certificateBase = this.source;
        switch (n2) {
            case 0:
                return certificateBase.current();
            default:
                return certificateBase.current();
        }
    }

    /**
     * The source is stored as given and read on each invocation, not at construction.
     */
    public SourceSupplier(CertificateBase certificateBase, int n2) {
        this.kind = n2;
        this.source = certificateBase;
    }
}
