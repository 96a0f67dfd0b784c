package unnamed;

/**
 * A checked reply to a gate session CREATE: outcome 0 (created) or 1 (already there), the relay
 * epoch that serves as session token, the session's times (u64 milliseconds), the session
 * capability binding, the session epoch, the relay's clock and the expiry extension allowance.
 */
public final class CreateResult {
    public final int outcome;
    public final byte[] token;
    public final long createdAt;
    public final long ttlDeadline;
    public final long expiry;
    public final byte[] binding;
    public final int sessionEpoch;
    public final long serverTime;
    public final long allowance;
    // The same expiry under the name put replies use, and the latest time the session can be
    // extended to.
    public final long expiresAt;
    public final long invalidAfter;

    public CreateResult(int outcome, byte[] token, long createdAt, long ttlDeadline, long expiry, byte[] binding, int sessionEpoch, long serverTime, long allowance) {
        this.outcome = outcome;
        this.token = token;
        this.createdAt = createdAt;
        this.ttlDeadline = ttlDeadline;
        this.expiry = expiry;
        this.binding = binding;
        this.sessionEpoch = sessionEpoch;
        this.serverTime = serverTime;
        this.allowance = allowance;
        this.expiresAt = expiry;
        this.invalidAfter = Scheduler.saturatedAdd(expiry, allowance);
    }

    @Override
    public String toString() {
        return "CreateResult(outcome=" + this.outcome + ", token=(REDACTED))";
    }
}
