package unnamed;

public final class RecoveryDeviceEpochCertificate {
    public final long version;
    /** The version under the names other callers read: the certificate's epoch, generation, serial. */
    public final long epoch;
    public final long generation;
    public final long serial;
    /** The epoch again, as a meeting connection's end time is compared with it. */
    public final long value;
    public final String identity;
    public final BootstrapIdentity signerKey;
    /** The signer again, under the name the proof-of-possession checks read it by. */
    public final BootstrapIdentity content;
    /** The identity the certificate names (display name and keys), as the contact code reads it. */
    public final BootstrapIdentity contact;
    public final String deviceName;
    public final ImmutableBytes publicKey;
    public final ImmutableBytes encryptedShare;
    public final ImmutableBytes proof;
    public final ImmutableBytes nonce;

    public RecoveryDeviceEpochCertificate(byte[] arrby, byte[] arrby2, long l, byte[] arrby3, String string, BootstrapIdentity bootstrapIdentity, String string2, byte[] arrby4) {
        this.version = l;
        this.epoch = l;
        this.generation = l;
        this.serial = l;
        this.value = l;
        this.identity = string;
        this.signerKey = bootstrapIdentity;
        this.content = bootstrapIdentity;
        this.contact = bootstrapIdentity;
        this.deviceName = string2;
        this.publicKey = new ImmutableBytes(arrby);
        this.encryptedShare = new ImmutableBytes(arrby2);
        this.proof = new ImmutableBytes(arrby3);
        this.nonce = new ImmutableBytes(arrby4);
    }

    public final byte[] getDigest() {
        CborOptions cborLimits2 = IdentityRecoveryCodec.descriptorLimits;
        return CborCodec.hash(ByteArrays.concat(CborCodec.toBytes("INPERSON-RECOVERY-CERTIFICATE-DIGEST-v1\u0000"), IdentityRecoveryCodec.serializeDeviceEpochCertificate(this)));
    }

    /** The certificate's canonical encoding. */
    public final byte[] encoded() {
        return IdentityRecoveryCodec.serializeDeviceEpochCertificate(this);
    }

    public final byte[] digest() {
        return getDigest();
    }

    public final byte[] certificateDigest() {
        return getDigest();
    }

    @Override
    public final String toString() {
        return "RecoveryDeviceEpochCertificate(public, version=1)";
    }
}
