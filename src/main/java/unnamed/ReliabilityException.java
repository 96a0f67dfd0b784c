package unnamed;

/**
 * A reliability ledger step refused: code names the rule that failed, such as UNKNOWN_RECEIPT or
 * CAPACITY_EXCEEDED, and the message says it in words.
 */
public final class ReliabilityException extends IllegalStateException {
    public final String code;

    public ReliabilityException(String code, String message) {
        super(message);
        this.code = code;
    }
}
