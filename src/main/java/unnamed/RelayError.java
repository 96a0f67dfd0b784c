package unnamed;

/**
 * A canonical error reply of the gate relay: its code, whether it may be retried (then details
 * carries retryAfter in milliseconds), and for CURSOR_EPOCH_MISMATCH the relay's cursor.
 */
public final class RelayError {
    public final String code;
    public final boolean retryable;
    public final Details details;
    public final byte[] cursorEpoch;
    public final CborKey cursorSeq;

    public RelayError(String code, boolean retryable, Details details, byte[] cursorEpoch, CborKey cursorSeq) {
        code.getClass();
        this.code = code;
        this.retryable = retryable;
        this.details = details;
        this.cursorEpoch = cursorEpoch;
        this.cursorSeq = cursorSeq;
    }

    @Override
    public String toString() {
        return "RelayError(code=" + this.code + ", retryable=" + this.retryable + ")";
    }
}
