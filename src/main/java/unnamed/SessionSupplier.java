/*
 * Task whose call does one of two things on a TunnelSession, chosen by mode. Mode 0 shuts the
 * session down only when idleSince is null and returns Unit; any other mode returns the key info
 * of the session's transport.
 */
package unnamed;

public final class SessionSupplier implements Task {
    public final TunnelSession session;
    public final int mode;

    public SessionSupplier(TunnelSession tunnelSession, int i) {
        this.mode = i;
        this.session = tunnelSession;
    }

    @Override
    public final Object call() {
        int i = this.mode;
        StreamChunk streamChunk = null;
        TunnelSession tunnelSession = this.session;
        switch (i) {
            case 0:
                if (tunnelSession.idleSince == null) {
                    tunnelSession.shutdown(null);
                }
                return Unit.INSTANCE;
            default:
                CipherKeyHolder transitional = tunnelSession.transport;
                if (transitional != null) {
                    streamChunk = transitional.getKeyInfo();
                } else {
                    // A null transport is reported through ThrowHelpers.throwIllegalState.
                    ThrowHelpers.throwIllegalState("Required value was null.");
                }
                return streamChunk;
        }
    }
}
