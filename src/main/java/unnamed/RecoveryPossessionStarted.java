package unnamed;

public final class RecoveryPossessionStarted {
    public final Handle key;
    public final PopChallengeFrame challenge;
    /** The public half of the key pair a proof started with, and its private half. */
    public final PublicKeyHolder publicKey;
    public final byte[] secretKey;

    public RecoveryPossessionStarted(Handle key, PopChallengeFrame challenge, RecoveryContext context, RecoveryContext context2) {
        this.key = key;
        this.challenge = challenge;
        this.publicKey = null;
        this.secretKey = null;
    }

    /** A proof of possession started with a fresh key pair. */
    public RecoveryPossessionStarted(PublicKeyHolder publicKey, byte[] secretKey) {
        this.key = null;
        this.challenge = null;
        this.publicKey = publicKey;
        this.secretKey = secretKey;
    }

    @Override
    public final String toString() {
        // Prints a fixed placeholder, so the key and challenge never reach logs.
        return "RecoveryPossessionStarted(REDACTED)";
    }
}
