package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Materiale locale di un principal relay: certificato, segreto locale e chiave del peer.
 */
public final class RelayPrincipalMaterial implements AutoCloseable {
    /**
     * Shared by all instances; it draws the fresh secret for each successor.
     */
    public static final SecureRandom random = new SecureRandom();
    public static final CborLimits params =
        new CborLimits(2 * 1024, 2, 9, 4, 0);

    public final RelayPrincipalCertificate certificate;
    // Callers also read the certificate as record.
    public final RelayPrincipalCertificate record;
    public final byte[] secretKey;
    // The secret key, under the name lease readers use.
    public final byte[] secret;
    public final byte[] peerKey;
    public boolean closed;

    public RelayPrincipalMaterial(
        RelayPrincipalCertificate certificate,
        byte[] secretKey,
        byte[] peerKey) {
        this.certificate = this.record = certificate;
        // The arrays are copied so close() zeroes only this object's arrays, and later changes to
        // the caller's arrays don't reach this object.
        this.secretKey = this.secret = Arrays.copyOf(secretKey, secretKey.length);
        this.peerKey = Arrays.copyOf(peerKey, peerKey.length);
    }

    /**
     * Serializza il materiale locale del principal.
     */
    public byte[] serialize() {
        // After close() the keys are zeroed, so this reports CLOSED and returns null instead of
        // encoding them.
        if (closed) {
            ErrorReporter.report(ErrorKind2.CLOSED);
            return null;
        } else {
            return CborCodec.encode(Preconditions.pairsOf(
                new ValuePair[] {
                    new ValuePair((Integer)0, new StringValue("DRARANEX-RELAY-PRINCIPAL-LOCAL/1")),
                    new ValuePair((Integer)1, new CborByteString(certificate.getEncoded())),
                    new ValuePair((Integer)2, new CborByteString(peerKey)),
                    new ValuePair((Integer)3, new CborByteString(secretKey))
                }
            ), params);
        }
    }

    /**
     * Produces a successor with the given epoch and a fresh random secret, leaving this
     * material unchanged. The epoch must be below 2^32 and above the current one; the value
     * returned by [handshake] must be 32 bytes long and hash to the certificate's digest.
     * If the successor fails the check it is closed before the exception propagates.
     */
    public RelayPrincipalMaterial advance(
        long epoch,
        RelayKeyHandshake handshake) {
        String relayId = certificate.relayId;
        byte[] peerKeyDigest = certificate.peerKeyDigest;
        if (closed) {
            ErrorReporter.report(ErrorKind2.CLOSED);
            return null;
        } else {
            // The epoch must fit in 32 unsigned bits and strictly increase. For example, a current
            // epoch of 7 accepts 8 but rejects 7. A failure reports ROLLBACK and returns null
            // rather than throwing.
            if (0 <= epoch && epoch < 4294967296L && epoch > certificate.epoch) {
                // The handshake gets copies, so it cannot alter this material's digest or peer
                // key.
                byte[] candidate = (byte[])handshake.invoke(
                    relayId,
                    Arrays.copyOf(peerKeyDigest, peerKeyDigest.length),
                    Arrays.copyOf(peerKey, peerKey.length)
                );
                byte[] secret = new byte[32];
                RelayPrincipalMaterial successor;
                try {
                    Preconditions.checkArgument(candidate.length == 32);
                    if (!Arrays.equals(
                        Decoder.hash(candidate),
                        Arrays.copyOf(peerKeyDigest, peerKeyDigest.length)
                    )) {
                        throw new RelayServiceException(ErrorKind2.TRUST);
                    }

                    // The secret is filled only after the candidate has passed both checks.
                    random.nextBytes(secret);
                    RelayPrincipalCertificate issued = RelayCredentials.createCredential(
                        relayId,
                        candidate,
                        epoch,
                        Decoder.hash(secret)
                    );
                    successor = new RelayPrincipalMaterial(
                        issued,
                        secret,
                        peerKey
                    );
                } finally {
                    // This runs on both success and failure. The successor still holds its secret
                    // because its constructor made a copy.
                    Arrays.fill(candidate, (byte)0);
                    Arrays.fill(secret, (byte)0);
                }

                try {
                    // If the check throws, the successor is closed first so its key copies are
                    // zeroed.
                    checkSuccessor(successor);
                } catch (Exception exception) {
                    successor.close();
                    throw exception;
                }

                return successor;
            } else {
                ErrorReporter.report(ErrorKind2.ROLLBACK);
                return null;
            }
        }
    }

    @Override
    public String toString() {
        // Keeps key bytes out of logs and error messages.
        return "RelayPrincipalMaterial(REDACTED)";
    }

    /**
     * Rejects a missing successor, one of another principal or peer key, one of a lower
     * epoch, one of the same epoch with a different fingerprint, and one of a higher epoch
     * that reuses the current signature.
     */
    public void checkSuccessor(RelayPrincipalMaterial successor) {
        if (successor != null) {
            RelayPrincipalCertificate currentValue = certificate;
            RelayPrincipalCertificate successorValue = successor.certificate;
            if (currentValue.principal.equals(successorValue.principal) && Arrays.equals(peerKey, successor.peerKey)) {
                if (successorValue.epoch >= currentValue.epoch) {
                    // An equal epoch is accepted only with the same fingerprint. A higher epoch
                    // must carry a different signature.
                    if (successorValue.epoch == currentValue.epoch) {
                        if (!successorValue.fingerprint.equals(currentValue.fingerprint)) {
                            ErrorReporter.report(ErrorKind2.CONFLICT);
                            return;
                        }
                    } else {
                        if (Arrays.equals(successorValue.getSignature(), currentValue.getSignature())) {
                            ErrorReporter.report(ErrorKind2.CONFLICT);
                            return;
                        }
                    }
                } else {
                    ErrorReporter.report(ErrorKind2.ROLLBACK);
                }
            } else {
                ErrorReporter.report(ErrorKind2.TRUST);
            }
        } else {
            ErrorReporter.report(ErrorKind2.ROLLBACK);
        }
    }

    @Override
    public void close() {
        // Repeat calls just zero the arrays again. The certificate is not cleared.
        closed = true;
        Arrays.fill(secretKey, (byte) 0);
        Arrays.fill(peerKey, (byte) 0);
    }

}
