package unnamed;

import java.util.Arrays;

/**
 * What a relay lease holds of the local principal: its certificate and a copy of its secret key,
 * with which it signs the relay's bootstrap and admission proofs. Closing wipes the key; a closed
 * lease signs nothing.
 */
public final class DirectoryLease implements AutoCloseable {
    public final RelayPrincipalCertificate certificate;
    // The certificate, under the name the lease readers use.
    public final RelayPrincipalCertificate directory;
    public final byte[] secret;
    public boolean closed;

    public DirectoryLease(RelayPrincipalCertificate certificate, byte[] secret) {
        this.certificate = this.directory = certificate;
        this.secret = Arrays.copyOf(secret, secret.length);
    }

    /** Signs the domain prefix followed by the data (Ed25519, 64 bytes); the message copy is wiped. */
    public final synchronized byte[] sign(String domain, byte[] data) {
        if (closed) {
            throw new RelayServiceException(ErrorKind2.CLOSED);
        }
        byte[] message = ByteArrays.concat(domain.getBytes(CharsetConstants.UTF_8), data);
        byte[] signature = new byte[64];
        try {
            SignatureUtil.sign(message.length, secret, message, signature);
        } finally {
            Arrays.fill(message, (byte) 0);
        }
        return signature;
    }

    /**
     * Opens a payload sealed to this principal:
     * HPKE base mode in the app's suite (DHKEM(X25519, HKDF-SHA256), HKDF-SHA256, AES-128-GCM),
     * the 32-byte encapsulated key then the ciphertext, with empty info and associated data. The
     * X25519 key is the Montgomery form of the Ed25519 secret (the RFC 8032 scalar of its seed).
     */
    public final synchronized byte[] decrypt(byte[] sealed) {
        if (closed) {
            throw new RelayServiceException(ErrorKind2.CLOSED);
        }
        if (sealed == null || sealed.length <= 32) {
            throw new RelayServiceException(ErrorKind2.FORMAT);
        }
        byte[] expanded = HashUtil.digest("SHA-512", secret);
        byte[] scalar = Arrays.copyOf(expanded, 32);
        Arrays.fill(expanded, (byte) 0);
        try {
            byte[] publicKey = new byte[32];
            org.bouncycastle.math.ec.rfc7748.X25519.generatePublicKey(scalar, 0, publicKey, 0);
            org.bouncycastle.crypto.hpke.HPKE hpke = new org.bouncycastle.crypto.hpke.HPKE(
                    org.bouncycastle.crypto.hpke.HPKE.mode_base, org.bouncycastle.crypto.hpke.HPKE.kem_X25519_SHA256,
                    org.bouncycastle.crypto.hpke.HPKE.kdf_HKDF_SHA256, org.bouncycastle.crypto.hpke.HPKE.aead_AES_GCM128);
            org.bouncycastle.crypto.hpke.HPKEContext context = hpke.setupBaseR(Arrays.copyOf(sealed, 32),
                    hpke.deserializePrivateKey(scalar, publicKey), new byte[0]);
            return context.open(new byte[0], Arrays.copyOfRange(sealed, 32, sealed.length));
        } catch (org.bouncycastle.crypto.InvalidCipherTextException | RuntimeException e) {
            if (e instanceof RelayServiceException) {
                throw (RelayServiceException) e;
            }
            throw new RelayServiceException(ErrorKind2.FORMAT);
        } finally {
            Arrays.fill(scalar, (byte) 0);
        }
    }

    @Override
    public final synchronized void close() {
        closed = true;
        Arrays.fill(secret, (byte) 0);
    }

    @Override
    public final String toString() {
        return "DirectoryLease(REDACTED)";
    }
}
