package unnamed;

import java.util.Arrays;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;

/**
 * Signs relay envelopes for one principal: its certificate, principal id and key id, and the
 * Ed25519 private key (a 32-byte seed) that matches the certificate's public key.
 */
public final class RelaySigner {
    public final RelayPrincipalCertificate certificate;
    public final String principalId;
    public final String keyId;
    private final byte[] privateKey;

    public RelaySigner(RelayPrincipalCertificate certificate, String principalId, String keyId, byte[] privateKey) {
        this.certificate = certificate;
        this.principalId = principalId;
        this.keyId = keyId;
        this.privateKey = Arrays.copyOf(privateKey, privateKey.length);
    }

    /** The certificate's public key, as a fresh copy. */
    public final byte[] encodedKey() {
        return Arrays.copyOf(certificate.publicKey, certificate.publicKey.length);
    }

    /** An Ed25519 signature over {@code message}. */
    public final byte[] sign(byte[] message) {
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, new Ed25519PrivateKeyParameters(privateKey, 0));
        signer.update(message, 0, message.length);
        return signer.generateSignature();
    }

    @Override
    public final String toString() {
        return "RelaySigner(REDACTED)";
    }
}
