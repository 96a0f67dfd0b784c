/*
 * Task whose get result depends on index over a BootstrapReducer: 0 collects outgoing data, 1 to 3
 * parse the stored offer, request or capsule bytes, and any other index derives a relation from
 * the offer and request.
 */
package unnamed;

public final class RecoveryDataSupplier implements Task {
    public final int index;
    public final BootstrapReducer source;

    public RecoveryDataSupplier(BootstrapReducer source, int index) {
        this.index = index;
        this.source = source;
    }

    @Override
    public final Object get() {
        switch (index) {
            case 0: {
                return source.collectOutgoing();
            }
            case 1: {
                byte[] offerBytes = source.state.offerBytes;
                // Absent bytes are reported as a failed precondition and yield null instead of
                // throwing; cases 2 and 3 behave the same way.
                if (offerBytes != null) {
                    return BootstrapCodec.parseOffer(offerBytes);
                }
                ErrorReporter.report("PRECONDITION_FAILED", "Offer is absent", null);
                return null;
            }
            case 2: {
                byte[] requestBytes = source.state.requestBytes;
                if (requestBytes != null) {
                    return BootstrapCodec.parseRequest(requestBytes);
                }
                ErrorReporter.report("PRECONDITION_FAILED", "Request is absent", null);
                return null;
            }
            case 3: {
                byte[] capsuleBytes = source.state.capsuleBytes;
                if (capsuleBytes != null) {
                    return BootstrapCodec.parseCapsule(capsuleBytes);
                }
                ErrorReporter.report("PRECONDITION_FAILED", "Capsule is absent", null);
                return null;
            }
            default: {
                BootstrapRecord state = source.state;
                // Both offer and request must be stored before deriving; otherwise null is
                // returned without any report, unlike cases 1 to 3.
                if (state.offerBytes == null || state.requestBytes == null) {
                    return null;
                }
                return BootstrapCodec.deriveRelation(0L, source.getOffer(), source.getRequest(), false);
            }
        }
    }
}
