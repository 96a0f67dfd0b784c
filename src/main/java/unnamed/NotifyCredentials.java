package unnamed;

import java.util.Arrays;

/**
 * A relay notify delegation: the relay principal's certificate (trustRoot), the endpoint it was
 * issued for, the encoded notify map the principal signed, and the 32-byte runtime trust seed
 * that signs admission proofs (secretKey). encodedKey() is the credential sent when a session
 * opens. close() wipes the seed; a closed delegation refuses further use.
 */
public final class NotifyCredentials implements AutoCloseable {
    /** Limits for decoding the notify map; it must re-encode to the same bytes. */
    public static final CborOptions CBOR_OPTIONS = CborOptions.DEFAULT;

    public final RelayPrincipalCertificate trustRoot;
    public final String endpointId;
    public final byte[] notifyMap;
    public final byte[] secretKey;
    public boolean closed;

    public NotifyCredentials(RelayPrincipalCertificate trustRoot, String endpointId, byte[] notifyMap, byte[] secretKey) {
        if (secretKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.trustRoot = trustRoot;
        this.endpointId = endpointId;
        this.notifyMap = notifyMap;
        this.secretKey = secretKey;
    }

    /** A copy of the encoded delegation. */
    public final synchronized byte[] encodedKey() {
        if (this.closed) {
            throw new RelayServiceException(ErrorKind2.CLOSED);
        }
        return Arrays.copyOf(this.notifyMap, this.notifyMap.length);
    }

    @Override
    public final synchronized void close() {
        this.closed = true;
        Arrays.fill(this.secretKey, (byte) 0);
    }

    @Override
    public final String toString() {
        return "NotifyCredentials(REDACTED)";
    }
}
