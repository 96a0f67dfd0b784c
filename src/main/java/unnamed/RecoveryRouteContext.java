package unnamed;

import java.util.Arrays;

/**
 * The constructor checks the lengths, that the two accounts differ, and each certificate against
 * its own descriptor.
 */
public final class RecoveryRouteContext {
    public final RecoveryAccountDescriptor ownerIdentity;
    public final RecoveryAccountDescriptor writerIdentity;
    public final RecoveryDeviceEpochCertificate ownerCertificate;
    public final RecoveryDeviceEpochCertificate writerCertificate;
    public final ImmutableBytes relationId;
    public final ImmutableBytes transcriptHashField;
    /**
     * The owner side under the names the inbox code reads: the grant's sender (and owner) is the
     * account that issued it, and its signer is that account's device key.
     */
    public final RecoveryAccountDescriptor sender;
    public final RecoveryAccountDescriptor owner;
    public final ImmutableBytes signer;
    // The issuing contact's descriptor and certificate, as the trust store reads them.
    public final RecoveryAccountDescriptor descriptor;
    public final RecoveryDeviceEpochCertificate certificate;
    /**
     * The writer side as the kit check reads it: the writer account's key and second key (the key
     * its kit is sealed under), and the owner device's key that the owner's pin must allow.
     */
    public final ImmutableBytes accountKey;
    public final ImmutableBytes pinKey;
    public final ImmutableBytes deviceKey;
    // When this device built the context; no encoding of it carries a time.
    public final Timestamp issuedAt = new Timestamp(System.currentTimeMillis());

    public RecoveryRouteContext(
            RecoveryAccountDescriptor ownerIdentity,
            RecoveryAccountDescriptor writerIdentity,
            RecoveryDeviceEpochCertificate ownerCertificate,
            RecoveryDeviceEpochCertificate writerCertificate,
            byte[] relationId,
            byte[] transcriptHash
    ) {
        this.ownerIdentity = ownerIdentity;
        this.writerIdentity = writerIdentity;
        this.ownerCertificate = ownerCertificate;
        this.writerCertificate = writerCertificate;
        this.relationId = new ImmutableBytes(relationId);
        this.transcriptHashField = new ImmutableBytes(transcriptHash);
        this.sender = ownerIdentity;
        this.owner = this.descriptor = ownerIdentity;
        this.certificate = ownerCertificate;
        this.signer = ownerCertificate.publicKey;
        this.accountKey = writerIdentity.accountKey;
        this.pinKey = writerIdentity.keyTwo;
        this.deviceKey = ownerCertificate.publicKey;
        // Both arrays must be exactly 32 bytes long.
        ListFactory.require(relationId.length == 32 && transcriptHash.length == 32);
        // Owner and writer must be different accounts
        if (Arrays.equals(ownerIdentity.keyOne.getBytes(), writerIdentity.keyOne.getBytes())) {
            Failures.fail(RejectReason.BINDING);
            throw null;
        }
        // Each certificate is serialized and parsed back against its own descriptor. The result is
        // discarded, so these lines matter only through parse failures.
        IdentityRecoveryCodec.parseDeviceEpochCertificate(IdentityRecoveryCodec.serializeDeviceEpochCertificate(ownerCertificate), ownerIdentity);
        IdentityRecoveryCodec.parseDeviceEpochCertificate(IdentityRecoveryCodec.serializeDeviceEpochCertificate(writerCertificate), writerIdentity);
    }

    /**
     * Carries account ids, digests and device ids, not the full descriptors. The key names are
     * part of the encoded form, so renaming one changes the output.
     */
    public CborMap buildIdentityFields() {
        return ListFactory.buildMap(
                new ValuePair("ownerAccountId", new CborByteString(ownerIdentity.keyOne.getBytes())),
                new ValuePair("writerAccountId", new CborByteString(writerIdentity.keyOne.getBytes())),
                new ValuePair("ownerDescriptorDigest", new CborByteString(ownerIdentity.digest())),
                new ValuePair("writerDescriptorDigest", new CborByteString(writerIdentity.digest())),
                new ValuePair("ownerCertificateDigest", new CborByteString(ownerCertificate.getDigest())),
                new ValuePair("writerCertificateDigest", new CborByteString(writerCertificate.getDigest())),
                new ValuePair("ownerDeviceId", new CborString(ownerCertificate.identity)),
                new ValuePair("writerDeviceId", new CborString(writerCertificate.identity)),
                new ValuePair("relationId", new CborByteString(relationId.getBytes())),
                new ValuePair("transcriptHash", new CborByteString(transcriptHashField.getBytes()))
        );
    }

    public byte[] encodeDescriptors() { return ListFactory.encodeMap(buildDescriptorFields(), ListFactory.DEFAULT_LIMITS); }

    /**
     * Serialized descriptors and certificates are decoded back into CBOR values, so they nest as
     * structured items instead of opaque byte strings.
     */
    public CborMap buildDescriptorFields() {
        return ListFactory.buildMap(
                new ValuePair("ownerDescriptor", ListFactory.decodeCbor(IdentityRecoveryCodec.serializeAccountDescriptor(ownerIdentity), ListFactory.DEFAULT_LIMITS)),
                new ValuePair("writerDescriptor", ListFactory.decodeCbor(IdentityRecoveryCodec.serializeAccountDescriptor(writerIdentity), ListFactory.DEFAULT_LIMITS)),
                new ValuePair("ownerCertificate", ListFactory.decodeCbor(IdentityRecoveryCodec.serializeDeviceEpochCertificate(ownerCertificate), ListFactory.DEFAULT_LIMITS)),
                new ValuePair("writerCertificate", ListFactory.decodeCbor(IdentityRecoveryCodec.serializeDeviceEpochCertificate(writerCertificate), ListFactory.DEFAULT_LIMITS)),
                new ValuePair("relationId", new CborByteString(relationId.getBytes())),
                new ValuePair("transcriptHash", new CborByteString(transcriptHashField.getBytes()))
        );
    }

    /** The SHA-256 of the encoded descriptors: equal for two contexts of the same route. */
    public byte[] fingerprint() {
        return BinaryReader.sha256(encodeDescriptors());
    }

    @Override
    public String toString() {
        // Fixed text, so no identities, ids or hashes appear through toString().
        return "RecoveryRouteContext(authenticated-context-required)";
    }
}
