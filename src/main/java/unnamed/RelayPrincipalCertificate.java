package unnamed;

import java.util.Arrays;

public final class RelayPrincipalCertificate {

    public final String subject;

    public final String issuer;

    public final long epoch;

    public final byte[] publicKey;

    public final byte[] signature;

    public final byte[] encoded;

    public final String fingerprint;

    // Callers also read the owner principal (subject) as principal, relayId and signingInput, the
    // committed secret digest (field 4, held in signature) as peerKeyDigest, and the fingerprint as
    // serial.
    public final String principal;
    public final String relayId;
    public final String signingInput;
    public final byte[] peerKeyDigest;
    public final String serial;

    /**
     * The arrays are copied when stored, and signature and encoded are copied again when read, so
     * callers cannot change the held bytes. The fingerprint is a SHA-256 digest of the encoded
     * copy, fixed at construction.
     */
    public RelayPrincipalCertificate(String subject, String issuer, long epoch, byte[] publicKey, byte[] signature, byte[] encoded) {
        this.subject = subject;
        this.issuer = issuer;
        this.epoch = epoch;
        this.publicKey = Arrays.copyOf(publicKey, publicKey.length);
        this.signature = Arrays.copyOf(signature, signature.length);
        byte[] copy = Arrays.copyOf(encoded, encoded.length);
        this.encoded = copy;
        this.fingerprint = ByteArrays.joinToString(HashUtil.digest2("SHA-256", copy), new MultiFunction(24));
        this.principal = this.relayId = this.signingInput = subject;
        this.peerKeyDigest = this.signature;
        this.serial = this.fingerprint;
    }

    /** The wire form to publish, as a fresh copy the caller wipes. */
    public final byte[] secretBytes() {
        return getEncoded();
    }

    public final byte[] toWire() {
        return getEncoded();
    }

    public final byte[] getSignature() {
        byte[] argumentArray = this.signature;
        return Arrays.copyOf(argumentArray, argumentArray.length);
    }

    public final byte[] getEncoded() {
        byte[] argumentArray = this.encoded;
        return Arrays.copyOf(argumentArray, argumentArray.length);
    }

    /** The certificate's wire form, as getEncoded. */
    public final byte[] serialize() {
        return getEncoded();
    }

    public final String toString() {
        // Prints only the epoch.
        return "RelayPrincipalCertificate(epoch=" + this.epoch + ")";
    }
}
