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
        byte[] message = ByteArrays.concat(domain.getBytes(CharsetConstants.textCharset), data);
        byte[] signature = new byte[64];
        try {
            SignatureUtil.sign(message.length, secret, message, signature);
        } finally {
            Arrays.fill(message, (byte) 0);
        }
        return signature;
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
