package unnamed;

import java.security.MessageDigest;

/**
 * A step run with the vault's signing profile; the mode selects it. Mode 3: a return route's
 * context must name this account and its current device certificate as the writer, else the
 * route is refused as a contact mismatch.
 */
public final class VaultAction implements Transform {
    public final int mode;
    public final Object target;

    public VaultAction(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object transform(Object value) {
        switch (this.mode) {
            case 3: {
                RecoveryRouteContext context = (RecoveryRouteContext) this.target;
                ProfileSource profile = (ProfileSource) value;
                if (!MessageDigest.isEqual(IdentityRecoveryCodec.serializeAccountDescriptor(profile.descriptor), IdentityRecoveryCodec.serializeAccountDescriptor(context.writerIdentity))
                        || !MessageDigest.isEqual(IdentityRecoveryCodec.serializeDeviceEpochCertificate(profile.certificate), IdentityRecoveryCodec.serializeDeviceEpochCertificate(context.writerCertificate))) {
                    ThrowHelpers.throwCause(SyncStatus.CONTACT);
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("VaultAction mode " + this.mode);
        }
    }
}
