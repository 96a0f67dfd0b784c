package unnamed;

/**
 * The local person's signing profile as the protocol jobs receive it: the identity key pair, the
 * account descriptor and the current device epoch certificate, with the route label.
 * The callers read the same three values under several names; each name holds the same value.
 */
public final class ProfileSource {
    public final IdentityKeyPair source;
    public final IdentityKeyPair identityKey;
    public final IdentityKeyPair identity;
    public final IdentityKeyPair profile;
    public final IdentityKeyPair value;
    public final RecoveryAccountDescriptor descriptor;
    public final RecoveryAccountDescriptor accountDescriptor;
    public final RecoveryAccountDescriptor writerIdentity;
    public final RecoveryAccountDescriptor device;
    public final RecoveryDeviceEpochCertificate certificate;
    public final RecoveryDeviceEpochCertificate contact;
    public final RecoveryDeviceEpochCertificate deviceCertificate;
    public final RecoveryDeviceEpochCertificate deviceEpochCertificate;
    public final RecoveryDeviceEpochCertificate epochCertificate;
    public final RecoveryDeviceEpochCertificate writerCertificate;
    public final String label;

    public ProfileSource(IdentityKeyPair keys, RecoveryAccountDescriptor descriptor, RecoveryDeviceEpochCertificate certificate, String label) {
        this.source = keys;
        this.identityKey = keys;
        this.identity = keys;
        this.profile = keys;
        this.value = keys;
        this.descriptor = descriptor;
        this.accountDescriptor = descriptor;
        this.writerIdentity = descriptor;
        this.device = descriptor;
        this.certificate = certificate;
        this.contact = certificate;
        this.deviceCertificate = certificate;
        this.deviceEpochCertificate = certificate;
        this.epochCertificate = certificate;
        this.writerCertificate = certificate;
        this.label = label;
    }

    @Override
    public final String toString() {
        return "ProfileSource(label=" + this.label + ")";
    }
}
