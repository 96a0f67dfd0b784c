package unnamed;

/**
 * The reciprocal recovery challenge. Its contents are kept out of {@link #toString()}.
 */
public final class RecoveryChallenge {
    public final PopChallengeFrame proof;
    public final DualHolder wordList;

    public RecoveryChallenge(PopChallengeFrame proof, DualHolder wordList) {
        this.proof = proof;
        this.wordList = wordList;
    }

    /**
     * Returns fixed text, so neither the proof nor the word list is ever formatted.
     */
    @Override
    public String toString() {
        return "RecoveryReciprocalChallenge(crypto-only, REDACTED)";
    }
}
