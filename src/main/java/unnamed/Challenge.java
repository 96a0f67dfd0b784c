package unnamed;

/**
 * A gate relay's admission challenge: when the relay issued it, the nonce to answer, and when it
 * stops being accepted (both in u64 milliseconds).
 */
public final class Challenge {
    public final long timestamp;
    public final byte[] nonce;
    public final long deadline;

    public Challenge(long timestamp, byte[] nonce, long deadline) {
        nonce.getClass();
        this.timestamp = timestamp;
        this.nonce = nonce;
        this.deadline = deadline;
    }

    @Override
    public String toString() {
        return "Challenge(timestamp=" + Long.toUnsignedString(this.timestamp) + ", deadline=" + Long.toUnsignedString(this.deadline) + ")";
    }
}
