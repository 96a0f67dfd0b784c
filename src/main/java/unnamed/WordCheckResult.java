package unnamed;

/**
 * Outcome of checking the 12 words: wordNumber (1-based) names the first unknown word, and valid
 * says whether the whole sequence passed its checksum. The last constructor argument is the
 * default-argument mask: bit 1 leaves wordNumber null, bit 2 leaves valid false.
 */
public final class WordCheckResult {
    public final Integer wordNumber;
    public final boolean valid;

    public WordCheckResult(Integer wordNumber, boolean valid, int defaults) {
        this.wordNumber = (defaults & 1) != 0 ? null : wordNumber;
        this.valid = (defaults & 2) == 0 && valid;
    }
}
