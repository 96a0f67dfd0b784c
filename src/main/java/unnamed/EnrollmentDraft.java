package unnamed;

/**
 * The local device's recovery enrollment as the account store holds it: the account id, the
 * account descriptor and the device's current epoch certificate.
 */
public final class EnrollmentDraft {
    public final String accountId;
    public final RecoveryAccountDescriptor descriptor;
    public final RecoveryDeviceEpochCertificate certificate;

    public EnrollmentDraft(String accountId, RecoveryAccountDescriptor descriptor, RecoveryDeviceEpochCertificate certificate) {
        this.accountId = accountId;
        this.descriptor = descriptor;
        this.certificate = certificate;
    }

    @Override
    public final String toString() {
        return "EnrollmentDraft(REDACTED)";
    }
}
