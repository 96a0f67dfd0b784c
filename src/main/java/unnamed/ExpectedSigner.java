package unnamed;

/** Who an account introduction must be signed by: the verifying key, its label and the inviter's key. */
public final class ExpectedSigner {
    public final VerifyingKey key;
    public final String label;
    public final byte[] inviteKey;

    public ExpectedSigner(VerifyingKey key, String label, byte[] inviteKey) {
        this.key = key;
        this.label = label;
        this.inviteKey = inviteKey;
    }
}
