package unnamed;

/** An Ed25519 key pair: the private seed and its verifying key. */
public final class SigningKeyPair {
    public final ImmutableBytes privateKey;
    public final VerifyingKey publicKey;

    public SigningKeyPair(byte[] privateKey, VerifyingKey publicKey) {
        this.privateKey = new ImmutableBytes(privateKey);
        this.publicKey = publicKey;
    }

    /** The private key never shows in logs. */
    @Override
    public final String toString() {
        return "SigningKeyPair(REDACTED)";
    }
}
