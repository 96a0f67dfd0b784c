package unnamed;

/**
 * One member of a table roster or a recovery contact list, as it travels on the wire: the
 * member's account descriptor and its current device epoch certificate. Both are parsed and
 * checked here (the certificate against the descriptor), so an Entry only holds a consistent pair.
 * The callers read the pair under several names; each name holds the same value.
 */
public final class Entry {
    public final RecoveryAccountDescriptor descriptor;
    public final RecoveryAccountDescriptor accountDescriptor;
    public final RecoveryAccountDescriptor account;
    public final RecoveryDeviceEpochCertificate certificate;
    public final RecoveryDeviceEpochCertificate deviceCertificate;
    public final RecoveryDeviceEpochCertificate deviceEpochCertificate;
    /** The certificate's epoch (its version); role is the same value. */
    public final long epoch;
    public final long role;
    /** The certificate digest, compared by value. */
    public final ImmutableBytes digest;
    /** The account id in lowercase hex; userId and id are the same value. */
    public final String accountId;
    public final String userId;
    public final String id;
    /** The member's verified identity (its certificate signer's keys), as the table codecs read it. */
    public final IdentityRecord identity;
    /** The account id again, as the key of the member's alias. */
    public final String label;
    /** The account id once more, as the member's name in paths. */
    public final String name;
    /** The display name the member's certificate signer carries. */
    public final String displayName;
    /** The account key bytes whose hex form is accountId. */
    public final byte[] key;
    /** The device id its certificate was issued for. */
    public final String deviceId;

    public Entry(byte[] descriptorBytes, byte[] certificateBytes) {
        RecoveryAccountDescriptor parsedDescriptor = IdentityRecoveryCodec.parseAccountDescriptor(descriptorBytes);
        RecoveryDeviceEpochCertificate parsedCertificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(certificateBytes, parsedDescriptor);
        this.descriptor = parsedDescriptor;
        this.accountDescriptor = parsedDescriptor;
        this.account = parsedDescriptor;
        this.certificate = parsedCertificate;
        this.deviceCertificate = parsedCertificate;
        this.deviceEpochCertificate = parsedCertificate;
        this.epoch = parsedCertificate.version;
        this.role = parsedCertificate.version;
        this.digest = new ImmutableBytes(parsedCertificate.getDigest());
        this.accountId = BinaryReader.toHex(parsedDescriptor.keyOne.getBytes());
        this.userId = this.accountId;
        this.id = this.accountId;
        this.identity = parsedCertificate.signerKey.keys;
        this.label = this.name = this.accountId;
        this.displayName = parsedCertificate.signerKey.displayName;
        this.key = parsedDescriptor.keyOne.getBytes();
        this.deviceId = parsedCertificate.identity;
    }

    @Override
    public final String toString() {
        return "Entry(account=" + this.accountId + ", epoch=" + this.epoch + ")";
    }
}
