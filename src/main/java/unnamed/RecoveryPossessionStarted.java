package unnamed;

public final class RecoveryPossessionStarted {
    public final Handle key;
    public final PopChallengeFrame challenge;

    public RecoveryPossessionStarted(Handle key, PopChallengeFrame challenge, RecoveryContext context, RecoveryContext context2) {
        this.key = key;
        this.challenge = challenge;
    }

    @Override
    public final String toString() {
        // Prints a fixed placeholder, so the key and challenge never reach logs.
        return "RecoveryPossessionStarted(REDACTED)";
    }
}
