/*
 * Reads one service from the holder's services, chosen by kind. Kind 0 gives the relay principal
 * certificate, or null when no slot exists. Kind 1 gives the registry, kind 2 the settings, kind 3
 * the session handle's owner, kind 4 the handle, and any other kind the session itself. Every case
 * reads afresh on each call, so later changes to the services show through.
 */
package unnamed;

public final class ServiceAccessor implements Task {
    public final RecoveryContext holder;
    
    public final int kind;

    public ServiceAccessor(RecoveryContext holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                RecoveryContext akInfo = this.holder;
                CertificateSlot slot = akInfo.services.certificateSlot;
                // A missing slot yields null. A slot holding a certificate of another type throws
                // ClassCastException.
                return slot != null ? (RelayPrincipalCertificate) slot.certificate : null;
            }
            case 1: {
                RecoveryContext akInfo2 = this.holder;
                return akInfo2.services.registry;
            }
            case 2: {
                RecoveryContext akInfo3 = this.holder;
                return akInfo3.services.settings;
            }
            case 3: {
                RecoveryContext akInfo4 = this.holder;
                // session and handle are dereferenced without null checks, so a missing session
                // throws here.
                return akInfo4.services.session.handle.owner;
            }
            case 4: {
                RecoveryContext akInfo5 = this.holder;
                return akInfo5.services.session.handle;
            }
            default: {
                RecoveryContext akInfo6 = this.holder;
                return akInfo6.services.session;
            }
        }
    }
}
