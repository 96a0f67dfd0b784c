package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The byte encodings of account keys as records and introductions compare and carry them: account
 * descriptors and device certificates in their canonical codec form, and the key agreement and
 * signing keys of an introduction.
 */
public final class KeyEncoding {
    private KeyEncoding() {
    }

    public static byte[] encodeAccount(RecoveryAccountDescriptor descriptor) {
        return IdentityRecoveryCodec.serializeAccountDescriptor(descriptor);
    }

    public static byte[] encodeCertificate(RecoveryDeviceEpochCertificate certificate) {
        return IdentityRecoveryCodec.serializeDeviceEpochCertificate(certificate);
    }

    /** Parses an encoded device certificate of [descriptor], to read its epoch. */
    public static RecoveryDeviceEpochCertificate openEpoch(byte[] encoded, RecoveryAccountDescriptor descriptor) {
        return IdentityRecoveryCodec.parseDeviceEpochCertificate(encoded, descriptor);
    }

    public static byte[] encodeKem(KemPublicKey key) {
        return key.toByteArray();
    }

    public static KemPublicKey parseKem(byte[] encoded) {
        return new KemPublicKey(encoded);
    }

    public static byte[] encodeSigner(SignaturePublicKey key) {
        return key.toByteArray();
    }

    /** The 32 verifying key bytes, then the label in UTF-8, as encodeSigner writes them. */
    public static SignaturePublicKey parseSigner(byte[] encoded, KemPublicKey kemKey) {
        if (encoded.length <= 32) {
            throw new IllegalArgumentException("Signing key encoding too short");
        }
        VerifyingKey key = new VerifyingKey(Arrays.copyOf(encoded, 32));
        String label = new String(encoded, 32, encoded.length - 32, StandardCharsets.UTF_8);
        return new SignaturePublicKey(new SigningIdentity(key), label);
    }
}
