package unnamed;

/**
 * An operation that may still run only while its enabled check holds, its deadline has not
 * passed, and the session that started it still wants its result.
 */
public final class GuardedOperation {
    public final Task enabled;
    public final long expiresAt;

    public GuardedOperation(Task enabled, long expiresAt) {
        this.enabled = enabled;
        this.expiresAt = expiresAt;
    }

    /** Whether now is before the deadline and the session's check still wants the result. */
    public final boolean isCurrent(long now, Timeout wanted) {
        return now < expiresAt && ((Boolean) wanted.invoke()).booleanValue();
    }
}
