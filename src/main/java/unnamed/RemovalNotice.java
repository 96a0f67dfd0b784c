package unnamed;

/**
 * A verified notice that someone was taken off a table: the table (circle), the roster version it
 * answers and the one it brings (base + 1), the proposal it belongs to, who removed whom, and the
 * removed member's roster entry.
 */
public final class RemovalNotice {
    public final String circleId;
    public final long baseVersion;
    public final long rosterVersion;
    public final String proposalId;
    public final String senderAccountId;
    public final String removedAccountId;
    public final Entry body;
    /** The sender's entry, whose certificate the removal was checked against. */
    public final Entry anchor;

    public RemovalNotice(String circleId, long baseVersion, long rosterVersion, String proposalId,
            String senderAccountId, String removedAccountId, Entry body) {
        this.circleId = circleId;
        this.baseVersion = baseVersion;
        this.rosterVersion = rosterVersion;
        this.proposalId = proposalId;
        this.senderAccountId = senderAccountId;
        this.removedAccountId = removedAccountId;
        this.body = body;
        this.anchor = body;
    }

    @Override
    public final String toString() {
        return "RemovalNotice(circle=" + circleId + ", roster=" + baseVersion + "->" + rosterVersion
                + ", proposal=" + proposalId + ", body=(REDACTED))";
    }
}
